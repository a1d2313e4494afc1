package com.jetbrains.swift.refactoring.inline

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.refactoring.BaseRefactoringProcessor
import com.intellij.usageView.UsageInfo
import com.intellij.usageView.UsageViewDescriptor
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.SwiftBundle

/**
 * The Inline refactoring of a Swift declaration: the usages are the reference it was invoked on (inline this only) or
 * every reference to the declaration; each is checked for conflicts, then inlined (the last in the file first, so the
 * places before it stay where they were), and the declaration is deleted after when asked.
 */
open class SwiftInlineRefactoringProcessor(
  private val refactoring: SwiftInlineRefactoring,
  private val inlineThisOnly: Boolean,
  private val deleteAfter: Boolean,
  private val kind: SwiftInlineDeclarationKind,
  protected val editor: Editor,
  project: Project,
  prepareSuccessfulCallback: Runnable? = null
) : BaseRefactoringProcessor(project, prepareSuccessfulCallback) {

  override fun createUsageViewDescriptor(usages: Array<UsageInfo>): UsageViewDescriptor = object : UsageViewDescriptor {
    override fun getElements(): Array<PsiElement> = arrayOf(refactoring.declarationData.declaration)
    override fun getProcessedElementsHeader(): String = kind.capitalized
    override fun getCodeReferencesText(usagesCount: Int, filesCount: Int): String = "References to be inlined ($usagesCount)"
  }

  override fun findUsages(): Array<UsageInfo> {
    if (inlineThisOnly) return listOfNotNull(refactoring.reference?.let(::UsageInfo)).toTypedArray()
    val declaration = refactoring.declarationData.declaration
    return ReferencesSearch.search(declaration, declaration.useScope).findAll().map(::UsageInfo).toTypedArray()
  }

  override fun preprocessUsages(refUsages: Ref<Array<UsageInfo>>): Boolean {
    val conflicts = MultiMap<PsiElement, String>()
    for (usage in refUsages.get()) usage.element?.let { refactoring.hasNoConflicts(it, conflicts) }
    if (!showConflicts(conflicts, refUsages.get())) return false
    prepareSuccessful()
    return true
  }

  override fun performRefactoring(usages: Array<UsageInfo>) {
    for (usage in usages.sortedByDescending { it.element?.textRange?.startOffset ?: -1 }) {
      val element = usage.element?.takeIf { it.isValid } ?: continue
      refactoring.performRefactoring(element)
    }
    if (deleteAfter) refactoring.deleteDeclaration()
  }

  override fun getCommandName(): String = SwiftBundle.message("inline.title.0", kind.capitalized)
}
