/*
 * A panel with a speed-searchable combo box of the given values and a localized title label on its
 * left; callers read the chosen value through selectedTemplate.
 */
package com.jetbrains.swift.lang.generate

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.components.JBLabel
import com.jetbrains.swift.SwiftBundle

import java.awt.BorderLayout

import javax.swing.JPanel

internal class SwiftTemplateChooserPanel<T>(vararg values: T) : JPanel(BorderLayout()) {
  private val comboBox: ComboBox<T> = ComboBox(values)

  init {
    ComboboxSpeedSearch(comboBox)
    add(comboBox, BorderLayout.CENTER)
    val label = JBLabel(SwiftBundle.message("generate.template.title"))
    label.setLabelFor(comboBox)
    add(label, BorderLayout.WEST)
  }

  /**
   * The current combo box selection is read on each access and is never cached.
   */
  val selectedTemplate: T
    get() = comboBox.selectedItem as T
}
