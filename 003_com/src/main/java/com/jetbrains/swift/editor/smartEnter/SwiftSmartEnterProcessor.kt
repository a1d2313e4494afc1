/*
 * Smart Enter for Swift: the single registered fixer completes the statement, and Enter is then
 * pressed only when a new line is wanted. A plain Enter is the default action. A statement at the
 * caret counts only when findStatement can place it.
 */
package com.jetbrains.swift.editor.smartEnter

import com.jetbrains.swift.utils.isAtEndOfLine

import com.intellij.lang.SmartEnterProcessorWithFixers
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.impl.elementType

class SwiftSmartEnterProcessor : SmartEnterProcessorWithFixers() {
    init {
        addFixers(SwiftSmartEnterCompleteStatementFixer)
    }

    override fun getStatementAtCaret(editor: Editor, psiFile: PsiFile): PsiElement? {
        // Keeps the base result only when findStatement finds an enclosing statement; otherwise
        // returns null.
        return super.getStatementAtCaret(editor, psiFile)?.run { takeIf { findStatement() != null } }
    }

    override fun doEnter(atCaret: PsiElement, psiFile: PsiFile, editor: Editor, afterCompletion: Boolean) {
        if (shouldAddNewLine(psiFile, editor)) {
            val project = editor.project!!
            // Pending PSI edits made by the fixer are flushed into the document before the Enter
            // action edits it.
            PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
            EditorActionManager.getInstance().getActionHandler(IdeActions.ACTION_EDITOR_ENTER)
                .execute(editor, editor.caretModel.currentCaret, EditorUtil.getEditorDataContext(editor))
        }
    }

    private fun shouldAddNewLine(psiFile: PsiFile, editor: Editor): Boolean {
        val offset = editor.caretModel.offset
        val position = psiFile.findElementAt(offset - 1)
        val document = editor.document
        val atEndOfLine = document.charsSequence.isAtEndOfLine(offset)
        // A new line is added at line end unless the element just before the caret is followed by
        // a placeholder. It is also added whenever that element is a `{` whose next visible leaf
        // is `}`.
        return (atEndOfLine && position?.nextSibling?.elementType !in SwiftTokenTypes.EMPTY_ELEMENTS) ||
                position?.run { checkPair(this, SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY) } ?: false
    }

    override fun processDefaultEnter(project: Project, editor: Editor, file: PsiFile) {
        plainEnter(editor)
    }
}
