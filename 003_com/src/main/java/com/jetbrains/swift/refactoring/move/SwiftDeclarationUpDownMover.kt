/*
 * Handles moving Swift declarations up or down. Both the first and the last selected line must
 * resolve to declarations, and the moved range grows upward to take in doc comments directly above
 * it. The block swaps with the neighbouring declaration, also taken with its doc comments, which
 * is found by skipping whitespace and doc comments. When there is no neighbour, or the neighbour
 * is the brace of an enclosing declaration's body, the move is prohibited outright; every other
 * case returns false and declines the move.
 */
package com.jetbrains.swift.refactoring.move

import com.intellij.codeInsight.editorActions.moveUpDown.LineRange
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftDeclarationUpDownMover: SwiftUpDownMover() {
    override fun checkAvailable(editor: Editor, file: PsiFile, info: MoveInfo, down: Boolean): Boolean {
        if (file !is SwiftFile) return false
        val (firstStatement, lastStatement) = findStatementsToMove(editor, file) ?: return false
        // A mixed selection, such as a declaration followed by an ordinary statement, is declined
        // here.
        if (!firstStatement.isDeclaration() || !lastStatement.isDeclaration()) {
            return false
        }

        info.toMove = LineRange(extendToDocComment(firstStatement), lastStatement)
        // The neighbour is searched from lastStatement downwards or from firstStatement upwards,
        // skipping whitespace and doc comments in between.
        val nextStatement = skipWhitespacesAndDocComments(if (down) lastStatement else firstStatement) { if (down) it.nextSibling else it.prevSibling }
        if (nextStatement == null
            || down && SwiftPsiUtil.getElementType(nextStatement) == SwiftParserTypes.R_CURLY
            || !down && SwiftPsiUtil.getElementType(nextStatement) == SwiftParserTypes.L_CURLY) {
            // With no neighbour or only a brace, the block sits at an edge of its container, which
            // is looked up from the first statement's parent.
            val parent = firstStatement.parent
            val parentFirstStatement = parent?.findStatementOrDeclaration() ?: return false
            // Inside a declaration such as a type body, the move is blocked rather than declined,
            // so the block cannot leave through the brace.
            if (parentFirstStatement.isDeclaration()) {
                return info.prohibitMove()
            }
        }
        else if (nextStatement.isDeclaration()) {
            info.toMove2 = LineRange(extendToDocComment(nextStatement), nextStatement)
            return true
        }
        // Reached when the neighbour is a plain comment or a non-declaration, or when the
        // container is not a declaration.
        return false
    }

    private fun extendToDocComment(element: PsiElement): PsiElement {
        var firstStatement = element
        var next = PsiTreeUtil.skipWhitespacesBackward(firstStatement)
        // Consecutive doc comments separated only by whitespace are all absorbed; an ordinary
        // comment stops the walk.
        while (next is PsiComment && CommentUtil.isDocComment(next)) {
            firstStatement = next
            next = PsiTreeUtil.skipWhitespacesBackward(firstStatement)
        }
        return firstStatement
    }

    private inline fun skipWhitespacesAndDocComments(start: PsiElement, next: (PsiElement) -> PsiElement?): PsiElement? {
        val firstNext = next(start) ?: return null
        var nextStatement = firstNext
        // Plain comments are not skipped, so they become the neighbour and then fail the caller's
        // isDeclaration check.
        while (nextStatement is PsiComment && CommentUtil.isDocComment(nextStatement) || nextStatement is PsiWhiteSpace) {
            nextStatement = next(nextStatement) ?: return null
        }
        return nextStatement
    }
}
