/*
 * Adapts the shared Swift inline machinery to variables: each reference element is cast to a Swift
 * reference expression and handed to the declaration data, which performs the substitution.
 * Deleting the declaration also removes its assignments, after the base deletion has run.
 */
package com.jetbrains.swift.refactoring.inline.variable

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.DebugUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.SwiftInlineRefactoring
import com.jetbrains.swift.refactoring.inline.collect

class SwiftInlineVariableRefactoring(
  override val declarationData: SwiftInlineVariableDeclarationData,
  override val reference: PsiReference?
) : SwiftInlineRefactoring(SwiftBundle.message("inline.variable.description")) {

  override fun performRefactoring(element: PsiElement) {
    val variableRef = element as? SwiftReferenceExpression ?: run {
      // Report the unexpected PSI together with its dump, then abort the refactoring
      OCLog.LOG.error("Unexpected null", Attachment("invalid-psi.txt", DebugUtil.psiToString(element, true)))
      SwiftInlineError.UnexpectedError.exit()
    }
    declarationData.inline(variableRef)
  }

  override fun deleteDeclaration() {
    super.deleteDeclaration()
    declarationData.deleteAssignments()
  }

  override fun hasNoConflicts(element: PsiElement, conflicts: MultiMap<PsiElement, String>): Boolean {
    if (declarationData.hasConditionallyNotCompiledCode) {
      conflicts.collect(SwiftInlineError.NotCompiledCode, element)
    }
    // Always true: conditionally uncompiled code is only collected as a conflict shown to the
    // user, and it never blocks the refactoring.
    return true
  }
}
