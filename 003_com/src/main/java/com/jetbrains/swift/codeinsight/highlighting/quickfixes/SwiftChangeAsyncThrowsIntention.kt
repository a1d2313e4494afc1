/*
 * Error-handling action that rewrites the async/throws kind of the nearest enclosing control-flow
 * owner and can also wrap the target in a try operator. A null async flag or throw kind keeps the
 * owner's current value.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType
import com.jetbrains.swift.psi.SwiftAsyncThrowsClauseOwner
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftThrowKind

open class SwiftChangeAsyncThrowsIntention(textKey: String, private val isAsync: Boolean?, private val throwKind: SwiftThrowKind?, private val addTry: Boolean)
  : ErrorHandlingAction<PsiElement>(textKey) {

  /**
   * Leaves the async part unchanged and only sets the throw kind.
   */
  constructor(textKey: String, throwKind: SwiftThrowKind?, addTry: Boolean) : this(textKey, null, throwKind, addTry)

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): PsiElement? {
    // The action applies only when findClauseOwner finds an owner, and the caret element itself is
    // the target.
    return if (element.findClauseOwner() == null) null
    else element
  }

  protected fun PsiElement.findClauseOwner(): SwiftAsyncThrowsClauseOwner? {
    // Only the nearest control-flow owner is checked; if it cannot hold an async/throws clause the
    // result is null, and no outer owner is searched.
    val controlFlow = parentOfType<SwiftControlFlowOwner>() as? SwiftAsyncThrowsClauseOwner
    return controlFlow
  }

  override fun invoke(project: Project, editor: Editor, target: PsiElement) {
    val clauseOwner = target.findClauseOwner() ?: return

    // Example: with isAsync null and throwKind X, an async function stays async and gets throw
    // kind X.
    clauseOwner.asyncThrowsKind = SwiftAsyncThrowsKind.create(isAsync ?: clauseOwner.isAsync(), throwKind ?: clauseOwner.throwKind)

    if (addTry) {
      surroundWithTryOperator(target, editor)
    }
  }
}
