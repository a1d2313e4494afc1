/*
 * A toolbar toggle that shows whether a location is being simulated for a running process and,
 * when clicked, opens a popup to choose one. It owns lastSelectedLocationScenarioReference, which
 * the child actions in the popup read to show their check mark and write through
 * changeSelectedState. The toggle counts as selected only while that reference is not NONE and the
 * process is still alive. The popup is rebuilt on every click from the current run configuration.
 * Once the process terminates, the action hides itself and cancels the last popup it showed.
 */
package com.jetbrains.cidr.execution.simulator.location.actions

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioUtil
import com.jetbrains.cidr.execution.simulator.location.LocationSimulator

import icons.AppcodeIcons

internal class SelectSimulateLocationAction(val processHandler: ProcessHandler, val runConfiguration: AppCodeRunConfiguration, val locationSimulator: LocationSimulator)
  : ToggleAction(AppCodeBundle.message("run.locationSimulation.simulateLocation"), AppCodeBundle.message("run.locationSimulation.simulateLocationDescription"), AppcodeIcons.Location),
    DumbAware {

  /**
   * Starts as the run configuration's reference when that reference is valid for the project, and
   * otherwise as NONE. Popup entries then overwrite it as the user chooses.
   */
  var lastSelectedLocationScenarioReference: LocationScenarioReference
  /**
   * These two entries are created once and reused in every popup. The per-scenario entries are
   * rebuilt on each click.
   */
  private val myDontSimulateLocationAction = SimulateLocationAction(LocationScenarioReference.NONE_LOCATION_REFERENCE, this, runConfiguration.project)
  private val mySimulateCustomLocationAction = SimulateCustomLocationAction(this)
  private var myLastShownPopup: ListPopup? = null

  init {
    val locationScenarioReference = runConfiguration.locationScenarioReference

    // Two cases give NONE here: a configuration with no reference, and a configuration whose
    // reference fails isLocationScenarioValid.
    lastSelectedLocationScenarioReference = locationScenarioReference?.let {
      it.takeIf { LocationScenarioUtil.isLocationScenarioValid(it, runConfiguration.project) } ?: LocationScenarioReference.NONE_LOCATION_REFERENCE
    } ?: LocationScenarioReference.NONE_LOCATION_REFERENCE
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    updatePresentation(e.presentation)
  }


  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  /**
   * A selection made before the process ended stops showing as selected once isProcessTerminated
   * is true.
   */
  override fun isSelected(e: AnActionEvent): Boolean {
    return lastSelectedLocationScenarioReference != LocationScenarioReference.NONE_LOCATION_REFERENCE && !processHandler.isProcessTerminated
  }

  /**
   * The state argument is ignored: every click opens the chooser, and the entry picked there
   * updates the selection.
   */
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    updatePresentation(e.presentation)

    val popup = JBPopupFactory.getInstance()
            .createActionGroupPopup(
              AppCodeBundle.message("run.locationSimulation.simulateLocation"), object : DefaultActionGroup() {
      init {
        add(myDontSimulateLocationAction)
        addSeparator()
        val gpxLocationScenarioReferences = LocationScenarioReference.getGpxLocationScenarioReferences(runConfiguration)
        for (locationScenarioReference in gpxLocationScenarioReferences) {
          addAction(locationScenarioReference)
        }
        val selectedLocationScenarioReference = lastSelectedLocationScenarioReference
        val project = runConfiguration.project
        // A current selection that is no longer valid and appears in neither the GPX list nor the
        // defaults is still listed, so the checked entry stays visible in the popup.
        if (!selectedLocationScenarioReference.isValid(project) && !gpxLocationScenarioReferences.contains(selectedLocationScenarioReference) && !LocationScenarioReference.DEFAULT_REFERENCES.contains(selectedLocationScenarioReference)) {
          addAction(selectedLocationScenarioReference)
        }
        addSeparator()
        for (locationScenarioReference in LocationScenarioReference.DEFAULT_REFERENCES) {
          addAction(locationScenarioReference)
        }
        addSeparator()
        add(mySimulateCustomLocationAction)
      }

      private fun addAction(locationScenarioReference: LocationScenarioReference) {
        val project = runConfiguration.project
        add(SimulateLocationAction(locationScenarioReference, this@SelectSimulateLocationAction, project))
      }
    }, e.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true)

    popup.showUnderneathOf(e.inputEvent.component)
    // Kept so updatePresentation can cancel this popup later.
    myLastShownPopup = popup
  }

  /**
   * Called from both update and setSelected. It hides the action for a terminated process and
   * keeps the same icon.
   */
  private fun updatePresentation(presentation: Presentation) {
    val isProcessTerminated = processHandler.isProcessTerminated
    presentation.setEnabledAndVisible(!isProcessTerminated)
    presentation.setIcon(AppcodeIcons.Location)
    if (isProcessTerminated) {
      // Closes a chooser that is still open when the process ends.
      myLastShownPopup?.cancel()
    }
  }
}
