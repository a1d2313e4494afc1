// Stand-in for the C-family engine's older simulator layer: a kind of simulated device: its screen, the device
// families and architectures it has, the OS versions it runs.
package com.jetbrains.cidr.execution.simulator;

import com.jetbrains.apple.sdk.ArchitectureValue;

import java.util.List;
import java.util.Set;

public record SimulatorDeviceType(String getMinRuntimeVersion, String getMaxRuntimeVersion, int getScale, int getHeight,
                                  Set<Integer> getSupportedDeviceFamilies, List<ArchitectureValue> getSupportedArchitectures) {
}
