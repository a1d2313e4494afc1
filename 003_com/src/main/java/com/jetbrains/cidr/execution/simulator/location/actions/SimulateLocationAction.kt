/*
 * A popup entry for one fixed location scenario, including the none entry. Choosing none marks it
 * selected and stops simulation. Any other reference is turned into a scenario; when that works,
 * the entry is marked selected and the scenario is simulated. When no scenario can be created, the
 * selection falls back to NONE and simulation stops.
 */
package com.jetbrains.cidr.execution.simulator.location.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioUtil

internal class SimulateLocationAction(locationScenarioReference: LocationScenarioReference,
                                      parentAction: SelectSimulateLocationAction,
                                      private val myProject: Project)
  : SimulateLocationActionBase(locationScenarioReference, parentAction) {
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    if (myLocationScenarioReference == LocationScenarioReference.NONE_LOCATION_REFERENCE) {
      changeSelectedState(true)
      myLocationSimulator.stopLocationSimulation()
    }
    else {
      val scenario = LocationScenarioUtil.create(myLocationScenarioReference, myProject, true)
      // Passing false sets the parent's selection to NONE, so after a failure only the none entry
      // shows as checked.
      changeSelectedState(scenario != null)
      if (scenario != null) {
        myLocationSimulator.simulateLocationScenario(scenario)
      }
      else {
        myLocationSimulator.stopLocationSimulation()
      }
    }
  }
}
