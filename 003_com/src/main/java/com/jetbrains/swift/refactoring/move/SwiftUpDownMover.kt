/*
 * Shared base for the Swift movers: maps editor lines to the PSI statements or declarations that
 * begin or end on them, and classifies those elements. findStatementsToMove turns the selection's
 * line range into the first and last elements to move, using firstStatementAtLine and
 * lastStatementAtLine. Both of these resolve through findStatementOrDeclaration, and subclasses
 * then test the results with isDeclaration. Every line lookup is bounded by getLineRange, and
 * lines outside it give null.
 */
package com.jetbrains.swift.refactoring.move

import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.text.CharArrayUtil
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftEnumCaseClause
import com.jetbrains.swift.psi.SwiftIfDirective
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

abstract class SwiftUpDownMover : StatementUpDownMover() {
    /**
     * Returns null when the first selected line has no statement or resolves to a comment, or when
     * the last selected line has no statement. The selection's end line is exclusive, hence
     * endLine - 1.
     */
    protected fun findStatementsToMove(editor: Editor, file: PsiFile): Pair<PsiElement, PsiElement>? {
        val textRange = getLineRangeFromSelection(editor)
        val document = editor.document
        var firstStatement: PsiElement =  document.firstStatementAtLine(textRange.startLine, file) ?: return null
        // A line starting inside a directive is replaced by the enclosing SwiftStatement, so that
        // whole statement moves.
        if (SwiftTokenTypes.DIRECTIVE_CHILDREN.contains(SwiftPsiUtil.getElementType(firstStatement))) {
            firstStatement = PsiTreeUtil.getParentOfType(firstStatement, SwiftStatement::class.java) ?: return null
        }
        if (firstStatement is PsiComment) return null
        val lastStatement = document.lastStatementAtLine(textRange.endLine - 1, file) ?: return null
        // When the last element lies strictly inside the first, as when the selection ends within
        // its body, only the first is moved, as a whole.
        return if (PsiTreeUtil.isAncestor(firstStatement, lastStatement, true)) Pair(firstStatement, firstStatement) else Pair(firstStatement, lastStatement)
    }

    protected fun Document.firstStatementAtLine(line: Int, file: PsiFile, strictStart: Boolean = false): PsiElement? {
        val lineRange = getLineRange(this)
        if (line !in lineRange) return null
        // Leading spaces and tabs are skipped. On a blank line the offset lands on whitespace,
        // which findStatementOrDeclaration maps to null.
        val offset = CharArrayUtil.shiftForward(this.charsSequence, this.getLineStartOffset(line), " \t")
        val element = (file.findElementAt(offset) ?: return null).findStatementOrDeclaration() ?: return null

        // strictStart rejects a statement that only continues onto this line from above.
        if (strictStart && element.textRange.startOffset != offset) return null

        return element
    }

    protected fun Document.lastStatementAtLine(line: Int, file: PsiFile, strictEnd: Boolean = false): PsiElement? {
        val lineRange = getLineRange(this)
        if (line !in lineRange) return null
        // Trailing spaces, tabs and semicolons are skipped backward from the line's last
        // character, so the offset sits on the last other character.
        val offset = CharArrayUtil.shiftBackward(this.charsSequence, this.getLineEndOffset(line) - 1, " \t;")
        val element = (file.findElementAt(offset) ?: return null).findStatementOrDeclaration() ?: return null

        // strictEnd requires the statement to end exactly after that character, which rejects one
        // that continues onto the next line.
        if (strictEnd && element.textRange.endOffset != offset + 1) return null

        return element
    }

    protected fun PsiElement.findStatementOrDeclaration(): PsiElement? {
        if (this is PsiWhiteSpace) {
            return null
        }
        if (SwiftTokenTypes.DIRECTIVE_CHILDREN.contains(SwiftPsiUtil.getElementType(this))) {
            return this
        }
        // Comments, enum case clauses and switch cases are also stopping points, so a position in
        // a comment yields the comment itself.
        var firstStatement: PsiElement? = PsiTreeUtil.getNonStrictParentOfType(this, SwiftStatement::class.java, PsiComment::class.java, SwiftEnumCaseClause::class.java, SwiftSwitchCase::class.java)
        // Climbs past SwiftStatement nodes that are neither statements nor declarations, stopping at
        // an enum case clause or switch case (a raw value's literal is its case's); null when none is left above.
        while (firstStatement is SwiftStatement && !SwiftPsiImplUtil.isStatement(firstStatement) && !firstStatement.isDeclaration()) {
            firstStatement = PsiTreeUtil.getParentOfType(firstStatement, SwiftStatement::class.java, PsiComment::class.java, SwiftEnumCaseClause::class.java, SwiftSwitchCase::class.java) ?: return null
        }
        return firstStatement
    }

    /**
     * A variable declaration counts only as a type member or at file top level, so locals in
     * function bodies are treated as statements. Directive children count only at file top level.
     */
    protected fun PsiElement.isDeclaration() = when (this) {
        is SwiftVariableDeclaration -> this.containingClass != null || this.parent is PsiFile
        is SwiftMemberDeclaration -> true
        is SwiftIfDirective -> !SwiftPsiImplUtil.isStatement(this)
        else -> SwiftTokenTypes.DIRECTIVE_CHILDREN.contains(SwiftPsiUtil.getElementType(this)) && this.parent is PsiFile
    }
    
    protected fun getLineRange(document: Document) = 0 until document.lineCount
}
