/*
 * Extends the Enter key inside Swift documentation comments. Before the default Enter runs,
 * preprocessEnter finds the comment token at the caret through the editor highlighter and closes a
 * block comment that has no terminator. If the doc comment is still on a single line, it then
 * inserts a stub generated by SwiftCodeDocumentationProvider at the caret and reformats that
 * range. After Enter, postProcessEnter continues the comment on the new line: a space inside a
 * block comment, or a "/// " prefix after a doc line comment. Both phases find the token through
 * createHighlighterIterator and always return Continue, so the default Enter handling still runs.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.HighlighterIterator
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.utils.SwiftCharSequenceUtils

class SwiftEnterInDocumentationCommentHandler : EnterHandlerDelegateAdapter() {
    /**
     * One provider instance builds the stub text for every Enter this delegate handles.
     */
    private val docProvider = SwiftCodeDocumentationProvider()

    override fun preprocessEnter(
        file: PsiFile,
        editor: Editor,
        caretOffset: Ref<Int>,
        caretAdvance: Ref<Int>,
        dataContext: DataContext,
        originalHandler: EditorActionHandler?
    ): EnterHandlerDelegate.Result {
        if (file !is SwiftFile) {
            return EnterHandlerDelegate.Result.Continue
        }

        // The caret Ref is read but never updated here, so every insert below lands at this
        // original position.
        val innerOffset = caretOffset.get()
        val document = editor.document
        val charsSequence = document.charsSequence

        var insertedTextLength = 0
        var multiLineText = false

        // Null when no comment token lies within reach of the caret; see createHighlighterIterator
        // for the rules.
        val iterator = createHighlighterIterator(editor, caretOffset.get()) ?: return EnterHandlerDelegate.Result.Continue

        val commentText = charsSequence.subSequence(iterator.start, iterator.end)
        val whitespaceIndent = calculateWhitespaceIndent(iterator)

        when (iterator.tokenType) {
            SwiftParserTypes.BLOCK_COMMENT -> {
                if (isAtUnterminatedComment(iterator)) {
                    insertedTextLength += terminateString(iterator, innerOffset, whitespaceIndent)
                    multiLineText = charsSequence.subSequence(iterator.start, innerOffset).contains('\n')
                } else {
                    multiLineText = commentText.contains('\n')
                }
            }
            SwiftParserTypes.EOL_COMMENT -> {
                // A line comment counts as multi-line when another EOL comment sits two tokens
                // back, so Enter in a run of /// lines gets no stub.
                multiLineText = isAtMultilineEolComment(iterator)
            }
            else -> return EnterHandlerDelegate.Result.Continue
        }

        val isDocComment = CommentUtil.isDocComment(commentText)
        // A stub is generated only for a doc comment that is still on a single line; plain
        // comments and comments that already span lines get the default Enter.
        if (!isDocComment || multiLineText) {
            return EnterHandlerDelegate.Result.Continue
        }

        // Committing lets the PSI see the terminator just inserted. When the caret sits just past
        // the comment, the leaf's previous sibling is taken as the comment.
        PsiDocumentManager.getInstance(file.project).commitDocument(document)
        val element = file.findElementAt(innerOffset)
        val comment = element as? PsiComment ?: element?.prevSibling as? PsiComment
            ?: return EnterHandlerDelegate.Result.Continue

        // Prefix for each stub line after the first: a space inside a block comment or "/// " for
        // line comments, in both cases after the comment's own leading whitespace.
        val indent = if (iterator.tokenType == SwiftParserTypes.BLOCK_COMMENT) {
            "$whitespaceIndent "
        } else {
            "$whitespaceIndent/// "
        }

        // Every line gets the prefix, then the first line loses it again because it continues the
        // text right at the caret. A null or empty stub stops here without inserting anything
        // more.
        val insertedText =
            docProvider.generateDocumentationContentStub(comment)
            ?.takeIf(String::isNotEmpty)
            ?.prependIndent(indent)
            ?.removePrefix(indent)
            ?: return EnterHandlerDelegate.Result.Continue

        document.insertString(innerOffset, insertedText)
        insertedTextLength += insertedText.length

        CodeStyleManager.getInstance(file.project).reformatText(file, innerOffset, innerOffset + insertedTextLength)
        return EnterHandlerDelegate.Result.Continue
    }

    private fun terminateString(iterator: HighlighterIterator, offset: Int, indent: CharSequence): Int {
        val text = "\n$indent */"
        iterator.document.insertString(offset, text)
        return text.length
    }

    private fun calculateWhitespaceIndent(iterator: HighlighterIterator): CharSequence {
        val document = iterator.document
        val charsSequence = document.charsSequence
        val lineStartOffset = findLineStart(charsSequence, iterator.start)
        val indent = charsSequence.subSequence(lineStartOffset, iterator.start)
        // The text before the comment counts as indent only when it is blank, meaning the comment
        // starts its line; after code, "" is used.
        return indent.takeIf(CharSequence::isBlank) ?: ""
    }

    /**
     * Scans backwards for the previous newline and returns 0 when the comment is on the first
     * line.
     */
    private fun findLineStart(sequence: CharSequence, offset: Int): Int {
        for (i in (offset - 1) downTo 0) {
            if (sequence[i] == '\n') {
                return i + 1
            }
        }
        return 0
    }

    /**
     * Moves the iterator to the token the caret belongs to. From whitespace it steps back to the
     * token before, unless the whitespace before the caret holds two or more newlines. The caret
     * must sit at least two characters past the token start: for a comment starting at 20, caret
     * 21 gives null and caret 22 is accepted.
     */
    private fun createHighlighterIterator(editor: Editor, offset: Int): HighlighterIterator? {
        val iterator = (editor as EditorEx).highlighter.createIterator(offset)
        if (iterator.atEnd()) {
            return null
        }
        val tokenType = iterator.tokenType
        if (tokenType == TokenType.WHITE_SPACE) {
            val document = editor.document
            val text = document.charsSequence.subSequence(iterator.start, offset)
            if (text.count { it == '\n' } > 1) {
                return null
            }
            iterator.retreat()
            if (iterator.atEnd()) {
                return null
            }
        }
        if (offset < (iterator.start + 2)) {
            return null
        }
        return iterator
    }

    private fun isAtUnterminatedComment(iterator: HighlighterIterator): Boolean {
        val end = iterator.end
        val document = iterator.document
        return end == document.textLength && !document.charsSequence.endsWith("*/")
    }

    /**
     * Steps back two tokens, normally the whitespace and then the line above, and tests for
     * another EOL comment. The advances afterwards move the iterator forward again for the caller.
     */
    private fun isAtMultilineEolComment(iterator: HighlighterIterator): Boolean {
        iterator.retreat()

        if (iterator.atEnd()) {
            iterator.advance()
            return false
        }
        iterator.retreat()
        val multiline = !iterator.atEnd() && iterator.tokenType == SwiftParserTypes.EOL_COMMENT
        iterator.advance()
        iterator.advance()
        return multiline
    }

    override fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext): EnterHandlerDelegate.Result {
        if (file !is SwiftFile) {
            return EnterHandlerDelegate.Result.Continue
        }

        val caretModel = editor.caretModel
        val offset = caretModel.offset
        val document = editor.document
        val chars = document.charsSequence

        val iterator = createHighlighterIterator(editor, offset) ?: return EnterHandlerDelegate.Result.Continue
        // In a block comment, a single space is added unless
        // SwiftCharSequenceUtils.isLookingBackAt finds "\n " before the caret. After a doc line
        // comment, "/// " is repeated; any other line comment is left alone.
        val extraText =
            when (iterator.tokenType) {
                SwiftParserTypes.BLOCK_COMMENT -> {
                    if (SwiftCharSequenceUtils.isLookingBackAt(chars, offset, "\n ")) "" else " "
                }
                SwiftParserTypes.EOL_COMMENT -> {
                    if (CommentUtil.isDocComment(chars.subSequence(iterator.start, iterator.end))) "/// " else return EnterHandlerDelegate.Result.Continue
                }
                else -> return EnterHandlerDelegate.Result.Continue
            }

        // The caret moves past the inserted text, and the commit keeps the PSI in step with the
        // edited document.
        editor.document.insertString(offset, extraText)
        editor.caretModel.moveToOffset(offset + extraText.length)
        PsiDocumentManager.getInstance(file.project).commitDocument(editor.document)
        return EnterHandlerDelegate.Result.Continue
    }
}
