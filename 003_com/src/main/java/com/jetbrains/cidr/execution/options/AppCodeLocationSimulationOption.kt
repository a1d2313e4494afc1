/*
 * Edits the location-simulation settings of a run configuration with a checkbox that allows
 * simulation and a combo box of location scenario references. `setupPanel` creates the widgets, so
 * it must run before `resetFrom` or `applyTo`, which read the lateinit fields. `resetFrom`
 * rebuilds the combo model from the configuration, selects the stored reference or the first
 * entry, and enables the combo only when simulation is allowed. `applyTo` writes both values back.
 * The shared renderer remembers the reference last reset or applied and marks that entry with a
 * check icon in the dropdown.
 */
package com.jetbrains.cidr.execution.options

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.GridBag
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference

import javax.swing.DefaultComboBoxModel
import javax.swing.JCheckBox
import javax.swing.JList
import javax.swing.JPanel

class AppCodeLocationSimulationOption : AppCodeRunConfigurationOption<AppCodeRunConfiguration>() {
  private lateinit var myAllowLocationSimulationCheckbox: JCheckBox
  private lateinit var myLocationComboBox: ComboBox<LocationScenarioReference>
  private lateinit var myLocationComboBoxCellRenderer: LocationComboBoxCellRenderer

  override fun applyTo(runConfiguration: AppCodeRunConfiguration) {
    runConfiguration.isLocationSimulationAllowed = myAllowLocationSimulationCheckbox.isSelected

    val selectedItem = myLocationComboBox.selectedItem

    // If nothing usable is selected, the allow flag is still saved, but the stored reference and
    // the renderer's mark stay unchanged.
    val selectedLocationScenarioReference =
      (selectedItem as? LocationScenarioReference)
      ?: return

    runConfiguration.locationScenarioReference = selectedLocationScenarioReference

    // Moves the check mark to the entry just saved, so the dropdown shows what the configuration
    // now holds.
    myLocationComboBoxCellRenderer.setSelectedLocationScenarioReference(selectedLocationScenarioReference)
  }

  override fun resetFrom(runConfiguration: AppCodeRunConfiguration) {
    myAllowLocationSimulationCheckbox.isSelected = runConfiguration.isLocationSimulationAllowed

    // The model is rebuilt on every reset, so the GPX entries follow the configuration being
    // shown.
    myLocationComboBox.model = createLocationComboboxModel(runConfiguration)

    val selectedLocationScenarioReference = runConfiguration.locationScenarioReference

    // A null reference falls back to index 0, which is NONE_LOCATION_REFERENCE because the model
    // always puts it first.
    if (selectedLocationScenarioReference != null)
      myLocationComboBox.selectedItem = selectedLocationScenarioReference
    else
      myLocationComboBox.selectedIndex = 0

    // Needed here as well as in the listener, because setting `isSelected` in code does not fire
    // the checkbox's ActionListener.
    myLocationComboBox.isEnabled = runConfiguration.isLocationSimulationAllowed

    myLocationComboBoxCellRenderer.setSelectedLocationScenarioReference(myLocationComboBox.selectedItem as? LocationScenarioReference)
  }

  override fun setupPanel(panel: JPanel, g: GridBag) {
    myAllowLocationSimulationCheckbox = JCheckBox(AppCodeBundle.message("run.configuration.location.allowSimulation"))
    // The lambda reads `myLocationComboBox`, which is assigned on the next line; this works
    // because the listener only runs on a later user click.
    myAllowLocationSimulationCheckbox.addActionListener { myLocationComboBox.isEnabled = myAllowLocationSimulationCheckbox.isSelected }
    myLocationComboBox = ComboBox()
    myLocationComboBoxCellRenderer = LocationComboBoxCellRenderer()
    myLocationComboBox.renderer = myLocationComboBoxCellRenderer
    panel.add(JBLabel(AppCodeBundle.message("run.configuration.options.simulateLocation.coreLocation")), g.nextLine().next())
    g.gridwidth = 2
    panel.add(myAllowLocationSimulationCheckbox, g.next().coverLine())
    panel.add(
      JBLabel(AppCodeBundle.message("run.configuration.options.simulateLocation.defaultLocation")).withBorder(JBUI.Borders.empty(3, 3)),
      g.nextLine().next().next().weightx(0.0)
    )
    panel.add(myLocationComboBox, g.next().coverLine())
  }

  /**
   * Entries are ordered as none first, then the configuration's GPX references, then the defaults.
   * A stored reference found in none of these is appended at the end, so `resetFrom` can still
   * select it and the user sees it.
   */
  private fun createLocationComboboxModel(runConfiguration: AppCodeRunConfiguration): DefaultComboBoxModel<LocationScenarioReference> {
    val referenceList = mutableListOf<LocationScenarioReference>()

    referenceList.add(LocationScenarioReference.NONE_LOCATION_REFERENCE)
    referenceList.addAll(LocationScenarioReference.getGpxLocationScenarioReferences(runConfiguration))
    referenceList.addAll(LocationScenarioReference.DEFAULT_REFERENCES)

    val activeLocationScenarioReference = runConfiguration.locationScenarioReference

    if (activeLocationScenarioReference != null && !referenceList.contains(activeLocationScenarioReference)) {
      // if we have a bad scenario reference then add it as it needs to be visible on the UI
      referenceList.add(activeLocationScenarioReference)
    }

    return DefaultComboBoxModel(referenceList.toTypedArray())
  }

  private class LocationComboBoxCellRenderer : SimpleListCellRenderer<LocationScenarioReference>() {
    private var mySelectedLocationScenarioReference: LocationScenarioReference? = null

    override fun customize(
      list: JList<out LocationScenarioReference>,
      value: LocationScenarioReference,
      index: Int,
      selected: Boolean,
      hasFocus: Boolean
    ) {
      // Swing renders the closed combo's own display with index -1, so only rows in the popup list
      // get the check icon.
      val isCheckedSelected = index >= 0 && mySelectedLocationScenarioReference != null && mySelectedLocationScenarioReference == value
      setIcon(if (isCheckedSelected) AllIcons.Actions.Checked else null)
      setText(value.getPresentableText(LocationScenarioReference.PresentationType.RUN_CONFIGURATION_EDITOR))
    }

    fun setSelectedLocationScenarioReference(selectedLocationScenarioReference: LocationScenarioReference?) {
      mySelectedLocationScenarioReference = selectedLocationScenarioReference
    }
  }
}
