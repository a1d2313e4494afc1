/*
 * Registers a highlighting pass that runs SourceKit-based highlighting for Swift files. The pass
 * is ordered after the prebuild pass when that pass has an id, and is offered only for Swift
 * files.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar.Anchor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.SwiftFile

class AppCodeSwiftSourceKitHighlighterFactory : TextEditorHighlightingPassFactory, DumbAware, TextEditorHighlightingPassFactoryRegistrar {
  override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
    // An id of -1 makes the pass anchor first instead of after the prebuild pass. The same value
    // is still passed as the anchor id.
    val prebuildPassId = PrebuildManager.getInstance(project).getPassId()
    registrar.registerTextEditorHighlightingPass(
      this,
      if (prebuildPassId != -1) Anchor.AFTER else Anchor.FIRST,
      prebuildPassId,
      false,
      false
    )
  }

  /**
   * Files that are not Swift get null, so no pass is created for them.
   */
  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
    if (file is SwiftFile) {
      return SwiftSourceKitHighlightingPass(file.project, editor.getDocument(), false)
    }
    return null
  }
}
