/*
 * Ties a location scenario to an Apple device session: start plays the whole scenario through the
 * LocationSimulator, ignoring the target device and pid, and end stops the simulation.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.execution.deviceSupport.AppleDeviceSessionListener

class AppleSimulateLocationDeviceSessionListener(
    private val locationScenario: List<Location>,
    private val locationSimulator: LocationSimulator
) : AppleDeviceSessionListener {
  override fun didStart(target: AMDevice, pid: Long) {
    locationSimulator.simulateLocationScenario(locationScenario)
  }

  override fun didEnd() {
    locationSimulator.stopLocationSimulation()
  }
}
