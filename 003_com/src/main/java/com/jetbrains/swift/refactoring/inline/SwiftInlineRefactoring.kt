/*
 * Forms the base for a Swift inline refactoring, where subclasses provide the reference, the
 * declaration data, the rewrite and a conflict check. generatePreview runs the subclass's
 * performRefactoring on a copy of the file and returns a before/after diff. If there is no
 * reference to inline, or the rewrite throws, it returns a message instead. deleteDeclaration
 * removes the declaration together with its doc comments.
 */
package com.jetbrains.swift.refactoring.inline

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.SwiftDocumentableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import org.jetbrains.annotations.Nls

abstract class SwiftInlineRefactoring(@Nls private val declarationMessage: String) {

  abstract val reference: PsiReference?

  abstract val declarationData: SwiftInlineDeclarationData

  abstract fun performRefactoring(element: PsiElement)

  abstract fun hasNoConflicts(element: PsiElement, conflicts: MultiMap<PsiElement, String>): Boolean

  fun generatePreview(): IntentionPreviewInfo {
    // Without a reference, or one lacking an element, the preview is just the declaration message.
    val ref = reference ?: return IntentionPreviewInfo.Html(declarationMessage)
    val element = ref.element ?: return IntentionPreviewInfo.Html(declarationMessage)
    val displayFileName = false
    val originalFile = element.containingFile
    // The rewrite runs on a copy, so the user's real file is never modified by the preview.
    val gotoFile = IntentionPreviewUtils.obtainCopyForPreview(element.containingFile)
    val elementToReplace = SwiftPsiUtil.inCopiedFile(element, gotoFile)
    val replacedFile = elementToReplace.containingFile
    val replacedDocument = replacedFile.viewProvider.document

    try {
      performRefactoring(elementToReplace)
    } catch (e: SwiftInlineException) {
      // A failing rewrite turns its message into the preview instead of a diff.
      return IntentionPreviewInfo.Html(e.message)
    }

    val psiDocumentManager = PsiDocumentManager.getInstance(element.project)
    // Postponed operations are flushed and the document committed so that replacedFile.text
    // reflects the finished rewrite before it is read.
    psiDocumentManager.doPostponedOperationsAndUnblockDocument(replacedDocument)
    psiDocumentManager.commitDocument(replacedDocument)
    return IntentionPreviewInfo.CustomDiff(
      originalFile.fileType,
      if (displayFileName) originalFile.name else null,
      originalFile.text,
      replacedFile.text
    )
  }

  open fun deleteDeclaration() {
    with(declarationData.declaration) {
      ((this as? SwiftDocumentableDeclaration)?.docComment)?.comments?.forEach { (it as PsiComment).delete() }

      delete()
    }
  }
}
