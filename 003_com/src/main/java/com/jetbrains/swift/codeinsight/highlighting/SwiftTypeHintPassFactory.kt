/*
 * Creates Swift type-hint highlighting passes and keeps one caret listener per editor while hints
 * are enabled. The registrar registers a single factory instance. createHighlightingPass returns
 * null for non-Swift files. On the first enabled run for an editor it attaches a listener and
 * flags a forced full update; on later runs it skips when the document's modification stamp equals
 * the stamp stored in PREVIOUS_RUN. When hints are disabled, the listener is detached but a pass
 * is still created. On a line change, the listener asks SwiftTypeHintPass to update obsolete hints
 * and to remove the hint at the caret's visual line start.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.psi.SwiftFile
import java.util.WeakHashMap

class SwiftTypeHintPassFactory : TextEditorHighlightingPassFactory {

    /**
     * Weak keys let an editor's entry go once the editor is otherwise unreachable. The key set
     * also records which editors already have a listener attached.
     */
    private val listeners = WeakHashMap<Editor, CaretListener>()

    class MyRegistrar : TextEditorHighlightingPassFactoryRegistrar {
        override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar,
                                                     project: Project) {
            registrar.registerTextEditorHighlightingPass(SwiftTypeHintPassFactory(),
                    null, null, false, -1)
        }
    }

    private fun listenForLineChanges(editor: Editor) {
        val listener = object : CaretListener {
            override fun caretPositionChanged(e: CaretEvent) {
                // Caret moves within the same line are ignored.
                if (e.oldPosition.line != e.newPosition.line) {
                    // The editor comes from the event's caret, so the listener holds no editor.
                    val caretEditor = e.caret?.editor ?: return
                    SwiftTypeHintPass.updateObsoleteHints(caretEditor)

                    e.caret?.let {
                        SwiftTypeHintPass.removeHint(caretEditor, it.visualLineStart)
                    }
                }
            }
        }

        listeners[editor] = listener
        editor.caretModel.addCaretListener(listener)
    }

    override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
        if (file !is SwiftFile) {
            return null
        }

        val isEnabled = editor.getUserData(SwiftTypeHintPass.ENABLED_FOR_EDITOR)
                ?: SwiftEditorSettings.getInstance().SHOW_TYPE_HINTS

        if (isEnabled) {
            // A missing entry means this is the first enabled run for this editor, or the first
            // since hints were turned off.
            if (!listeners.containsKey(editor)) {
                listenForLineChanges(editor)
                // Setting FORCE_FULL_UPDATE makes skipOffset skip nothing, so the first pass can
                // place hints on caret lines too.
                editor.putUserData(SwiftTypeHintPass.FORCE_FULL_UPDATE, true)
            } else {
                val previousRun = editor.getUserData(SwiftTypeHintPass.PREVIOUS_RUN)
                val stamp = editor.document.modificationStamp
                // For example, if the last run stored stamp 42 and the document is still at 42,
                // the text is unchanged and no pass is created.
                if (previousRun != null && previousRun == stamp) {
                    return null
                }
            }
        } else {
            // Dropping the entry also means that re-enabling hints later goes through the
            // first-run branch again.
            listeners.remove(editor)?.let {
                editor.caretModel.removeCaretListener(it)
            }
        }

        return SwiftTypeHintPass(file, editor)
    }
}
