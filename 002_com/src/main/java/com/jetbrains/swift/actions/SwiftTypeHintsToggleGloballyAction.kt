/*
 * Flips the global Swift type-hint default, then refreshes every open editor that has a backing
 * file, a project and a PSI file. Each of those editors is passed the new global value through
 * SwiftTypeHintPass.quickUpdate.
 */
package com.jetbrains.swift.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiManager
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass

class SwiftTypeHintsToggleGloballyAction: ToggleAction() {
    override fun isSelected(e: AnActionEvent) = SwiftEditorSettings.getInstance().SHOW_TYPE_HINTS

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        // As in the per-editor action, the incoming state is ignored and the current value is
        // inverted.
        SwiftEditorSettings.getInstance().SHOW_TYPE_HINTS = !isSelected(e)
        // Editors that lack a backing file, a project or a PSI file are skipped silently.
        EditorFactory.getInstance().allEditors.forEach { editor ->
            FileDocumentManager.getInstance().getFile(editor.document)?.let { file ->
                editor.project?.let { project ->
                    PsiManager.getInstance(project).findFile(file)?.let { psiFile ->
                        SwiftTypeHintPass.quickUpdate(psiFile, editor, SwiftEditorSettings.getInstance().SHOW_TYPE_HINTS)
                    }
                }
            }
        }
    }
}
