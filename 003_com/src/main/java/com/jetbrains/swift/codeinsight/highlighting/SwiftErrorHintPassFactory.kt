/*
 * Registers a factory that creates SwiftErrorHintPass only for SwiftFile instances. When hints are
 * enabled and the PSI modification count equals the one stored by the last applied pass, the
 * factory creates no pass. When hints are disabled, it clears the stored count and still returns a
 * pass, which collects nothing and only removes old inlays. quickUpdate runs a pass directly,
 * outside the highlighting daemon.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.psi.SwiftFile

/**
 * Creates [SwiftErrorHintPass] for Swift files.
 */
class SwiftErrorHintPassFactory : TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar {
    override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
        // Registered with no ordering constraints against other passes.
        registrar.registerTextEditorHighlightingPass(this, null, null, false, -1)
    }

    override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
        if (file !is SwiftFile) return null

        // skip highlighting if possible
        if (editor.errorHintsEnabled) {
            val previousRun = editor.getUserData(SwiftErrorHintPass.PREVIOUS_RUN)
            val currentModificationCount = file.manager.modificationTracker.modificationCount
            if (previousRun != null && previousRun == currentModificationCount) return null
        } else {
            // Clearing the stored count means that turning hints back on cannot match a stale
            // count, so a full run follows.
            editor.putUserData(SwiftErrorHintPass.PREVIOUS_RUN, null)
        }

        return SwiftErrorHintPass(file, editor)
    }

    companion object {
        val ENABLED_FOR_EDITOR = Key.create<Boolean>("SwiftErrorHintPass.EnabledForEditor")

        fun quickUpdate(file: PsiFile, editor: Editor) {
            // The per-editor flag, when set, overrides the global SHOW_ERROR_HINTS setting, the
            // same rule errorHintsEnabled uses.
            val isEnabled = editor.getUserData(ENABLED_FOR_EDITOR) ?: SwiftEditorSettings.getInstance().SHOW_ERROR_HINTS
            val pass = SwiftErrorHintPass(file, editor)
            // When disabled, collection is skipped but apply still runs, which removes existing
            // hints because the map is empty.
            if (isEnabled) {
                pass.doCollectInformation()
            }
            pass.applyInformationToEditor()
        }
    }
}
