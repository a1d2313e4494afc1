/*
 * Applies SourceKit fix-its to the file's document as one quick fix, then marks the shared
 * FixGroup invalidated, so every fix holding that group reports invalidated as true.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

class SwiftFixItQuickFix(private val fixName: String,
                         private val fixes: List<FixItData>,
                         private val fixGroup: FixGroup) : LocalQuickFix {

  override fun getName(): String = fixName

  override fun getFamilyName(): String = name

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val file: PsiFile = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), PsiFile::class.java) ?: return
    val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return
    val text = document.getText()
    // SourceKit reports UTF-8 byte offsets; convert them to character offsets
    val markersWithText = fixes.map { fix ->
      val startOffset = String(text.toByteArray(), 0, fix.sourceKitOffset).length
      // Like the start, the end decodes that many bytes of the text and takes the length, e.g. in
      // "é=1" byte offset 2 gives char offset 1.
      val endOffset = String(text.toByteArray(), 0, fix.sourceKitOffset + fix.sourceKitLength).length
      // All range markers are made before any edit, so earlier replacements shift later ranges
      // correctly.
      Pair(fix.sourceKitText, document.createRangeMarker(startOffset, endOffset))
    }
    markersWithText.forEach {
      document.replaceString(it.second.startOffset, it.second.endOffset, it.first)
      // Each marker is released once its replacement is done.
      it.second.dispose()
    }
    fixGroup.invalidated = true
  }

  internal val invalidated: Boolean
    get() = fixGroup.invalidated

  class FixItData(val sourceKitOffset: Int, val sourceKitLength: Int, val sourceKitText: String)

  class FixGroup {
    internal var invalidated = false
  }
}
