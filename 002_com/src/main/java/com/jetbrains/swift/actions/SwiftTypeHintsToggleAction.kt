/*
 * Toggles Swift type hints for a single editor by keeping an override in that editor's user data,
 * then asks SwiftTypeHintPass to refresh the hints. The override is stored only while it differs
 * from the global setting in SwiftEditorSettings.
 */
package com.jetbrains.swift.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass

class SwiftTypeHintsToggleAction: ToggleAction() {
    override fun isSelected(e: AnActionEvent): Boolean {
        // A per-editor override wins; when there is none, the global default applies.
        e.getData(CommonDataKeys.EDITOR_EVEN_IF_INACTIVE)?.getUserData(SwiftTypeHintPass.ENABLED_FOR_EDITOR)?.let { return it }
        return SwiftEditorSettings.getInstance().SHOW_TYPE_HINTS
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val editor = e.getData(CommonDataKeys.EDITOR_EVEN_IF_INACTIVE) ?: return
        val file = e.getData(CommonDataKeys.PSI_FILE) ?: return
        // The incoming state is ignored; the action inverts whatever isSelected currently reports.
        val newState = !isSelected(e)
        // Storing null when the new state equals the global default removes the override, so the
        // editor follows the global value again. For example, with the global value false,
        // flipping once stores true and flipping back stores null.
        editor.putUserData(SwiftTypeHintPass.ENABLED_FOR_EDITOR, if (newState != SwiftEditorSettings.getInstance().SHOW_TYPE_HINTS) newState else null)
        SwiftTypeHintPass.quickUpdate(file, editor, newState)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        val file = e.getData(CommonDataKeys.PSI_FILE)
        // The action is shown only for Swift files; with no PSI file it is hidden.
        e.presentation.isEnabledAndVisible = file?.language == SwiftLanguage
    }
}
