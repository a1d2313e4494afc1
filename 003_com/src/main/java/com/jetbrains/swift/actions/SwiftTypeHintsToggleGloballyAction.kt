/*
 * Global toggle for Swift type hints. It flips SHOW_TYPE_HINTS and asks the type-hint pass for a
 * quick update in each visible editor that has a file.
 */
package com.jetbrains.swift.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass

class SwiftTypeHintsToggleGloballyAction : SwiftHintsToggleGloballyAction(
  settingsProperty = SwiftEditorSettings::SHOW_TYPE_HINTS
) {
  override fun selectionDidChange(file: PsiFile, editor: Editor) {
    SwiftTypeHintPass.quickUpdate(file, editor)
  }
}
