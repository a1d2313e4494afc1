/*
 * Builds a wizard for generating Equatable and Hashable code. One step chooses properties and an
 * equals template, and another chooses hash properties; each step is added only when its list is
 * non-empty. Selections live in the isChecked flags of SwiftPropertyInfo wrappers. Callers read
 * them through selectedEquatable, selectedHashable and equalsTemplate after the dialog closes.
 */
package com.jetbrains.swift.lang.generate

import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.project.Project
import com.intellij.refactoring.ui.MemberSelectionPanelBase
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.lang.generate.handlers.SwiftGenerateEqualsTemplate
import com.jetbrains.swift.symbols.SwiftVariableSymbol

class SwiftGenerateEqualsHashWizard(equatableProperties: List<SwiftVariableSymbol>,
                                    hashableProperties: List<SwiftVariableSymbol>,
                                    project: Project) : AbstractWizard<Step>(
  SwiftBundle.message("generate.0.title", SwiftBundle.message("generate.equals.hash")), project
) {
  private val equatableInfos: List<SwiftPropertyInfo> = equatableProperties.map { SwiftPropertyInfo(it, project) }
  private val hashableInfos: List<SwiftPropertyInfo> = hashableProperties.map { SwiftPropertyInfo(it, project) }

  private val equalsTemplateChooser = SwiftTemplateChooserPanel(*SwiftGenerateEqualsTemplate.values())

  init {
    if (equatableInfos.isNotEmpty()) {
      val equalsSelectionPanel = MemberSelectionPanelBase<OCSymbolHolderVirtualPsiElement, SwiftPropertyInfo, SwiftMemberSelectionTable>(
        SwiftBundle.message("generate.equals.hash.choose.in.0", "equals"),
        SwiftMemberSelectionTable(equatableInfos))

      addStep(MemberSelectionStep(equalsSelectionPanel, equalsTemplateChooser))
      equatableInfos.forEach { it.isChecked = true } // select all properties on Equals panel by default
    }

    if (hashableInfos.isNotEmpty()) {
      val hashSelectionPanel = MemberSelectionPanelBase<OCSymbolHolderVirtualPsiElement, SwiftPropertyInfo, SwiftMemberSelectionTable>(
        SwiftBundle.message("generate.equals.hash.choose.in.0", "hash"),
        SwiftMemberSelectionTable(hashableInfos))

      addStep(MemberSelectionStep(hashSelectionPanel))
    }

    // Runs after every addStep call, so the base wizard is initialised with the final set of
    // steps.
    super.init()
  }

  val selectedEquatable: List<SwiftVariableSymbol> get() = selectedSymbols(equatableInfos)
  val selectedHashable: List<SwiftVariableSymbol> get() = selectedSymbols(hashableInfos)

  val equalsTemplate: SwiftGenerateEqualsTemplate get() = equalsTemplateChooser.selectedTemplate

  /**
   * With no steps, no dialog is shown and the result is treated as confirmed.
   */
  override fun showAndGet() = if (stepCount == 0) true else super.showAndGet()

  override fun doNextAction() {
    // Leaving step 0 resets the hash checks to exactly the checked equatable properties, so a
    // property unchecked for equals is also unchecked for hash. This runs on every move past step
    // 0 and overwrites any earlier manual hash choices.
    if (currentStep == 0) {
      val selectedEquatable = selectedEquatable //optimize: bring it into hashableInfos loop
      hashableInfos.forEach { it.isChecked = selectedEquatable.contains(it.symbol) } // filter hashable by equatable
    }
    super.doNextAction()
  }

  override fun getHelpID(): String? = null

  /**
   * Keeps the list order and returns only the symbols of checked wrappers; the result is an empty
   * list when none are checked.
   */
  private fun selectedSymbols(list: List<SwiftPropertyInfo>) = list.mapNotNull { if(it.isChecked) it.symbol else null }

}
