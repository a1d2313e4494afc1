package com.jetbrains.cidr.xcode.refresh

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.xcode.Xcode

/**
 * Made only while the Xcode installation is broken (it changed on disk): tells on the file, at the top of its editor,
 * what the notification of the change tells (the new Xcode, and that a restart is needed to work with it).
 */
internal class XcodeIsBrokenHighlightingPass(private val file: PsiFile, editor: Editor) :
  TextEditorHighlightingPass(file.project, editor.document, false) {

  private val results = mutableListOf<HighlightInfo>()

  override fun doCollectInformation(progress: ProgressIndicator) {
    val xcode = Xcode.getInstance()
    val message = AppCodeBundle.message("xcode.change.notification.content", xcode.installation.displayVersion, xcode.basePath,
                                        fullProductName)
    HighlightInfo.newHighlightInfo(HighlightInfoType.WARNING).range(0, file.textLength).descriptionAndTooltip(message)
      .fileLevelAnnotation().create()?.let { results += it }
  }

  override fun doApplyInformationToEditor() {
    UpdateHighlightersUtil.setHighlightersToEditor(file.project, document, 0, file.textLength, results, colorsScheme, id)
  }
}
