/*
 * Moves arbitrary Swift statements up or down by a variable number of lines and keeps semicolons
 * consistent around the swapped blocks. checkAvailable finds the statements on the selected lines.
 * It then steps away from them one line at a time until canInsertStatementAt accepts the first
 * code token on a line, and the lines passed over become the block to swap with. Finally it finds
 * the statements that will border each other after the swap, and updateSemicolonAfter inserts or
 * deletes semicolons depending on SwiftPsiImplUtil.checkIfStatementsSplit. These document edits
 * happen inside checkAvailable.
 */
package com.jetbrains.swift.refactoring.move

import com.intellij.codeInsight.editorActions.moveUpDown.LineRange
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftStatementUpDownMover : SwiftUpDownMover() {
    override fun checkAvailable(editor: Editor, file: PsiFile, info: MoveInfo, down: Boolean): Boolean {
        if (file !is SwiftFile) return false
        val (firstStatement, lastStatement) = findStatementsToMove(editor, file) ?: return false

        info.toMove = LineRange(firstStatement, lastStatement)
        val document = editor.document
        val lineRange = getLineRange(document)
        // Step line by line until a line where the statement may be inserted or the document ends
        var destLine = if (down) info.toMove.endLine else info.toMove.startLine
        do {
            if (down) destLine++ else destLine--
        } while (destLine in lineRange && !canInsertStatementAt(file, firstStatement, document.getLineStartOffset(destLine)))

        info.toMove2 = if (down) LineRange(info.toMove.endLine, destLine) else LineRange(Math.max(destLine, 0), info.toMove.startLine)

        // prevStatement must end on the line just above the combined range, and nextStatement must
        // start on the line just below it, so statements that only span those lines are ignored.
        val firstSemicolonLine = if (down) info.toMove.startLine else destLine
        val prevStatement = document.lastStatementAtLine(firstSemicolonLine - 1, file, strictEnd = true)
        val lastSemicolonLine = if (down) destLine else info.toMove.endLine
        val nextStatement = document.firstStatementAtLine(lastSemicolonLine, file, strictStart = true)
        val firstTargetStatement = document.firstStatementAtLine(info.toMove2.startLine, file, true)
        val lastTargetStatement = document.lastStatementAtLine(info.toMove2.endLine - 1, file, true)
        // Lower and higher name where each block ends up after the swap: moving down, the moved
        // block lands lower; moving up, the target does. The final order is prevStatement, higher
        // block, lower block, nextStatement.
        val firstLowerStatement = if (down) firstStatement else firstTargetStatement
        val lastLowerStatement = if (down) lastStatement else lastTargetStatement
        val firstHigherStatement = if (down) firstTargetStatement else firstStatement
        val lastHigherStatement = if (down) lastTargetStatement else lastStatement

        // Each call passes a statement, its follower after the swap and its follower before it.
        // The higher block's end now meets the lower block, the lower block's end meets
        // nextStatement, and prevStatement meets the higher block.
        updateSemicolonAfter(document, lastHigherStatement, firstLowerStatement, nextStatement)
        updateSemicolonAfter(document, lastLowerStatement, nextStatement, firstHigherStatement)
        updateSemicolonAfter(document, prevStatement, firstHigherStatement, firstLowerStatement)

        return true
    }

    /**
     * A semicolon is appended when the new follower needs one. Otherwise a semicolon directly
     * after the statement is removed only if the old follower needed it, so semicolons that no
     * follower required stay in place.
     */
    private fun updateSemicolonAfter(document: Document, statement: PsiElement?, nextStatement: PsiElement?, oldNextStatement: PsiElement?) {
        if (statement != null && statement.needsSemicolonBefore(nextStatement = nextStatement)) {
            document.insertString(statement.node.textRange.endOffset, ";")
        }
        else if (statement != null) {
            val possibleSemicolon = statement.nextSibling
            val elementType = possibleSemicolon?.node?.elementType
            if (possibleSemicolon != null && elementType == SwiftParserTypes.SEMICOLON && statement.needsSemicolonBefore(nextStatement = oldNextStatement)) {
                document.deleteString(possibleSemicolon.textRange.startOffset, possibleSemicolon.textRange.endOffset)
            }
        }
    }

    /**
     * A null neighbour, at a block or file edge, never needs a semicolon.
     */
    private fun PsiElement.needsSemicolonBefore(nextStatement: PsiElement?): Boolean {
        return nextStatement != null && !SwiftPsiImplUtil.checkIfStatementsSplit(this.node, nextStatement.node)
    }

    private fun canInsertStatementAt(file: PsiFile, statement: PsiElement, offset: Int): Boolean {
        // When only whitespace or comments remain up to the end of the file, a statement can
        // always go there.
        val element = findFirstNonWhiteSpaceNonCommentLeaf(file, offset) ?: return true
        return canInsertStatementBefore(statement, element)
    }

    private fun findFirstNonWhiteSpaceNonCommentLeaf(file: PsiFile, offset: Int): PsiElement? {
        var nextElement = file.findElementAt(offset) ?: return null
        // The search runs past the line's end, so a blank or comment-only line is judged by the
        // next code token below it; zero-length leaves are skipped too.
        while (nextElement is PsiWhiteSpace ||
               nextElement is PsiComment ||
               nextElement.textRange.isEmpty) {
            nextElement = PsiTreeUtil.nextLeaf(nextElement) ?: return null
        }
        return nextElement
    }

    private fun canInsertStatementBefore(statementToInsert: PsiElement, element: PsiElement): Boolean {
        // Landing before a closing brace puts the statement at the end of that body, which is
        // allowed for code blocks but not for a type declaration's body.
        if (SwiftPsiUtil.getElementType(element) == SwiftParserTypes.R_CURLY) {
            return element.parent !is SwiftTypeDeclaration
        }
        // Before a case label a switch case may always go. Any other statement may go only if that
        // case is not the first one after the switch's opening brace.
        if (TreeUtil.findParent(element.node, SwiftTokenTypes.SWITCH_LABELS) != null) {
            return statementToInsert is SwiftSwitchCase ||
                   PsiTreeUtil.skipWhitespacesAndCommentsBackward(element.parent?.parent as? SwiftSwitchCase)?.node?.elementType != SwiftParserTypes.L_CURLY
        }
        // Outside case labels a switch case has no place.
        if (statementToInsert is SwiftSwitchCase) {
            return false
        }

        val statement = element.findStatementOrDeclaration() ?: return false
        // A genuine statement may not land in front of something that is neither a directive child
        // nor a genuine statement.
        if (statementToInsert is SwiftStatement && SwiftPsiImplUtil.isStatement(statementToInsert) && !SwiftTokenTypes.DIRECTIVE_CHILDREN.contains(SwiftPsiUtil.getElementType(statement)) && !(statement is SwiftStatement && SwiftPsiImplUtil.isStatement(statement))) {
            return false
        }
        // The token must begin its statement, so a line that continues an earlier statement is not
        // an insertion point.
        if (statement.textRange.startOffset != element.textRange.startOffset) {
            return false
        }
        return true
    }
}
