/*
 * Lays out the introduce-variable options: two stacked checkboxes, plus a warning label only when
 * the expression needs an explicit type. Clicks call the caller-set onUpdate, and the
 * explicit-type box recolours the warning.
 */
package com.jetbrains.swift.refactoring.introduce.variable

import com.intellij.ui.JBColor
import com.intellij.ui.NonFocusableCheckBox
import com.intellij.util.ui.JBUI
import com.intellij.xml.util.XmlStringUtil
import com.jetbrains.swift.SwiftBundle
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * @property isVar Whether to declare the introduced variable with the "var" keyword instead of "let".
 */
internal class SwiftIntroduceVariablePanel(isNeedsExplicitType: Boolean) : JPanel(GridBagLayout()) {

  private val useVarCheckbox: JCheckBox = NonFocusableCheckBox(SwiftBundle.message("introduce.variable.declare.with.var"))
  private val explicitTypeCheckbox = NonFocusableCheckBox(SwiftBundle.message("introduce.variable.specify.type.explicitly"))
  /**
   * Null when no explicit type is needed, so no label is added and recolouring does nothing.
   */
  private val ambiguityInfo: JLabel? = if (isNeedsExplicitType) {
    JLabel(XmlStringUtil.wrapInHtml(SwiftBundle.message("introduce.variable.expression.will.be.ambiguous.without.explicit.type")))
  }
  else {
    null
  }

  init {
    border = null

    val insets = JBUI.insets(5)
    // Grid rows 1 to 3 in one column, with horizontal fill and zero vertical weight.
    add(useVarCheckbox, GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0))
    add(explicitTypeCheckbox, GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets,
                                                 0, 0))
    if (ambiguityInfo != null) {
      add(ambiguityInfo,
          GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, JBUI.insets(0, 8, 5, 8), 0, 0))
    }

    useVarCheckbox.addActionListener { onUpdate() }
    explicitTypeCheckbox.addActionListener {
      onUpdate()
      updateAmbiguityInfoColor()
    }

    // Sets the initial colour before any listener has fired.
    updateAmbiguityInfoColor()
  }

  var isVar: Boolean
    get() = useVarCheckbox.isSelected
    set(value) {
      useVarCheckbox.isSelected = value
    }

  var isExplicitType: Boolean
    get() = explicitTypeCheckbox.isSelected
    set(value) {
      explicitTypeCheckbox.isSelected = value
      // Setting the selection in code fires no action listener, so the colour is refreshed here.
      updateAmbiguityInfoColor()
    }

  /**
   * Set by the owner; it runs on every checkbox click and does nothing by default.
   */
  var onUpdate: () -> Unit = {}

  private fun updateAmbiguityInfoColor() {
    // Red while no explicit type is chosen, using the light and dark variants.
    ambiguityInfo?.foreground = if (isExplicitType) JBUI.CurrentTheme.Advertiser.foreground() else JBColor(0xBB0000, 0xFF4444)
  }
}
