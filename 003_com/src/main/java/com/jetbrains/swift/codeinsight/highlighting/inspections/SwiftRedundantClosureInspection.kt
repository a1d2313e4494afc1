/*
 * Reports a closure that is called right where it is written, such as `{ ... }()`, when its body
 * can be inlined at the call, and offers a fix that does that inlining. The check, the fix and its
 * preview share one sequence. replaceWithDeclaredReferenceExpression moves the closure into a
 * temporary let constant placed before the statement and leaves a reference in its place.
 * SwiftInlineFunctionRefactoring then inlines at that reference. The temporary declaration is
 * deleted in a finally block. The visitor reports only closures whose trial run on a copy raised
 * no inline error.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.getParentOfType
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.intention.modifyOnCopy
import com.jetbrains.swift.lang.findTargetElement
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.SwiftSmartPsiElementPointer
import com.jetbrains.swift.psi.impl.SwiftStatementModificationUtil
import com.jetbrains.swift.refactoring.collectUsedReferenceExpressionsForContext
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.SwiftInlineException
import com.jetbrains.swift.refactoring.inline.function.SwiftInlineFunctionDeclarationData
import com.jetbrains.swift.refactoring.inline.function.SwiftInlineFunctionRefactoring
import com.jetbrains.swift.refactoring.inline.function.makeSwiftInlineUniqueName
import com.jetbrains.swift.refactoring.inline.hasContextToAddStatements

class SwiftRedundantClosureInspection : SwiftInspection() {

  object SwiftRemoveRedundantClosureQuickFix : SwiftQuickFixWithIntentionAction<SwiftClosureExpression>(SwiftClosureExpression::class.java, "inspection.redundant.closure.fix") {

    /**
     * With strict set to false, the element itself counts as its own parent; a closure around the
     * caret wins over a closure that is the callee of the surrounding call.
     */
    override fun findCustomTarget(element: PsiElement?): SwiftClosureExpression? {
      val editorClosure = element?.getParentOfType<SwiftClosureExpression>(false)
      val callClosure = element?.getParentOfType<SwiftCallExpression>(false)?.expression as? SwiftClosureExpression
      return editorClosure ?: callClosure
    }

    public override fun invoke(target: SwiftClosureExpression) {
      // The copy is taken before any edit so the original call can be put back; the smart pointer
      // follows the call through the edits that follow.
      val callExpression = target.parent as? SwiftCallExpression ?: return
      val copy = callExpression.copy() as SwiftCallExpression
      val containingFile = callExpression.containingFile
      val smartPointer = SwiftSmartPsiElementPointer(callExpression, containingFile)

      val replacement = target.replaceWithDeclaredReferenceExpression()
      if (replacement == null) {
        smartPointer.element?.replaceWithExpression(copy)
        return
      }
      // From here on, the closure's slot in the call holds the temporary reference, and the
      // closure body lives in the new declaration.
      val (variableDeclaration, declaredReferenceExpression, declaredClosureExpression) = replacement
      try {
        val refactoring = SwiftInlineFunctionRefactoring(SwiftInlineFunctionDeclarationData.invoke(declaredClosureExpression), declaredReferenceExpression, false)
        refactoring.performRefactoring(declaredReferenceExpression)
      } catch (exception: SwiftInlineException) {
        // restore the original call when inlining fails
        smartPointer.element?.replaceWithExpression(copy)
      } finally {
        // Runs on success and on failure, so the temporary constant is never left in the file.
        variableDeclaration.delete()
      }
    }

    /**
     * When false, CustomDiff gets a null file name.
     */
    private const val showDifferentFile = false

    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
      // No element at the caret, no target, or a closure that fails canApplyFix all fall back to
      // the generic inline description.
      val candidateClosure = findTargetElement(editor, file, editor.caretModel.offset, true)?.let {
        findTarget(it)?.takeIf { c -> c.canApplyFix() }
      }
                             ?: return DEFAULT_PREVIEW

      val originalFile = candidateClosure.containingFile
      // All edits go to a preview copy of the file; mockElement is the matching closure inside
      // that copy.
      val mockFile = IntentionPreviewUtils.obtainCopyForPreview(originalFile)
      val mockElement = SwiftPsiUtil.inCopiedFile(candidateClosure, mockFile)
      val document: Document = mockElement.containingFile.viewProvider.document!!

      val replacement = mockElement.replaceWithDeclaredReferenceExpression()
      if (replacement == null) {
        // Hoisting returns null when the closure has no enclosing statement it can be moved in
        // front of.
        return IntentionPreviewInfo.Html(SwiftInlineError.NotPartOfStatement.message)
      }
      val (variableDeclaration, declaredReferenceExpression, declaredClosureExpression) = replacement
      try {
        val refactoring = SwiftInlineFunctionRefactoring(SwiftInlineFunctionDeclarationData.invoke(declaredClosureExpression), declaredReferenceExpression, false)
        refactoring.performRefactoring(declaredReferenceExpression)
      } catch (exception: SwiftInlineException) {
        // Shows the inline error's reason as text instead of a diff.
        return IntentionPreviewInfo.Html(exception.reason.message)
      } finally {
        variableDeclaration.delete()
      }

      // Flushes postponed PSI operations into the copy's document and commits it before the copy's
      // text is read.
      PsiDocumentManager.getInstance(candidateClosure.project).apply {
        doPostponedOperationsAndUnblockDocument(document)
        commitDocument(document)
      }

      // The diff compares the whole original text with the edited copy.
      return IntentionPreviewInfo.CustomDiff(
        originalFile.fileType,
        if (showDifferentFile) originalFile.name else null,
        originalFile.text,
        mockFile.text
      )
    }
  }

  override fun buildVisitor(holder: ProblemsHolder): SwiftVisitor {
    return object : SwiftVisitor() {
      override fun visitClosureExpression(o: SwiftClosureExpression) {
        // Inlining is tried in full here, so the warning only appears where the trial finished
        // without an inline error.
        if (!o.canApplyFix()) return

        holder.registerProblem(o, SwiftBundle.message("inspection.redundant.closure.error"), SwiftRemoveRedundantClosureQuickFix)
      }
    }
  }
}

// Tries the inlining on a preview copy of the file to see whether it succeeds without errors
internal fun SwiftClosureExpression.canApplyFix(): Boolean {
  // The closure must be its parent call's callee; otherwise, or when modifyOnCopy yields null, the
  // result is false.
  return takeIf { it == (parent as? SwiftCallExpression)?.expression }?.modifyOnCopy {
    var canBeAppliedWithNoErrors = true
    it.applyClosure { canBeAppliedWithNoErrors = false }
    canBeAppliedWithNoErrors
  } ?: false
}

private inline fun SwiftClosureExpression.applyClosure(onError: (SwiftInlineError) -> Unit) {
  // onError returns Unit, so returning its result reports the error and ends the function.
  val (declaration, reference, closure) = replaceWithDeclaredReferenceExpression() ?: return onError(SwiftInlineError.NotPartOfStatement)
  try {
    SwiftInlineFunctionDeclarationData(closure).let {
      SwiftInlineFunctionRefactoring(it, reference, false).performRefactoring(reference)
    }
  } catch (exception: SwiftInlineException) {
    return onError (exception.reason)
  } finally {
    // Cleanup happens even after an error, as in invoke and generatePreview.
    declaration.delete()
  }
}

internal val DEFAULT_PREVIEW: IntentionPreviewInfo = IntentionPreviewInfo.Html(SwiftBundle.message("inline.function.description"))

/**
 * Base for the temporary constant's name.
 */
private const val TEMP_CLOSURE_NAME = "closure"

// Moves the closure into a temporary constant declared before the containing statement
// and puts a reference to that constant in its place
internal fun SwiftClosureExpression.replaceWithDeclaredReferenceExpression()
: Triple<SwiftVariableDeclaration, SwiftReferenceExpression, SwiftClosureExpression>? {
  // The name is chosen to avoid the reference names already used in this closure's context.
  val newName = makeSwiftInlineUniqueName(
    TEMP_CLOSURE_NAME,
    collectUsedReferenceExpressionsForContext(this)
  )
  val parent = PsiTreeUtil.getParentOfType(this, SwiftStatementOwner::class.java) ?: return null
  // Both checks run before any edit, so a null result leaves the tree untouched.
  val statement = SwiftPsiImplUtil.findContainingStatement(this)?.takeIf { hasContextToAddStatements(this) } ?: return null
  // The new declaration is inserted after this anchor.
  val anchor = SwiftStatementModificationUtil.statementOrCommentBefore(statement)
  val psiFactory = SwiftPsiElementFactory.getInstance(project)
  val newReference = psiFactory.createReferenceExpression(newName, emptyList(), context)
  // The declaration is built from this closure and its type before the closure is replaced, so it
  // carries the closure's body.
  val tempVarDecl = psiFactory.createVariableDeclaration(isLet = true, newName, type, this, this.parent)
  val addedReference = replaceWithExpression(newReference) as SwiftReferenceExpression
  val addedDeclaration = parent.addStatementAfter(tempVarDecl, anchor)
  // The closure is read back from the inserted declaration's first initializer, so callers work on
  // the element that sits in the file.
  val closure = (addedDeclaration as SwiftVariableDeclaration).patternInitializerList.first().initializer!!.expression as SwiftClosureExpression
  return Triple(addedDeclaration, addedReference, closure)
}
