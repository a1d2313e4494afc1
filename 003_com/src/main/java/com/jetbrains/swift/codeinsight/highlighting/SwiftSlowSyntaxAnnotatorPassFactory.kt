/*
 * Builds an extra highlighting pass for Swift files that walks the whole PSI tree with
 * SwiftSlowSyntaxAnnotator and shows what it finds in the editor. The factory gives no pass when
 * isSwiftCodeAnalysisAllowed is false. Otherwise the pass gathers HighlightInfo objects in
 * doCollectInformation and keeps them in results, which doApplyInformationToEditor then hands to
 * the editor. Collection must run before apply, because results is filled only during the tree
 * walk.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoFilter
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed
import com.jetbrains.swift.psi.SwiftRecursiveVisitor

class SwiftSlowSyntaxAnnotatorPassFactory : TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar {
  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
    if (!file.isSwiftCodeAnalysisAllowed())
      return null
    return SwiftSlowSyntaxAnnotatorPass(file, editor)
  }

  override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
    // Anchors this pass AFTER the pass with the given id; by the registrar's signature, the
    // booleans ask for no extra intentions pass and place it among post-highlighting passes.
    registrar.registerTextEditorHighlightingPass(
      this,
      TextEditorHighlightingPassRegistrar.Anchor.AFTER,
      13,
      false,
      true
    )
  }

  class SwiftSlowSyntaxAnnotatorPass(private val file: PsiFile, editor: Editor) :
    TextEditorHighlightingPass(file.project, editor.document, false) {

    /**
     * Written during collection and read when applying, so it carries findings from the first
     * phase to the second.
     */
    internal val results = mutableListOf<HighlightInfo>()

    override fun doCollectInformation(progress: ProgressIndicator) {
      val slowAnnotator = SwiftSlowSyntaxAnnotator()
      // The holder applies every registered HighlightInfoFilter; its add returns false for infos
      // that are filtered out.
      val holder = HighlightInfoHolder(file, *HighlightInfoFilter.EXTENSION_POINT_NAME.extensions)
      file.accept(object : SwiftRecursiveVisitor() {
        override fun visitElement(element: PsiElement) {
          // Checked on every element so a long walk stops quickly when highlighting is cancelled.
          ProgressManager.checkCanceled()
          val res = mutableListOf<HighlightInfo>()
          slowAnnotator.annotate(element, res)
          res.forEach {
            // Only infos the holder accepts reach results, so filtered infos never reach the
            // editor.
            if (holder.add(it)) {
              results.add(it)
            }
          }
          // Continues recursion into children; without it only the file root would be annotated.
          super.visitElement(element)
        }
      })
    }

    override fun doApplyInformationToEditor() {
      // The range 0 to textLength makes this pass's highlighters cover the whole document,
      // replacing earlier ones with the same pass id.
      UpdateHighlightersUtil.setHighlightersToEditor(file.project, document, 0, file.textLength, results, colorsScheme, id)
    }
  }
}
