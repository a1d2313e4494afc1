/*
 * A settings editor for run configurations that hands all work to a list of options, always in
 * list order. Reset and apply call each option in turn. `createEditor` gives every option the same
 * panel and GridBag, so each one appends its rows below the previous option's rows.
 */
package com.jetbrains.cidr.execution.options

import com.intellij.openapi.options.SettingsEditor
import com.intellij.util.ui.GridBag
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.execution.AppCodeRunConfiguration

import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout

import javax.swing.JComponent
import javax.swing.JPanel

open class AppCodeOptionsEditorBase<T : AppCodeRunConfiguration>(myOptions: List<AppCodeRunConfigurationOption<in T>>)
  : SettingsEditor<T>() {

  /**
   * The options are declared to accept T or a supertype, so calling them with a T is allowed. The
   * cast just gives them one list type.
   */
  @Suppress("UNCHECKED_CAST")
  private val myOptions: List<AppCodeRunConfigurationOption<T>> = myOptions as List<AppCodeRunConfigurationOption<T>>

  override fun resetEditorFrom(runConfiguration: T) {
    myOptions.forEach { it.resetFrom(runConfiguration) }
  }

  override fun applyEditorTo(runConfiguration: T) {
    myOptions.forEach { it.applyTo(runConfiguration) }
  }

  override fun createEditor(): JComponent {
    val panel = JPanel(GridBagLayout())
    // Column 0 keeps no extra width and has a right gap. Columns 1 and 2 get a left gap and share
    // the extra horizontal space.
    val g = GridBag()
      .setDefaultFill(GridBagConstraints.BOTH)
      .setDefaultInsets(0, JBUI.insets(0, 0, 4, 10))
      .setDefaultInsets(1, JBUI.insets(0, 10, 4, 0))
      .setDefaultWeightX(1, 1.0)
      .setDefaultInsets(2, JBUI.insets(0, 10, 4, 0))
      .setDefaultWeightX(2, 1.0)
    myOptions.forEach { it.setupPanel(panel, g) }
    // Placing the grid at NORTH keeps the rows at their preferred height at the top of the editor.
    return JPanel(BorderLayout()).also {
      it.add(panel, BorderLayout.NORTH)
    }
  }
}
