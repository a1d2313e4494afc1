/*
 * Applies a Swift signature change through ChangeSignatureProcessorBase. Before usages are
 * changed, preprocessUsages gathers conflicts from extensions, and processConflicts decides
 * whether to go on.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase
import com.intellij.usageView.UsageInfo
import com.intellij.usageView.UsageViewDescriptor
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo

open class SwiftChangeSignatureProcessor(project: Project, changeInfo: SwiftChangeInfo) : ChangeSignatureProcessorBase(project, changeInfo) {
  override fun createUsageViewDescriptor(usages: Array<out UsageInfo>): UsageViewDescriptor {
    return SwiftUsageViewDescriptor(changeInfo.method)
  }

  override fun preprocessUsages(refUsages: Ref<Array<UsageInfo>?>): Boolean {
    val conflicts = MultiMap.create<PsiElement, String>()
    collectConflictsFromExtensions(refUsages, conflicts, changeInfo)
    // A false result stops the refactoring before prepareSuccessful is reached.
    if (!processConflicts(conflicts, refUsages)) return false
    prepareSuccessful()
    return true
  }

  override fun processConflicts(
    conflicts: MultiMap<PsiElement, String>,
    usages: Ref<Array<UsageInfo>?>
  ): Boolean {
    // Without conflicts the refactoring goes on and no dialog is shown.
    if (conflicts.isEmpty) return true
    val dialog = prepareConflictsDialog(conflicts, usages.get())
    if (!dialog.showAndGet()) {
      // A declined dialog always stops the refactoring, but when the dialog's show-conflicts
      // option is set, prepareSuccessful still runs before false is returned.
      if (dialog.isShowConflicts) prepareSuccessful()
      return false
    }
    return true
  }
}
