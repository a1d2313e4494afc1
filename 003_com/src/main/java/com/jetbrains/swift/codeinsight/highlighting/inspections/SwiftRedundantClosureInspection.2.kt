package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftStatementModificationUtil
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.SwiftInlineException
import com.jetbrains.swift.refactoring.inline.hasContextToAddStatements
import com.jetbrains.swift.refactoring.inline.function.SwiftInlineFunctionDeclarationData
import com.jetbrains.swift.refactoring.inline.function.SwiftInlineFunctionRefactoring
import com.jetbrains.swift.refactoring.inline.function.makeSwiftInlineUniqueName
import com.jetbrains.swift.refactoring.collectUsedReferenceExpressionsForContext

// Tries the inlining on a preview copy of the file to see whether it succeeds without errors
internal fun SwiftClosureExpression.canApplyFix(): Boolean {
  // Only a closure that is itself the callee of a call qualifies. The inlining runs on a copy, so
  // the file is never changed here, and any reported error makes the result false.
  return takeIf { it == (parent as? SwiftCallExpression)?.expression }?.modifyOnCopy {
    var canBeAppliedWithNoErrors = true
    it.applyClosure { canBeAppliedWithNoErrors = false }
    canBeAppliedWithNoErrors
  } ?: false
}

private inline fun SwiftClosureExpression.applyClosure(onError: (SwiftInlineError) -> Unit) {
  // If no statement can take the temporary declaration, NotPartOfStatement is reported and nothing
  // is changed.
  val (declaration, reference, closure) = replaceWithDeclaredReferenceExpression() ?: return onError(SwiftInlineError.NotPartOfStatement)
  try {
    SwiftInlineFunctionDeclarationData(closure).let {
      SwiftInlineFunctionRefactoring(it, reference, false).performRefactoring(reference)
    }
  } catch (exception: SwiftInlineException) {
    return onError (exception.reason)
  } finally {
    // The temporary declaration is removed whether inlining succeeds or throws, so the extra
    // constant never stays in the code.
    declaration.delete()
  }
}

internal val DEFAULT_PREVIEW: IntentionPreviewInfo = IntentionPreviewInfo.Html(SwiftBundle.message("inline.function.description"))

private const val TEMP_CLOSURE_NAME = "closure"

// Moves the closure into a temporary constant declared before the containing statement
// and puts a reference to that constant in its place
internal fun SwiftClosureExpression.replaceWithDeclaredReferenceExpression()
: Triple<SwiftVariableDeclaration, SwiftReferenceExpression, SwiftClosureExpression>? {
  // The name is made unique against the references in use here, so the temporary constant cannot
  // clash with an existing name.
  val newName = makeSwiftInlineUniqueName(
    TEMP_CLOSURE_NAME,
    collectUsedReferenceExpressionsForContext(this)
  )
  val parent = PsiTreeUtil.getParentOfType(this, SwiftStatementOwner::class.java) ?: return null
  // Returns null before any edit when there is no containing statement or new statements cannot be
  // added here.
  val statement = SwiftPsiImplUtil.findContainingStatement(this)?.takeIf { hasContextToAddStatements(this) } ?: return null
  // The declaration goes after the preceding statement or comment, which puts it just before the
  // statement that uses it.
  val anchor = SwiftStatementModificationUtil.statementOrCommentBefore(statement)
  val psiFactory = SwiftPsiElementFactory.getInstance(project)
  val newReference = psiFactory.createReferenceExpression(newName, emptyList(), context)
  // Built from this closure before it is swapped out below; after replaceWithExpression it is no
  // longer in the tree.
  val tempVarDecl = psiFactory.createVariableDeclaration(isConstant = true, newName, type, this, this.parent)
  val addedReference = replaceWithExpression(newReference) as SwiftReferenceExpression
  val addedDeclaration = parent.addStatementAfter(tempVarDecl, anchor)
  // The closure is read back from the added declaration because adding inserts a copy, and the
  // inlining must work on the element that is in the file.
  val closure = (addedDeclaration as SwiftVariableDeclaration).patternInitializerList.first().initializer!!.expression as SwiftClosureExpression
  return Triple(addedDeclaration, addedReference, closure)
}
