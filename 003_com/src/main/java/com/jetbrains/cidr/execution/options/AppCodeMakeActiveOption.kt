/*
 * Binds one checkbox to the configuration's `isMakeActive` flag. `setupPanel` must run before
 * `resetFrom` or `applyTo`, since they use the lateinit checkbox.
 */
package com.jetbrains.cidr.execution.options

import com.intellij.util.ui.GridBag
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.AppCodeAppRunConfiguration

import javax.swing.JCheckBox
import javax.swing.JPanel

class AppCodeMakeActiveOption : AppCodeRunConfigurationOption<AppCodeAppRunConfiguration>() {
  private lateinit var myMakeActiveCheckbox: JCheckBox

  override fun applyTo(runConfiguration: AppCodeAppRunConfiguration) {
    runConfiguration.isMakeActive = myMakeActiveCheckbox.isSelected
  }

  override fun resetFrom(runConfiguration: AppCodeAppRunConfiguration) {
    myMakeActiveCheckbox.isSelected = runConfiguration.isMakeActive
  }

  override fun setupPanel(panel: JPanel, g: GridBag) {
    myMakeActiveCheckbox = JCheckBox(AppCodeBundle.message("run.configuration.options.makeActive"))
    // Starts a new row in the shared GridBag and gives the checkbox a two-column span.
    panel.add(myMakeActiveCheckbox, g.nextLine().apply { gridwidth = 2 }.next().coverLine())
  }
}
