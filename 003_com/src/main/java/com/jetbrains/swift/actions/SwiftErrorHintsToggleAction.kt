/*
 * Per-editor toggle for Swift error hints. It keeps its override under the error-hint pass
 * factory's key, falls back to SHOW_ERROR_HINTS, and asks the factory for a quick update after
 * each toggle.
 */
package com.jetbrains.swift.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.codeinsight.highlighting.SwiftErrorHintPassFactory

class SwiftErrorHintsToggleAction : SwiftHintsToggleAction(
  userDataKey = SwiftErrorHintPassFactory.ENABLED_FOR_EDITOR,
  settingsProperty = SwiftEditorSettings::SHOW_ERROR_HINTS
) {
  override fun selectionDidChange(file: PsiFile, editor: Editor) {
    SwiftErrorHintPassFactory.quickUpdate(file, editor)
  }
}
