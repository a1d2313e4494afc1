/*
 * Base class for toggling one kind of Swift hint everywhere. It flips a boolean in the shared
 * Swift editor settings, then calls the subclass hook for each visible editor whose file can be
 * found. Per-editor overrides kept in user data are left untouched, so the per-editor toggle still
 * reports its own value in editors that have one.
 */
package com.jetbrains.swift.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.editor.findFile
import com.jetbrains.swift.editor.visibleEditors
import kotlin.reflect.KMutableProperty1

abstract class SwiftHintsToggleGloballyAction(
  private val settingsProperty: KMutableProperty1<SwiftEditorSettings, Boolean>
) : ToggleAction() {

  override fun isSelected(e: AnActionEvent): Boolean = settingsProperty.get(SwiftEditorSettings.getInstance())

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Flips the stored setting rather than applying the passed state.
    settingsProperty.set(SwiftEditorSettings.getInstance(), !isSelected(e))

    // An editor with no file is skipped, because return@forEach leaves only the current iteration.
    visibleEditors().forEach { editor ->
      selectionDidChange(editor.findFile() ?: return@forEach, editor)
    }
  }

  protected abstract fun selectionDidChange(file: PsiFile, editor: Editor)
}
