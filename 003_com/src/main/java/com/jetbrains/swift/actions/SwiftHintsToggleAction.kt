/*
 * Base class for toggling one kind of Swift hint in a single editor. The editor's user data holds
 * an optional override, and when it is absent a boolean from the shared Swift editor settings
 * applies. Each toggle writes or clears the override and then calls the subclass hook to refresh
 * that file and editor. The action is enabled and visible only for an active editor showing a
 * Swift file.
 */
package com.jetbrains.swift.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.SwiftLanguage
import kotlin.reflect.KMutableProperty1

abstract class SwiftHintsToggleAction(
  private val userDataKey: Key<Boolean>,
  private val settingsProperty: KMutableProperty1<SwiftEditorSettings, Boolean>
) : ToggleAction() {

  override fun isSelected(e: AnActionEvent): Boolean {
    val editor = e.getData(CommonDataKeys.EDITOR_EVEN_IF_INACTIVE)
    // A stored override wins, and with no editor or no override the global setting is used.
    return editor?.getUserData(userDataKey) ?: settingsProperty.get(SwiftEditorSettings.getInstance())
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val editor = e.getData(CommonDataKeys.EDITOR_EVEN_IF_INACTIVE) ?: return
    val file = e.getData(CommonDataKeys.PSI_FILE) ?: return
    // The new value negates the current effective state and ignores the passed state. It is stored
    // only when it differs from the global setting; otherwise the key is cleared with null so the
    // editor follows the setting again. Example: with the setting true, a toggle stores false, and
    // the next toggle gives true, which equals the setting, so the key is removed.
    val newValue = !isSelected(e)
    editor.putUserData(
      userDataKey,
      if (newValue != settingsProperty.get(SwiftEditorSettings.getInstance())) newValue else null
    )

    selectionDidChange(file, editor)
  }

  protected abstract fun selectionDidChange(file: PsiFile, editor: Editor)

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.setEnabledAndVisible(
      e.getData(CommonDataKeys.EDITOR) != null &&
          e.getData(CommonDataKeys.PSI_FILE)?.language == SwiftLanguage
    )
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // Update runs on a background thread.
    return ActionUpdateThread.BGT
  }
}
