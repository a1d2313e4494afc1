// Stand-in for the C-family engine's older simulator layer: an OS version installed for simulators: the device
// families it runs and the Mac OS versions it runs on.
package com.jetbrains.cidr.execution.simulator;

import java.util.Set;

public record SimulatorRuntime(String getVersion, Set<Integer> getSupportedDeviceFamilies, String getMinHostVersion,
                               String getMaxHostVersion) {
}
