/*
 * Offers the join when the caret is on an uninitialized variable whose first later assignment
 * directly assigns it. On invocation, it finds the assignment again and records the caret offset
 * within the declaration. It then joins the two through the base class and restores the caret
 * relative to the joined declaration's start.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.lang.findTargetPatternInitializer

/**
 * `let abc: String`
 * `abc = ""`
 *
 * movement to single statement by [com.jetbrains.swift.actions.joinLines.SwiftVariableJoinLinesHandler].
 */
class SwiftJoinDeclarationWithAssignmentIntention : SwiftJoinDeclarationAndAssignmentIntention<SwiftPatternInitializer>() {

    override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftPatternInitializer? {
        val variable = findTargetPatternInitializer(element) ?: return null
        // The assignment is only checked for existence here; invoke looks it up again.
        return variable.takeIf { it.isUninitialized() && findAssignment(it) != null }
    }

    override fun invoke(project: Project, editor: Editor, target: SwiftPatternInitializer) {
        val assignment: SwiftStatement = findAssignment(target) ?: return
        val variableDeclaration = PsiTreeUtil.getNonStrictParentOfType(target, SwiftVariableDeclaration::class.java) ?: return
        val currentCaret = editor.caretModel.currentCaret
        val caretOffset = currentCaret.caretOffsetIn(variableDeclaration)

        val joinedDeclaration = join(target, assignment) ?: return
        caretOffset?.let {
            // For example, a caret at offset 3 inside `let abc: String` lands at offset 3 of the
            // joined `let abc: String = ""`, which is on the same character of the name.
            editor.caretModel.currentCaret.moveToOffset(joinedDeclaration.textOffset + caretOffset)
        }
    }
}
