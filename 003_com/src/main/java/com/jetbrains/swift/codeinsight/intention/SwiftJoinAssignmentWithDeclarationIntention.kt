/*
 * Offers the join when the caret is on an assignment statement. The statement must assign a
 * variable that was declared without an initializer in the same file. It must be the first
 * statement that assigns that variable, and it must share a parent with the declaration. On
 * invocation, the shared join() merges the declaration into the assignment, and the caret is put
 * back at the same relative spot.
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
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil

class SwiftJoinAssignmentWithDeclarationIntention : SwiftJoinDeclarationAndAssignmentIntention<SwiftStatement>() {

    override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement) =
        SwiftPsiImplUtil.findContainingStatement(element)
            ?.takeIf { assignment ->
                val initializer = assignment.findAssignedVariableInSameFile() ?: return@takeIf false
                // findAssignment returns only the first statement after the declaration that
                // assigns the variable. So with `a = 1` followed by `a = 2`, the caret on the
                // second one fails this equality check.
                initializer.isUninitialized() && findAssignment(initializer) == assignment &&
                        (PsiTreeUtil.getNonStrictParentOfType(initializer, SwiftVariableDeclaration::class.java)
                            ?: return@takeIf false).parent == assignment.parent
            }

    override fun invoke(project: Project, editor: Editor, assignment: SwiftStatement) {
        val variable: SwiftPatternInitializer = assignment.findAssignedVariableInSameFile() ?: return
        val currentCaret = editor.caretModel.currentCaret
        // This is the caret position relative to the assignment's text offset, or null when the
        // caret is outside the assignment. For example, a caret at 105 in a statement starting at
        // 100 gives 5.
        val caretOffset = currentCaret.caretOffsetIn(assignment)

        val joinedDeclaration = join(variable, assignment) ?: return
        caretOffset?.let {
            val variableOffset =
                if (variable.isValid) {
                    variable.textOffset
                } else {
                    joinedDeclaration.variables.first().textOffset
                }
            editor.caretModel.currentCaret.moveToOffset(variableOffset + caretOffset)
        }
    }
}
