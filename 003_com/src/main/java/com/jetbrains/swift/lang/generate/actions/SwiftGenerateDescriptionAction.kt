/*
 * Works the same way as the debugDescription action, but its handler targets the description
 * member and the CustomStringConvertible class name.
 */
package com.jetbrains.swift.lang.generate.actions

import com.intellij.codeInsight.actions.CodeInsightAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.lang.generate.handlers.SwiftGenerateDescriptionHandler

class SwiftGenerateDescriptionAction : CodeInsightAction() {

    override fun getHandler(): SwiftGenerateDescriptionHandler {
        return SwiftGenerateDescriptionHandler("description", SwiftCommonClassNames.customStringConvertible)
    }

    override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean {
        // The project argument is not used, so whether the action is offered depends only on the
        // handler's check of the editor and file.
        return getHandler().isValidFor(editor, file)
    }
}
