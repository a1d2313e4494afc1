/*
 * Registers the type-hint pass and decides, for each editor, whether to create one. The enabled
 * flag comes from the ENABLED_FOR_EDITOR editor key, or from the SHOW_TYPE_HINTS setting when that
 * key is unset. The first enabled pass for an editor attaches a caret listener and sets
 * FORCE_FULL_UPDATE. Later passes are skipped when PREVIOUS_RUN matches the current PSI
 * modification count. Disabling detaches the listener but still returns a pass with enabled set to
 * false, which clears the existing hints.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.openapi.components.AbstractProjectComponent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.containers.WeakHashMap
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass.Companion.ENABLED_FOR_EDITOR
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass.Companion.FORCE_FULL_UPDATE
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass.Companion.PREVIOUS_RUN
import com.jetbrains.swift.psi.SwiftFile

internal class SwiftTypeHintPassFactory(project: Project, registrar: TextEditorHighlightingPassRegistrar) : AbstractProjectComponent(project),
                                                                                                            TextEditorHighlightingPassFactory {

  /**
   * Holds one listener per editor with weak keys; being present in this map also marks an editor
   * whose first pass has already been set up.
   */
  val listeners = WeakHashMap<Editor, CaretListener>()

  init {
    registrar.registerTextEditorHighlightingPass(this,
        null,
        null,
        false,
        -1)
  }


  private fun listenForLineChanges(editor: Editor) {
    val caretListener = object : CaretListener {
      override fun caretPositionChanged(e: CaretEvent) {
        // Only line changes matter: pending hints become visible once the caret moves to another
        // line, and the hint at the start of the new line's visual line is dropped.
        if (e.oldPosition.line != e.newPosition.line) {
          SwiftTypeHintPass.updateObsoleteHints(e.editor)
          e.caret?.let { SwiftTypeHintPass.removeHint(e.editor, it.visualLineStart) }
        }
      }
    }
    listeners.put(editor, caretListener)
    editor.caretModel.addCaretListener(caretListener)
  }

  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
    if (file !is SwiftFile) return null
    val forEditor = editor.getUserData(ENABLED_FOR_EDITOR)
    val enabled = forEditor ?: SwiftEditorSettings.getInstance().SHOW_TYPE_HINTS
    if (enabled) {
      if (!listeners.containsKey(editor)) {
        listenForLineChanges(editor)
        // The first pass for this editor ignores the caret zone and rewrites every hint.
        editor.putUserData(FORCE_FULL_UPDATE, true)
      }
      else {
        val previousRun = editor.getUserData(PREVIOUS_RUN)
        // An equal count means the PSI is unchanged since the last apply, so no pass is created.
        if (previousRun == file.manager.modificationTracker.modificationCount) {
          return null
        }
      }
    }
    else {
      listeners.remove(editor)?.let { editor.caretModel.removeCaretListener(it) }
    }
    // When disabled, this pass runs with isEnabled false and disposes the hints already shown.
    return SwiftTypeHintPass(file, editor, enabled)
  }
}
