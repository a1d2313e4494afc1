/*
 * Entry point for inlining a Swift function. It accepts only function declarations that
 * canInlineSwiftFunctionDeclaration permits. It captures the function reference at the caret,
 * builds declaration data and the refactoring object from it, and shows the options dialog.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.refactoring.inline.SwiftInlineActionHandler

class SwiftInlineFunctionActionHandler : SwiftInlineActionHandler() {
    override fun canInlineElement(element: PsiElement): Boolean {
        if (element !is SwiftFunctionDeclaration) return false
        return canInlineSwiftFunctionDeclaration(element, element.project)
    }

    override fun inlineElement(project: Project, editor: Editor, element: PsiElement) {
        if (element !is SwiftFunctionDeclaration) return
        // When the caret is not on a Swift reference expression, this is null and the refactoring
        // is created without a specific call site.
        val referenceExpression = TargetElementUtil.findReference(editor) as? SwiftReferenceExpression
        val declarationData = SwiftInlineFunctionDeclarationData(element, referenceExpression?.type.asFunctionType())
        val refactoring = SwiftInlineFunctionRefactoring(declarationData, referenceExpression)
        SwiftInlineFunctionOptionsDialog(refactoring, editor, project).show()
    }
}
