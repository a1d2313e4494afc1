/*
 * Adds Swift-specific controls to the standard smart-indent editor: a method chain indent field, a
 * multiline string or regex indent checkbox, and a titled group of two directive checkboxes.
 * addComponents lays out the inherited controls first and then these. reset copies the stored
 * SwiftCodeStyleSettings into the controls, isModified compares the controls with those settings,
 * and apply writes the controls back. Each of these three calls the superclass, so the common
 * indent options are handled alongside the Swift ones.
 */
package com.jetbrains.swift.settings

import com.intellij.application.options.SmartIndentOptionsEditor
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.fields.IntegerField
import com.jetbrains.swift.SwiftBundle
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel

class SwiftIndentOptionsEditor : SmartIndentOptionsEditor() {

  private val methodChainIndentLabel = JLabel(SwiftBundle.message("code.style.indent.method.chain"))
  /**
   * The field accepts whole numbers from 0 to 32, and four columns are enough to show any of them.
   */
  private val methodChainIndentField = IntegerField(SwiftBundle.message("code.style.indent.method.chain"), 0, 32).also {
    it.columns = 4
  }
  private val indentMultilineLiteralCheckBox = JCheckBox(SwiftBundle.message("code.style.indent.multiline.string.or.regex"))
  private val indentDirectivesCheckBox = JCheckBox(SwiftBundle.message("code.style.indent.directives.as.code"))
  /**
   * This checkbox is only enabled while indentDirectivesCheckBox is selected, because
   * updateEnabled ties the two together.
   */
  private val indentDirectiveChildren = JCheckBox(SwiftBundle.message("code.style.indent.directives.children"))

  override fun addComponents() {
    super.addComponents()

    add(methodChainIndentLabel, methodChainIndentField)
    add(indentMultilineLiteralCheckBox)
    // A vertical flow with zero gaps stacks the two directive checkboxes inside one titled border,
    // which shows that they belong together.
    add(JPanel(VerticalFlowLayout(0, 0)).apply {
      border = IdeBorderFactory.createTitledBorder(SwiftBundle.message("code.style.indent.group.title.directives"))
      add(indentDirectivesCheckBox)
      add(indentDirectiveChildren)
    })

    // The listener keeps the child checkbox in step when the user toggles the parent. A Swing
    // ItemListener fires only when the state actually changes, which is why reset also calls
    // updateEnabled directly.
    indentDirectivesCheckBox.addItemListener { updateEnabled() }
  }

  /**
   * Disabling does not clear the child checkbox, so apply still stores its last selection while
   * the parent is off.
   */
  private fun updateEnabled() {
    indentDirectiveChildren.isEnabled = indentDirectivesCheckBox.isSelected
  }

  /**
   * The Swift settings are checked first and short-circuit, so the superclass comparison runs only
   * when none of the four Swift values differ.
   */
  override fun isModified(settings: CodeStyleSettings, options: CommonCodeStyleSettings.IndentOptions): Boolean {
    return with(settings.swiftSettings) {
      isFieldModified(methodChainIndentField, METHOD_CHAIN_INDENT) ||
      indentMultilineLiteralCheckBox.isModified(INDENT_MULTILINE_STRINGS) ||
      indentDirectivesCheckBox.isModified(INDENT_DIRECTIVE_AS_CODE) ||
      indentDirectiveChildren.isModified(INDENT_DIRECTIVE_CHILDREN)
    } || super.isModified(settings, options)
  }

  override fun apply(settings: CodeStyleSettings, options: CommonCodeStyleSettings.IndentOptions) {
    super.apply(settings, options)
    with(settings.swiftSettings) {
      METHOD_CHAIN_INDENT = methodChainIndentField.value.toInt()
      INDENT_MULTILINE_STRINGS = indentMultilineLiteralCheckBox.isSelected
      INDENT_DIRECTIVE_AS_CODE = indentDirectivesCheckBox.isSelected
      INDENT_DIRECTIVE_CHILDREN = indentDirectiveChildren.isSelected
    }
  }

  /**
   * updateEnabled runs after the checkboxes are loaded, so that the child checkbox's enabled state
   * matches the stored parent value even when no item event fired.
   */
  override fun reset(settings: CodeStyleSettings, options: CommonCodeStyleSettings.IndentOptions) {
    super.reset(settings, options)
    with(settings.swiftSettings) {
      methodChainIndentField.value = METHOD_CHAIN_INDENT
      indentMultilineLiteralCheckBox.isSelected = INDENT_MULTILINE_STRINGS
      indentDirectivesCheckBox.isSelected = INDENT_DIRECTIVE_AS_CODE
      indentDirectiveChildren.isSelected = INDENT_DIRECTIVE_CHILDREN
    }
    updateEnabled()
  }

  /**
   * Looks up the SwiftCodeStyleSettings stored in the given settings container on every access.
   */
  val CodeStyleSettings.swiftSettings: SwiftCodeStyleSettings get() = getCustomSettings(SwiftCodeStyleSettings::class.java)
  /**
   * For example, a selected checkbox against a stored false returns true.
   */
  fun JCheckBox.isModified(value: Boolean): Boolean = isSelected != value
}
