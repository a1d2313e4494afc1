/*
 * Completes the Swift statement around the caret and then picks where the caret should land.
 * Unless the element is an empty `{}` pair, the enclosing statement is completed and then walked
 * as PSI. The walk looks first for a placeholder, `()` or `{}` at or after the caret, then for a
 * placeholder or `{}` before it. If neither is found, the caret goes to the statement end or the
 * end of the line. Formatting runs after the caret moves, and a caret left just after an empty
 * expression gets a space in front of that expression.
 */
package com.jetbrains.swift.editor.smartEnter

import com.jetbrains.swift.utils.findEndOfLine

import com.intellij.formatting.service.FormattingServiceUtil
import com.intellij.lang.SmartEnterProcessorWithFixers
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.TokenType
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCompleteStatementUtils
import com.jetbrains.swift.psi.SwiftRepeatWhileStatement
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.elementType

object SwiftSmartEnterCompleteStatementFixer : SmartEnterProcessorWithFixers.Fixer<SwiftSmartEnterProcessor>() {
    override fun apply(editor: Editor, processor: SwiftSmartEnterProcessor, element: PsiElement) {
        // The caret already sits on an empty block such as `{}`, so there is nothing to complete.
        if (checkPair(element, SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY)) return
        val statement = element.findStatement() ?: return
        SwiftCompleteStatementUtils.completeStatement(statement)

        val caretModel = editor.caretModel
        val document = editor.document
        val statementTraverser = statement.run {
            // For repeat-while the walk runs last to first, so the first hit is the latest
            // qualifying position in the statement.
            if (shouldTraverseBackwards(statement)) {
                SyntaxTraverser.revPsiTraverser().withRoot(statement)
            } else {
                SyntaxTraverser.psiTraverser(statement)
            }
        }
        // Fallback order: a spot from the caret onward, then one before it, then the statement's
        // end when it is a statement, else the end of the caret's line.
        val offsetToMove = findInterestingPosition(statementTraverser, statement, document.charsSequence, caretModel.offset, false, true)
            ?: findInterestingPosition(statementTraverser, statement, document.charsSequence, caretModel.offset, true, false)
            ?: if (SwiftPsiImplUtil.isStatement(statement)) statement.endOffset else document.charsSequence.findEndOfLine(caretModel.offset)
        caretModel.moveToOffset(offsetToMove)
        FormattingServiceUtil.formatElement(statement, true)

        statement.containingFile.findElementAt(editor.caretModel.offset - 1)?.prevSibling?.let { emptyExpr ->
            if (emptyExpr.elementType == SwiftParserTypes.EMPTY_EXPRESSION) {
                val treeParent = emptyExpr.parent.node
                treeParent.addLeaf(TokenType.WHITE_SPACE, " ", emptyExpr.node)
                editor.caretModel.moveToOffset(emptyExpr.textOffset)
            }
        }
    }

    private fun shouldTraverseBackwards(statement: PsiElement): Boolean {
        return when {
            statement is SwiftRepeatWhileStatement -> true
            else -> false
        }
    }

    private fun findInterestingPosition(traverser: Iterable<PsiElement>, statement: PsiElement, chars: CharSequence, caretOffset: Int, atCaret: Boolean, doParen: Boolean): Int? {
        for (it in traverser) {
            val textOffset = it.startOffset
            // With atCaret false only elements at or past the caret qualify; with true only those
            // before it. Reaching an element whose statement differs ends the search.
            if (atCaret == (textOffset < caretOffset) ) {
                if (statement != it.findStatement()) {
                    break
                }
                if (it.elementType in SwiftTokenTypes.EMPTY_ELEMENTS) {
                    // Lands on the placeholder when it starts the text or follows a space;
                    // otherwise lands one character into it.
                    return if (textOffset <= 0 || chars[textOffset - 1] == ' ') textOffset else textOffset + 1
                }
                if (doParen && checkPair(it, SwiftParserTypes.L_PAREN, SwiftParserTypes.R_PAREN)) {
                    return textOffset + 1
                }
                if (checkPair(it, SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY)) {
                    return textOffset + 1
                }
            }
        }
        return null
    }
}
