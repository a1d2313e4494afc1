/*
 * Adds an editor highlighting pass only while the Xcode installation reports itself as broken.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.xcode.Xcode

internal class XcodeIsBrokenHighlightingPassFactory : TextEditorHighlightingPassFactory, DumbAware {

  /**
   * Returns null when Xcode is fine, so no pass runs; being DumbAware, it also runs during
   * indexing.
   */
  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
    return if (Xcode.getInstance().isBroken) XcodeIsBrokenHighlightingPass(file, editor) else null
  }
}
