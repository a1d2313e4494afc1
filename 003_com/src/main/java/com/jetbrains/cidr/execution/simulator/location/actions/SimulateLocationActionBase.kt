/*
 * A shared base for the popup entries. Each entry is a toggle tied to one location scenario
 * reference and to the parent chooser, whose lastSelectedLocationScenarioReference is the single
 * record of what is selected. An entry shows as checked when that parent field equals its
 * reference, and subclasses change it through changeSelectedState. The simulator is taken from the
 * parent, so every entry drives the same one.
 */
package com.jetbrains.cidr.execution.simulator.location.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference
import com.jetbrains.cidr.execution.simulator.location.LocationSimulator

internal abstract class SimulateLocationActionBase(protected val myLocationScenarioReference: LocationScenarioReference, private val myParentAction: SelectSimulateLocationAction) : ToggleAction(),
  DumbAware {
  protected val myLocationSimulator = myParentAction.locationSimulator

  init {
    // The label is the reference's debugger-action text. Passing false means the text is not
    // parsed for a mnemonic.
    val title = myLocationScenarioReference.getPresentableText(LocationScenarioReference.PresentationType.DEBUGGER_ACTION)
    templatePresentation.setText(title, false)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    return myParentAction.lastSelectedLocationScenarioReference == myLocationScenarioReference
  }
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  protected fun changeSelectedState(state: Boolean) {
    // false resets the parent's selection to NONE instead of keeping the previous value.
    myParentAction.lastSelectedLocationScenarioReference = if (state) myLocationScenarioReference else LocationScenarioReference.NONE_LOCATION_REFERENCE
  }
}
