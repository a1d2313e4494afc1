/*
 * Applies a list of SourceKit fix-its to a Swift file as a quick fix, and renders the same edits
 * as a preview diff. apply converts each fix's SourceKit range into document offsets and tracks
 * each range with a range marker, so earlier replacements do not misplace later ones. It then
 * commits the document and reformats only the edited ranges. generatePreview makes the same edits
 * on plain text and shifts offsets by hand instead.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.jetbrains.swift.sourcekitd.SourceKitRange

class SwiftFixItQuickFix(
  @IntentionName @IntentionFamilyName private val fixName: String,
  private val fixes: List<FixItData>,
  fixGroup: FixGroup
) : SwiftSourceKitFix(fixGroup) {
  override fun apply(element: PsiElement) {
    val file = element.containingFile ?: return
    val project = element.project
    val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return

    applyFixIts(project, document, file, fixes)
  }

  private fun applyFixIts(
    project: Project,
    document: Document,
    psiFile: PsiFile,
    fixes: List<FixItData>
  ) {
    // Ranges are resolved against the encoded bytes of the text, and any fix whose range cannot be
    // resolved is silently dropped.
    val bytes = document.text.toByteArray()
    val fixesWithMarkers = fixes.mapNotNull {
      val docRange = it.sourceKitRange.documentRange(bytes) ?: return@mapNotNull null
      val marker = document.createRangeMarker(docRange.startOffset, docRange.endOffset)
      // Greedy to the right, so text inserted into an empty marker (a pure insertion) is still
      // covered and gets reformatted.
      marker.isGreedyToRight = true
      it to marker
    }

    fixesWithMarkers.forEach { (it, marker) ->
      document.replaceString(marker.startOffset, marker.endOffset, it.sourceKitText)
    }

    // The PSI must match the edited document before CodeStyleManager can reformat it.
    PsiDocumentManager.getInstance(project).commitDocument(document)
    CodeStyleManager.getInstance(project).reformatText(
      psiFile,
      fixesWithMarkers.map { (_, marker) -> TextRange(marker.startOffset, marker.endOffset) }
    )

    // Markers are disposed only after their final offsets have been read for the reformat.
    fixesWithMarkers.forEach { it.second.dispose() }
  }

  override fun getName() = fixName

  override fun getFamilyName() = name

  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    val bytes = file.text.toByteArray()
    var offsetCorrection = 0
    val fixesWithRanges = fixes.mapNotNull {
      val documentRange = it.sourceKitRange.documentRange(bytes) ?: return@mapNotNull null
      // For example, if the first fix turns 3 characters into 5, the correction becomes +2, and a
      // later range 10–12 is applied at 12–14.
      val rangeToReplace = TextRange(documentRange.startOffset + offsetCorrection, documentRange.endOffset + offsetCorrection)
      // Later ranges shift by the length change of this replacement
      offsetCorrection += it.sourceKitText.length - documentRange.length
      it to rangeToReplace
    }

    var targetAfterFixes = file.text
    fixesWithRanges.forEach { (it, rangeToReplace) ->
      targetAfterFixes = targetAfterFixes.replaceRange(rangeToReplace.startOffset, rangeToReplace.endOffset, it.sourceKitText)
    }
    return IntentionPreviewInfo.CustomDiff(file.fileType, null, file.text, targetAfterFixes)
  }

  override fun getText() = fixName

  override fun getFileModifierForPreview(target: PsiFile): FileModifier = this

  class FixItData(val sourceKitRange: SourceKitRange, val sourceKitText: String)
}
