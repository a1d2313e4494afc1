/*
 * Helpers for intention previews: one maps an element into the preview copy of its file, and the
 * other applies an edit to that copy and returns a before/after diff.
 */
@file:JvmName("SwiftIntentionPreviewUtils")

package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

inline fun <T : PsiElement> T.copiedForPreview(): T {
  val oldFile = this.containingFile
  val newFile = IntentionPreviewUtils.obtainCopyForPreview(oldFile)
  return SwiftPsiUtil.inCopiedFile(this, newFile)
}

inline fun <T : PsiElement> T.modifyForPreview(
  displayFileName: Boolean = true,
  modification: T.() -> Unit
): IntentionPreviewInfo.CustomDiff {
  val oldFile = this.containingFile
  // The modification runs on the copy, so the real file is not changed and oldFile.text keeps the
  // original text.
  val elementToModify = copiedForPreview()
  val document = elementToModify.containingFile.viewProvider.document
  val newFile = elementToModify.containingFile
  elementToModify.modification()
  val psiDocumentManager = PsiDocumentManager.getInstance(this.project)
  // Pending PSI operations are flushed and the document is committed before newFile.text is read,
  // so the diff includes the change.
  psiDocumentManager.doPostponedOperationsAndUnblockDocument(document)
  psiDocumentManager.commitDocument(document)
  // When false, the diff has no file name.
  val fileName = when (displayFileName) {
    true -> oldFile.name
    false -> null
  }
  return IntentionPreviewInfo.CustomDiff(oldFile.fileType, fileName, oldFile.text, newFile.text)
}
