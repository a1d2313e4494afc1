/*
 * Holds the shared logic for both join intentions. join() first moves the declaration so that it
 * sits directly before the assignment. It then passes both statements to
 * SwiftVariableJoinLinesHandler.tryJoinStatements to merge them. findAssignment walks the
 * statement sequence starting from the declaration and stops at the first statement that assigns
 * the variable anywhere inside it. It accepts that statement only if the statement itself is the
 * assignment. Variables are resolved through findAssignedVariableInSameFile, which maps the result
 * into the statement's own file.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Caret
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.actions.joinLines.SwiftVariableJoinLinesHandler
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitorWithEarlyExit
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.SwiftStatementModificationUtil

/**
 * Do something like
 * ```
 * let abc: String - join 1
 * ...
 * abc = "abc"     - join 2
 * ```
 * where [Element] might be [SwiftPatternInitializer] or/and [SwiftStatement] provided by [join 1] and [join 2] respectively.
 */
abstract class SwiftJoinDeclarationAndAssignmentIntention<Element : Any>
    : SwiftIntentionAction<Element>("intention.join.declaration.and.assignment") {

    /**
     * Returns null when the variable has no enclosing declaration or when the move fails;
     * otherwise it returns whatever the join handler produces.
     */
    protected fun join(variable: SwiftPatternInitializer, assignment: SwiftStatement): SwiftVariableDeclaration? {
        val variableDeclaration = PsiTreeUtil.getNonStrictParentOfType(variable, SwiftVariableDeclaration::class.java) ?: return null
        val move = moveVariableDeclaration(variableDeclaration, assignment, variable) ?: return null
        return SwiftVariableJoinLinesHandler.tryJoinStatements(move, assignment)
    }

    private fun moveVariableDeclaration(declaration: SwiftVariableDeclaration,
                                        targetPosition: SwiftStatement,
                                        variable: SwiftPatternInitializer): SwiftVariableDeclaration? {
        // Only a declaration held directly by a statement owner can be moved; any other parent
        // aborts the join.
        val statementOwner = declaration.parent as? SwiftStatementOwner ?: return null
        // The declaration is inserted after the statement that precedes the assignment, so it
        // lands immediately before the assignment. Null from statementBefore aborts the join.
        val anchor = SwiftStatementModificationUtil.statementBefore(targetPosition) ?: return null
        // The declaration is already adjacent to the assignment, so nothing needs to move.
        if (anchor === declaration) return declaration

        val newDeclaration: SwiftVariableDeclaration
        // With several variables, such as `var a: Int, b: Int`, only the target is moved into a
        // fresh declaration that keeps the same constness and attributes. `var b: Int` stays where
        // it was.
        if (declaration.variables.size > 1) {
            // while patternInitializers are being moved, their attached comments are under the risk to be not moved.
            newDeclaration =
                SwiftPsiElementFactory.getInstance(declaration).createVariableDeclaration(declaration.isConstant, declaration.attributes).also { newDeclaration ->
                    newDeclaration.addPatternInitializer(variable).apply {
                        SwiftPsiUtil.moveSurroundingComments(variable, to = this)
                    }
                    variable.delete()
                }
        } else {
            // With a single variable, the whole declaration is removed from the owner and inserted
            // again at the anchor.
            statementOwner.deleteStatement(declaration)
            newDeclaration = declaration
        }

        // The element returned by addStatementAfter, not newDeclaration, is the one passed on to
        // be joined with the assignment.
        return statementOwner.addStatementAfter(newDeclaration, anchor) as SwiftVariableDeclaration
    }

    /**
     * Only a plain declaration such as `var a: Int` qualifies. Computed variables and variables
     * that already have an initializer are rejected.
     */
    protected fun SwiftPatternInitializer.isUninitialized(): Boolean = !isComputed && initializer == null

    /**
     * `var a: Int`
     * ...
     * `a = 1`
     */
    protected fun findAssignment(patternInitializer: SwiftPatternInitializer): SwiftStatement? {
        val variableDeclaration = PsiTreeUtil.getNonStrictParentOfType(patternInitializer, SwiftVariableDeclaration::class.java) ?: return null
        val declarationContainer = variableDeclaration.parent
        // A declaration outside a statement owner, or one in a declarative Swift file, has no
        // statement sequence to search.
        if (declarationContainer !is SwiftStatementOwner || SwiftPsiUtil.isDeclarativeSwiftFile(declarationContainer)) return null

        val statementSequence = SwiftPsiUtil.statementSequence(declarationContainer, variableDeclaration)
        // The search also looks inside nested statements. If an assignment sits inside an `if`
        // block, the search stops at that `if`, which is not itself the assignment, and the result
        // is null.
        return statementSequence
            .firstOrNull { it.containsAssignmentToVariable(patternInitializer) }
            // this is intentionally, only first assignment is accepted, smart analysis could be too involved
            ?.takeIf { it.isAssignmentToVariable(patternInitializer) }
    }

    private fun SwiftStatement.isAssignmentToVariable(variable: SwiftPatternInitializer): Boolean {
        val patternInitializer = findAssignedVariableInSameFile()
        return variable == patternInitializer
    }

    /**
     * Resolves the variable through the join-lines handler and maps it into this statement's file.
     * It then climbs to the enclosing SwiftPatternInitializer without crossing a SwiftStatement
     * boundary. A null at any step means no variable was found.
     */
    protected fun SwiftStatement.findAssignedVariableInSameFile(): SwiftPatternInitializer? {
        val file = containingFile

        return SwiftVariableJoinLinesHandler.findAssignedVariableInSameFile(this)
            ?.let { SwiftPsiUtil.inCopiedFile(it, file) }
            ?.let { PsiTreeUtil.getParentOfType(it, SwiftPatternInitializer::class.java, true, SwiftStatement::class.java) }
    }

    /**
     * Gives the caret offset relative to the element's text offset, or null when the caret is
     * outside the element's range.
     */
    protected fun Caret.caretOffsetIn(element: PsiElement) =
        if (element.textRange.contains(offset)) offset - element.textOffset else null

    /**
     * Visits this statement and every nested statement, exiting with true at the first one that
     * assigns the variable; returns false when none does.
     */
    private fun SwiftStatement.containsAssignmentToVariable(variable: SwiftPatternInitializer): Boolean =
        object : SwiftRecursiveVisitorWithEarlyExit<Boolean>() {
            override fun visitStatement(o: SwiftStatement) {
                if (o.isAssignmentToVariable(variable)) exit(true)
                super.visitStatement(o)
            }
        }.doRun(this, default = false)
}
