/*
 * Global toggle for Swift error hints. It flips SHOW_ERROR_HINTS and asks the error-hint pass
 * factory for a quick update in each visible editor that has a file.
 */
package com.jetbrains.swift.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.codeinsight.highlighting.SwiftErrorHintPassFactory

class SwiftErrorHintsToggleGloballyAction : SwiftHintsToggleGloballyAction(
  settingsProperty = SwiftEditorSettings::SHOW_ERROR_HINTS
) {
  override fun selectionDidChange(file: PsiFile, editor: Editor) {
    SwiftErrorHintPassFactory.quickUpdate(file, editor)
  }
}
