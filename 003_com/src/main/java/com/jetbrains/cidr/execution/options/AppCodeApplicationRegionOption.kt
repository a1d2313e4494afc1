/*
 * Lets a run configuration's application region be picked from a combo box, in the same way as the
 * language option. setupPanel fills a model with the controller's available regions. resetFrom
 * selects the configuration's region in that model, and applyTo writes the selection back. Because
 * the model is lateinit, setupPanel must come first. Regions are rendered by display name, with a
 * separator below the default system region.
 */
package com.jetbrains.cidr.execution.options

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.GridBag
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.localization.AppCodeApplicationLanguageController
import com.jetbrains.cidr.execution.localization.ApplicationRegion
import com.jetbrains.cidr.ui.BaseItemPrinter
import com.jetbrains.cidr.ui.BaseListRenderer
import com.jetbrains.cidr.ui.ComponentRenderer
import com.jetbrains.cidr.ui.ItemState
import com.jetbrains.cidr.ui.filterByClass

import javax.swing.DefaultComboBoxModel
import javax.swing.JList
import javax.swing.JPanel

class AppCodeApplicationRegionOption : AppCodeRunConfigurationOption<AppCodeRunConfiguration>() {

  private lateinit var myRegionOptionsModel: DefaultComboBoxModel<ApplicationRegion>

  override fun applyTo(runConfiguration: AppCodeRunConfiguration) {
    // The cast holds as long as the selection comes from this model's ApplicationRegion items.
    runConfiguration.applicationRegion = myRegionOptionsModel.selectedItem as ApplicationRegion
  }

  override fun resetFrom(runConfiguration: AppCodeRunConfiguration) {
    myRegionOptionsModel.selectedItem = runConfiguration.applicationRegion
  }

  override fun setupPanel(panel: JPanel, g: GridBag) {
    val comboBox = ComboBox<ApplicationRegion>()
    comboBox.renderer = LanguageListCellRenderer()

    myRegionOptionsModel = createModel()
    comboBox.model = myRegionOptionsModel

    panel.add(
      JBLabel(AppCodeBundle.message("run.configuration.options.selectRegion")),
      g.nextLine().next()
    )

    panel.add(comboBox, g.next().coverLine())
  }

  private fun createModel(): DefaultComboBoxModel<ApplicationRegion> {
    return DefaultComboBoxModel(
      AppCodeApplicationLanguageController.availableRegions.toTypedArray()
    )
  }

  private class LanguageListCellRenderer : BaseListRenderer(LanguageOptionRenderer()) {

    override fun getSeparatorAbove(list: JList<*>, value: Any?, index: Int): String? {
      // A separator with empty text goes above whichever item directly follows the default region,
      // matched through ApplicationRegion's id-based equals. For example, in [System, US, GB] only
      // US at index 1 gets one.
      if (index > 0 && value is ApplicationRegion) {
        val previousValue = list.model.getElementAt(index - 1)
        return if (previousValue == ApplicationRegion.getDefault()) "" else null
      }
      return super.getSeparatorAbove(list, value, index)
    }
  }

  private class LanguageOptionRenderer : BaseItemPrinter<ApplicationRegion>(filterByClass()) {

    override fun ComponentRenderer.renderValue(value: ApplicationRegion, state: ItemState) {
      append(value.displayName)
    }
  }
}
