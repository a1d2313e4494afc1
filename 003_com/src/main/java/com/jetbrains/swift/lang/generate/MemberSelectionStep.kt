/*
 * Wraps a member selection panel as a wizard step, with an optional panel such as a template
 * chooser placed above it, and gives initial focus to the member table.
 */
package com.jetbrains.swift.lang.generate

import com.intellij.ide.wizard.StepAdapter
import com.intellij.refactoring.ui.MemberSelectionPanelBase
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

internal class MemberSelectionStep(
  private val memberSelectionPanel: MemberSelectionPanelBase<OCSymbolHolderVirtualPsiElement, SwiftPropertyInfo, SwiftMemberSelectionTable>,
  northPanel: JComponent? = null
) : StepAdapter() {

  private val panel: JComponent = JPanel(BorderLayout()).apply {
    add(memberSelectionPanel, BorderLayout.CENTER)
    // When northPanel is null, only the selection panel is shown.
    northPanel?.let { add(it, BorderLayout.NORTH) }
  }

  override fun getComponent(): JComponent = panel

  override fun getPreferredFocusedComponent(): JComponent = memberSelectionPanel.table
}
