/*
 * Provides the structure view for Swift files. The factory returns a Builder only for a SwiftFile
 * and null for any other file. The Builder creates a SwiftStructureViewModel, hides the root node
 * and wraps the model in an OCStructureViewComponent. The model is then registered for disposal
 * with that component.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.ide.structureView.StructureView
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCStructureViewComponent
import com.jetbrains.swift.psi.SwiftFile

@Suppress("UnstableApiUsage")
internal class SwiftStructureViewBuilderFactory : PsiStructureViewFactory {
    override fun getStructureViewBuilder(file: PsiFile): StructureViewBuilder? {
        if (file is SwiftFile) {
            return Builder(file)
        }
        // Null tells the platform that this factory has no structure view for the file.
        return null
    }

    class Builder(private val file: SwiftFile) : TreeBasedStructureViewBuilder() {
        override fun createStructureViewModel(editor: Editor?): StructureViewModel {
            return SwiftStructureViewModel(file, editor)
        }

        /**
         * The same flag is passed to the component below, so the model and the view agree on
         * hiding the root.
         */
        override fun isRootNodeShown(): Boolean {
            return false
        }

        override fun createStructureView(fileEditor: FileEditor?, project: Project): StructureView {
            // Editors that are not text editors give a null editor, and the model is still created
            // without one.
            val textEditor = if (fileEditor is TextEditor) fileEditor else null
            val editor = textEditor?.editor
            // Going through createStructureViewModel keeps this path in step with the model the
            // platform builds through the same method.
            val model = createStructureViewModel(editor)

            // the model is disposed together with the view component
            val component = OCStructureViewComponent(fileEditor, model, project, isRootNodeShown())
            Disposer.register(component, model)
            return component
        }
    }
}
