/*
 * A popup entry that lets the user type a custom latitude and longitude and simulates that single
 * point. Its dialog checks both fields in doValidate and copies valid values into the outer
 * action's myLatitude and myLongitude. On OK it sends a one-point scenario to the parent's
 * simulator. setSelected marks the custom reference as selected only when the dialog closes with
 * OK. The last accepted coordinates stay in this action and prefill the dialog the next time it
 * opens.
 */
package com.jetbrains.cidr.execution.simulator.location.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EditorTextField
import com.intellij.util.SmartList
import com.intellij.util.ui.FormBuilder
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.simulator.location.Location
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference
import com.jetbrains.cidr.execution.simulator.location.getValidLatitudeOrNull
import com.jetbrains.cidr.execution.simulator.location.getValidLongitudeOrNull

import javax.swing.JComponent

internal class SimulateCustomLocationAction(parentAction: SelectSimulateLocationAction) : SimulateLocationActionBase(LocationScenarioReference.CUSTOM_LOCATION_REFERENCE, parentAction) {
  /**
   * Used as the dialog's initial values until the user accepts other coordinates.
   */
  private val DEFAULT_LOCATION = Location(59.934349, 30.332837)  // Saint-Petersburg
  private var myLatitude: Double = DEFAULT_LOCATION.latitude
  private var myLongitude: Double = DEFAULT_LOCATION.longitude

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val project = e.project
    // The dialog is only shown for an open, undisposed project. Cancelling it leaves the parent's
    // selection unchanged.
    if (project != null && project.isOpen && !project.isDisposed && SimulateCustomLocationDialog(project).showAndGet()) {
      changeSelectedState(true)
    }
  }

  private inner class SimulateCustomLocationDialog(project: Project) : DialogWrapper(project, false) {
    private val myLatitudeEdit = EditorTextField()
    private val myLongitudeEdit = EditorTextField()

    init {
      // init() builds the UI through createCenterPanel, which reads the outer myLatitude and
      // myLongitude at that moment.
      init()
      title = AppCodeBundle.message("execution.input.coordinates")
      isResizable = false
    }

    protected override fun createCenterPanel(): JComponent? {
      // Prefills the fields with the last accepted coordinates, or with DEFAULT_LOCATION on first
      // use.
      myLatitudeEdit.text = myLatitude.toString()
      myLongitudeEdit.text = myLongitude.toString()
      return FormBuilder().addLabeledComponent(AppCodeBundle.message("execution.latitude.label"), myLatitudeEdit).addLabeledComponent(AppCodeBundle.message("execution.longitude.label"), myLongitudeEdit).getPanel()
    }

    protected override fun doOKAction() {
      // Uses the coordinates stored by the last successful doValidate instead of parsing the text
      // fields again.
      if (okAction.isEnabled()) {
        val locationScenario = SmartList<Location>(Location(myLatitude, myLongitude))
        myLocationSimulator.simulateLocationScenario(locationScenario)
        close(OK_EXIT_CODE)
      }
    }

    protected override fun doValidate(): ValidationInfo? {
      // Each helper returns null for text that is not a valid value. Latitude is checked first, so
      // only one error is reported at a time.
      val latitude = myLatitudeEdit.text.getValidLatitudeOrNull()
      val longitude = myLongitudeEdit.text.getValidLongitudeOrNull()
      return if (latitude == null)
        ValidationInfo(AppCodeBundle.message("execution.invalid.latitude.value"), myLatitudeEdit)
      else if (longitude == null)
        ValidationInfo(AppCodeBundle.message("execution.invalid.longitude.value"), myLongitudeEdit)
      else {
        // Valid input is stored only here, and doOKAction depends on this side effect to get the
        // coordinates.
        myLatitude = latitude
        myLongitude = longitude
        null
      }
    }

    public override fun getPreferredFocusedComponent(): JComponent {
      return myLatitudeEdit
    }
  }
}
