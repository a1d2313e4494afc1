/*
 * Per-editor toggle for Swift type hints. It keeps its override under the type-hint pass key,
 * falls back to SHOW_TYPE_HINTS, and asks the pass for a quick update after each toggle.
 */
package com.jetbrains.swift.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass

class SwiftTypeHintsToggleAction : SwiftHintsToggleAction(
  userDataKey = SwiftTypeHintPass.ENABLED_FOR_EDITOR,
  settingsProperty = SwiftEditorSettings::SHOW_TYPE_HINTS
) {
  override fun selectionDidChange(file: PsiFile, editor: Editor) {
    SwiftTypeHintPass.quickUpdate(file, editor)
  }
}
