/*
 * Ties a location scenario to a simulator session: session start plays the scenario through the
 * given LocationSimulator, and session end stops the simulation.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.jetbrains.cidr.execution.simulatorSupport.SimulatorSessionListener

class AppCodeSessionSimulateLocationListener(
    private val locationScenario: List<Location>,
    private val locationSimulator: LocationSimulator
) : SimulatorSessionListener {
  override fun didStart(pid: Long) {
    locationSimulator.simulateLocationScenario(locationScenario)
  }

  override fun didEnd() {
    locationSimulator.stopLocationSimulation()
  }
}
