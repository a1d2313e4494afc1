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
import com.intellij.psi.util.getParentOfType
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.SwiftSmartPsiElementPointer
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.SwiftInlineException
import com.jetbrains.swift.refactoring.inline.function.SwiftInlineFunctionDeclarationData
import com.jetbrains.swift.refactoring.inline.function.SwiftInlineFunctionRefactoring
import com.jetbrains.swift.lang.findTargetElement

class SwiftRedundantClosureInspection : SwiftInspection() {

  object SwiftRemoveRedundantClosureQuickFix : SwiftQuickFixWithIntentionAction<SwiftClosureExpression>(SwiftClosureExpression::class.java, "inspection.redundant.closure.fix") {

    override fun findCustomTarget(element: PsiElement?): SwiftClosureExpression? {
      // The closure around the caret wins; otherwise the closure used as the callee of the
      // enclosing call.
      val editorClosure = element?.getParentOfType<SwiftClosureExpression>(false)
      val callClosure = element?.getParentOfType<SwiftCallExpression>(false)?.expression as? SwiftClosureExpression
      return editorClosure ?: callClosure
    }

    public override fun invoke(target: SwiftClosureExpression) {
      // Only a closure that is called directly is rewritten; anything else is left untouched.
      val callExpression = target.parent as? SwiftCallExpression ?: return
      // The copy and smart pointer are taken before any edit, so the original call can be put back
      // after the tree changes.
      val copy = callExpression.copy() as SwiftCallExpression
      val containingFile = callExpression.containingFile
      val smartPointer = SwiftSmartPsiElementPointer(callExpression, containingFile)

      val replacement = replaceWithDeclaredReferenceExpression(target)
      // If no temporary declaration could be made, the call is put back from the copy.
      if (replacement == null) {
        smartPointer.element?.replaceWithExpression(copy)
        return
      }
      val (variableDeclaration, declaredReferenceExpression, declaredClosureExpression) = replacement
      try {
        val refactoring = SwiftInlineFunctionRefactoring(SwiftInlineFunctionDeclarationData.invoke(declaredClosureExpression), declaredReferenceExpression, false)
        refactoring.performRefactoring(declaredReferenceExpression)
      } catch (exception: SwiftInlineException) {
        // restore the original call when inlining fails
        smartPointer.element?.replaceWithExpression(copy)
      } finally {
        // The temporary declaration is removed whether inlining succeeded or failed.
        variableDeclaration.delete()
      }
    }

    /**
     * False shows the diff without a file name.
     */
    private const val showDifferentFile = false

    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
      // Uses the same target lookup and applicability check as the fix; otherwise the default
      // preview is shown.
      val candidateClosure = findTargetElement(editor, file, editor.caretModel.offset, true)?.let {
        findTarget(it)?.takeIf(::canApplyFix)
      }
                             ?: return DEFAULT_PREVIEW

      val originalFile = candidateClosure.containingFile
      // The rewrite runs on a copy of the file, so the preview never touches the real one.
      val mockFile = IntentionPreviewUtils.obtainCopyForPreview(originalFile)
      val mockElement = SwiftPsiUtil.inCopiedFile(candidateClosure, mockFile)
      val document: Document = mockElement.containingFile.viewProvider.document!!

      val replacement = replaceWithDeclaredReferenceExpression(mockElement)
      if (replacement == null) {
        // Unlike the fix, the preview reports the failure as a message instead of restoring
        // anything.
        return IntentionPreviewInfo.Html(SwiftInlineError.NotPartOfStatement.message)
      }
      val (variableDeclaration, declaredReferenceExpression, declaredClosureExpression) = replacement
      try {
        val refactoring = SwiftInlineFunctionRefactoring(SwiftInlineFunctionDeclarationData.invoke(declaredClosureExpression), declaredReferenceExpression, false)
        refactoring.performRefactoring(declaredReferenceExpression)
      } catch (exception: SwiftInlineException) {
        return IntentionPreviewInfo.Html(exception.reason.message)
      } finally {
        variableDeclaration.delete()
      }

      // Flush postponed document operations and commit before the copy's text is read for the
      // diff.
      PsiDocumentManager.getInstance(candidateClosure.project).apply {
        doPostponedOperationsAndUnblockDocument(document)
        commitDocument(document)
      }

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
        if (!canApplyFix(o)) return

        holder.registerProblem(o, SwiftBundle.message("inspection.redundant.closure.error"), SwiftRemoveRedundantClosureQuickFix)
      }
    }
  }
}
