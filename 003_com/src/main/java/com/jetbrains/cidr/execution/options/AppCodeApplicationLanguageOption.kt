/*
 * Lets a run configuration's application language be picked from a combo box. setupPanel builds
 * the label, the combo box and its model from the controller's available language options.
 * resetFrom copies the configuration's language into the model's selection, and applyTo writes the
 * selection back. The model is lateinit, so setupPanel has to run before either of them. A nested
 * renderer prints each language's displayed name and separates ordinary languages from Xcode
 * pseudolanguages.
 */
package com.jetbrains.cidr.execution.options

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.GridBag
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.localization.AppCodeApplicationLanguageController
import com.jetbrains.cidr.execution.localization.ApplicationLanguage
import com.jetbrains.cidr.ui.BaseItemPrinter
import com.jetbrains.cidr.ui.BaseListRenderer
import com.jetbrains.cidr.ui.ComponentRenderer
import com.jetbrains.cidr.ui.ItemState
import com.jetbrains.cidr.ui.filterByClass

import javax.swing.DefaultComboBoxModel
import javax.swing.JList
import javax.swing.JPanel

class AppCodeApplicationLanguageOption : AppCodeRunConfigurationOption<AppCodeRunConfiguration>() {

  private lateinit var myLanguageOptionsModel: DefaultComboBoxModel<ApplicationLanguage>

  override fun applyTo(runConfiguration: AppCodeRunConfiguration) {
    // The cast relies on the selection being one of the model's ApplicationLanguage items.
    runConfiguration.applicationLanguage = myLanguageOptionsModel.selectedItem as ApplicationLanguage
  }

  override fun resetFrom(runConfiguration: AppCodeRunConfiguration) {
    myLanguageOptionsModel.selectedItem = runConfiguration.applicationLanguage
  }

  override fun setupPanel(panel: JPanel, g: GridBag) {
    val comboBox = ComboBox<ApplicationLanguage>()
    comboBox.renderer = LanguageListCellRenderer()

    myLanguageOptionsModel = createModel()
    comboBox.model = myLanguageOptionsModel

    panel.add(
      JBLabel(AppCodeBundle.message("run.configuration.options.selectLanguage")),
      g.nextLine().next()
    )

    g.gridwidth = 2
    panel.add(comboBox, g.next().coverLine())
  }

  private fun createModel(): DefaultComboBoxModel<ApplicationLanguage> {
    return DefaultComboBoxModel(
      AppCodeApplicationLanguageController.availableLanguageOptions.toTypedArray()
    )
  }

  private class LanguageListCellRenderer : BaseListRenderer(LanguageOptionRenderer()) {

    override fun getSeparatorAbove(list: JList<*>, value: Any?, index: Int): String? {
      // Returns a separator with empty text when this item and the one above differ in being an
      // XcodePseudolanguage. For example, in [English, French, Pseudo] only index 2 gets one.
      // Index 0 and non-language values fall back to the base renderer.
      if (index > 0 && value is ApplicationLanguage) {
        val previousValue = list.model.getElementAt(index - 1)
        val isPseudolanguage = value is ApplicationLanguage.XcodePseudolanguage
        return if (isPseudolanguage != previousValue is ApplicationLanguage.XcodePseudolanguage) "" else null
      }

      return super.getSeparatorAbove(list, value, index)
    }
  }

  private class LanguageOptionRenderer : BaseItemPrinter<ApplicationLanguage>(filterByClass()) {

    override fun ComponentRenderer.renderValue(value: ApplicationLanguage, state: ItemState) {
      val languageTitle = value.displayedName
      append(languageTitle)
    }
  }
}
