/*
 * Builds a SourceKitEditorStateHandler.Editor from the four constructor values each time apply is
 * called.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.psi.PsiFile
import java.util.function.Function

internal class EditorCreator(
    private val filePath: String,
    private val argsHash: Int,
    private val file: PsiFile,
    private val inspectionMode: Boolean
    ) : Function<String, SourceKitEditorStateHandler.Editor> {
    /**
     * The String argument t is ignored, and every call returns a new Editor.
     */
    override fun apply(t: String) = SourceKitEditorStateHandler.Editor(filePath, argsHash, file, inspectionMode)
}
