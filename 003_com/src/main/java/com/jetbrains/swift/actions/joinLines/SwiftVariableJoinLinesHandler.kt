/*
 * Joins a Swift variable declaration that has no initializer with a following plain assignment to
 * that same variable, so the assigned value becomes the declaration's initializer. The override
 * gets the joined declaration from the private worker and turns it into an offset. The worker
 * resolves the assignment target back to an identifier pattern in the same file and checks that it
 * belongs to the declaration. It then copies the right-hand side into the pattern initializer,
 * moves comments from both statements, deletes the assignment and reformats the result. The
 * companion exposes the same two checks to other callers.
 */
package com.jetbrains.swift.actions.joinLines

import com.intellij.openapi.editor.Document
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionLeaf
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftVariableJoinLinesHandler : SwiftJoinLinesHandlerBase() {

    override fun tryJoinStatements(first: SwiftStatement?, second: SwiftStatement, document: Document): Int {
        // Yields the end offset of the reformatted declaration, or -1 when no join was made.
        return tryJoinStatements(first, second)?.textRange?.endOffset ?: -1
    }

    /**
     * Join
     *   let text: String
     *   text = "Hello"
     * into
     *   let text = "Hello"
     */
    private fun tryJoinStatements(first: SwiftStatement?, second: SwiftStatement): SwiftVariableDeclaration? {
        val variableDeclaration = first as? SwiftVariableDeclaration ?: return null
        val assignmentVariable = findAssignedVariableInSameFile(second) ?: return null

        // The assigned variable must be declared by this very declaration, for example `b` in `let
        // a, b: Int` followed by `b = 1`.
        if (assignmentVariable !in variableDeclaration.variables) return null
        // The search is strict and stops at a SwiftStatement, so it cannot climb out of the
        // declaration into an enclosing statement.
        val patternInitializer = PsiTreeUtil.getParentOfType(assignmentVariable, SwiftPatternInitializer::class.java, true, SwiftStatement::class.java) ?: return null

        // Only an uninitialized, non-computed variable is joined, because an existing value or
        // accessor body would clash with the new initializer.
        if (patternInitializer.initializer == null && (!patternInitializer.isComputed)) {
            val binaryExpression = second.asBinaryExpression() ?: return null
            val reference = asReference(binaryExpression.left) ?: return null
            // The right-hand side is captured here, before the assignment statement is deleted
            // further down.
            val initializer = binaryExpression.right.copyPsi()

            // Move comments around the assignment target onto the declared variable
            SwiftPsiUtil.moveSurroundingComments(reference, assignmentVariable)

            // Move comments from first statement to the end of pattern's variables
            SwiftPsiUtil.moveTrailingComments(variableDeclaration, patternInitializer.pattern)

            val finalInitializer = patternInitializer.setInitializer(initializer)!!

            // Move comments from right side of assignment to the new initializer
            SwiftPsiUtil.moveSurroundingComments(binaryExpression.right, finalInitializer)

            // Both trailing comments are looked up before the deletion, since deleting the second
            // statement takes its comment with it.
            val firstTrailingComment = SwiftPsiUtil.findTrailingComment(variableDeclaration)
            val secondTrailingComment = SwiftPsiUtil.findTrailingComment(second)
            (second.parent as SwiftStatementOwner).deleteStatement(second)

            if (secondTrailingComment != null) {
                // The second comment goes after the first comment, or after the declaration if it
                // has none, and a single space leaf is put in front of it. For example, `let text:
                // String // a` and `text = "Hi" // b` give `let text = "Hi" // a // b`.
                variableDeclaration.parent.addAfter(secondTrailingComment, firstTrailingComment ?: variableDeclaration)
                        .also { variableDeclaration.parent.node.addLeaf(TokenType.WHITE_SPACE, " ", it.node) }
                // The comment is removed from its old place once it has been added after the
                // declaration.
                secondTrailingComment.delete()
            }

            return CodeStyleManager.getInstance(variableDeclaration.project).reformat(variableDeclaration) as SwiftVariableDeclaration
        }

        return null
    }

    private fun findAssignedVariableInSameFile(statement: SwiftStatement): SwiftIdentifierPattern? {
        val binary = statement.asBinaryExpression() ?: return null
        // Only a plain `=` qualifies, so compound forms such as `+=` are rejected.
        if (binary.operator.operatorSign.text != "=") return null
        val lvalue = asReference(binary.left) ?: return null
        // The symbol's definition is looked up against the statement's own file, and anything that
        // is not an identifier pattern gives null.
        return lvalue.resolveToSymbol()?.locateDefinitionIfInFile(statement.containingFile) as? SwiftIdentifierPattern
    }

    /**
     * Each call builds a fresh handler, so the private logic can be reached without keeping an
     * instance.
     */
    companion object {
        fun tryJoinStatements(first: SwiftStatement?, second: SwiftStatement)
            = SwiftVariableJoinLinesHandler().tryJoinStatements(first, second)

        fun findAssignedVariableInSameFile(statement: SwiftStatement): SwiftIdentifierPattern?
            = SwiftVariableJoinLinesHandler().findAssignedVariableInSameFile(statement)
    }
}

/**
 * Gives null unless the statement is an operator expression whose logical form is binary.
 */
private fun SwiftStatement.asBinaryExpression() =
        (this as? SwiftComplexOperatorExpression)?.resolveLogicalExpression() as? SwiftLogicalBinaryExpression

/**
 * Accepts only a leaf that wraps a plain reference expression; any compound operand gives null.
 */
private fun asReference(expression: SwiftLogicalExpression) =
        (expression as? SwiftLogicalExpressionLeaf)?.expression as? SwiftReferenceExpression
