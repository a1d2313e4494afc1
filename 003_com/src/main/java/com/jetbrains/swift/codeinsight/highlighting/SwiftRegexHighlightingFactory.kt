/*
 * Supplies and registers an editor highlighting pass that colours regex literals in Swift files.
 * It is DumbAware, so it also runs while indexes are being built. The pass works in two phases:
 * doCollectInformation walks the whole file and gathers one entry per regex literal. Then
 * doApplyInformationToEditor installs that list over the full document range.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftRegexLiteralExpression

class SwiftRegexHighlightingFactory : TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar, DumbAware {

    override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? =
        when (file) {
            is SwiftFile -> SwiftRegexHighlighter(file, editor)
            else -> null
        }

    override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
        // Registered with no predecessor passes, no intention pass run after it, and -1 for no
        // forced pass id.
        registrar.registerTextEditorHighlightingPass(
            this,
            null,
            null, false, -1
        )
    }

    class SwiftRegexHighlighter(private val file: PsiFile, editor: Editor) :
        TextEditorHighlightingPass(file.project, editor.document, false), DumbAware {
        private val collectedHighlightingInformation = mutableListOf<HighlightInfo>()

        override fun doCollectInformation(progress: ProgressIndicator) {
            // The anonymous visitor adds each literal's entry to this pass's list, not to the
            // visitor's result.
            file.accept(object: SwiftHighlighterVisitor() {
                override fun visitRegexLiteralExpression(regex: SwiftRegexLiteralExpression) {
                    collectedHighlightingInformation.addIfNotNull(regex.createHighlightingInfo())
                }
            })
        }

        override fun doApplyInformationToEditor() {
            // Replacing the highlighters for offsets 0 to textLength under this pass id clears any
            // earlier regex colouring that the new list no longer covers.
            UpdateHighlightersUtil.setHighlightersToEditor(
                file.project,
                document,
                0,
                file.textLength,
                collectedHighlightingInformation,
                colorsScheme,
                id
            )
        }
    }
}
