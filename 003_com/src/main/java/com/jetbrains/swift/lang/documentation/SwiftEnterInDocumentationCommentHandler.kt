/*
 * Generates doc comment stubs and continues comment prefixes when Enter is pressed inside Swift
 * comments. Before the newline goes in, preprocessEnter finds the comment token at the caret
 * through the highlighter and closes an unterminated block comment. When a doc comment is only
 * just being opened on a single line, it also inserts the stub from SwiftCodeDocumentationProvider
 * and reformats it. After the newline, postProcessEnter inserts a space inside block comments or
 * "/// " after doc line comments and moves the caret past it. Both phases locate the comment token
 * through createHighlighterIterator.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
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
import com.jetbrains.swift.utils.isLookingBackAt

class SwiftEnterInDocumentationCommentHandler : EnterHandlerDelegateAdapter() {
  /**
   * One provider instance is reused for every stub this handler generates.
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
    if (file !is SwiftFile) return EnterHandlerDelegate.Result.Continue

    val offset = caretOffset.get()

    val document = editor.document
    val charSequence = document.charsSequence

    // Null when no comment token sits right before the caret, so Enter then behaves as usual.
    val itr = createHighlighterIterator(editor, offset) ?: return EnterHandlerDelegate.Result.Continue

    var lineComment = false
    val comment = charSequence.subSequence(itr.start, itr.end)
    // Only whitespace-only text before the comment on its line is reused as indent, so the stub
    // lines align with the comment opener.
    val indent = calculateWhitespaceIndent(itr)

    var advance = 0
    val tokenType = itr.tokenType
    when (tokenType) {
      SwiftParserTypes.EOL_COMMENT -> {
        // A doc line comment directly preceded by another doc line already spans several lines, so
        // no stub is generated for it.
        lineComment = isAtMultilineEolComment(itr)
      }
      SwiftParserTypes.BLOCK_COMMENT -> {
        // An unterminated block comment at the end of the file is closed first, and advance counts
        // the inserted text so the reformat range covers it.
        if (isAtUnterminatedComment(itr)) {
          advance = terminateString(itr, offset, indent)
          // A newline before the caret means the comment started on an earlier line.
          lineComment = charSequence.subSequence(itr.start, offset).contains('\n')
        } else {
          lineComment = comment.contains('\n')
        }
      }
      else -> return EnterHandlerDelegate.Result.Continue
    }

    // The stub is generated only when the doc comment is just being started
    if (!CommentUtil.isDocComment(comment) || lineComment) return EnterHandlerDelegate.Result.Continue

    // Committing brings the PSI in line with the text, including any terminator just inserted,
    // before findElementAt runs.
    PsiDocumentManager.getInstance(file.project).commitDocument(document)

    val element = file.findElementAt(offset) ?: return EnterHandlerDelegate.Result.Continue
    // The caret may sit inside the comment or just after it, so both the parent and the previous
    // sibling are checked.
    val psiComment = element.parent as? PsiComment ?: element.prevSibling as? PsiComment
    ?: return EnterHandlerDelegate.Result.Continue

    // Block comment stub lines get only indentation and a space, while line comment stubs need the
    // /// prefix on every line.
    val commentPrefix = if (itr.tokenType === SwiftParserTypes.BLOCK_COMMENT) "$indent " else "$indent/// "

    val content = CommentUtil.indentDocumentationStub(docProvider.generateDocumentationContentStub(psiComment), commentPrefix)
    if (content == null) return EnterHandlerDelegate.Result.Continue
    document.insertString(offset, content)
    advance += content.length

    val psiDocumentManager = CodeStyleManager.getInstance(file.project)
    // The range covers the stub and any terminator, since both were inserted at offset.
    psiDocumentManager.reformatText(file, offset, offset + advance)
    return EnterHandlerDelegate.Result.Continue
  }

  private fun terminateString(iterator: HighlighterIterator, offset: Int, indent: CharSequence): Int {
    val ending = "\n$indent */"
    iterator.document.insertString(offset, ending)
    return ending.length
  }

  private fun calculateWhitespaceIndent(iterator: HighlighterIterator): CharSequence {
    val seq = iterator.document.charsSequence
    val lineStart = findLineStart(seq, iterator.start)
    val token = seq.subSequence(lineStart, iterator.start)
    // Any non-whitespace text before the comment on its line gives an empty indent.
    return if (token.isBlank()) token else ""
  }

  private fun findLineStart(charSequence: CharSequence, offset: Int): Int {
    for (i in offset - 1 downTo 0)
      if (charSequence[i] == '\n')
        return i + 1

    return 0
  }

  private fun createHighlighterIterator(editor: Editor, offset: Int): HighlighterIterator? {
    val itr = editor.highlighter.createIterator(offset)
    if (itr.atEnd()) return null
    // When the caret is in whitespace after a token, step back to that token, but only if at most
    // one line break separates them; a blank line means the caret has left the comment.
    if (itr.tokenType === TokenType.WHITE_SPACE) {
      val between = editor.document.charsSequence.subSequence(itr.start, offset)
      val eolCnt = between.count { it == '\n' }
      if (eolCnt > 1) return null
      itr.retreat()
      if (itr.atEnd()) return null
    }

    if (offset < itr.start + 2) return null

    return itr
  }

  private fun isAtUnterminatedComment(iterator: HighlighterIterator): Boolean {
    if (iterator.end == iterator.document.textLength) {
      val charSequence = iterator.document.charsSequence
      if (!(charSequence.endsWith("*/"))) return true
    }
    return false
  }

  // Looks two tokens back (past the separating whitespace) for a preceding doc line comment,
  // then restores the iterator position
  private fun isAtMultilineEolComment(iterator: HighlighterIterator): Boolean {
    iterator.retreat()
    // With no previous token, the iterator is put back and false is returned.
    if (iterator.atEnd()) {
      iterator.advance()
      return false
    }
    iterator.retreat()

    val result = !iterator.atEnd() && iterator.tokenType === SwiftParserTypes.EOL_COMMENT && isDocComment(iterator)

    iterator.advance()
    iterator.advance()

    return result
  }

  private fun isDocComment(iterator: HighlighterIterator): Boolean {
    return CommentUtil.isDocComment(iterator.document.charsSequence.subSequence(iterator.start, iterator.end))
  }

  override fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext): EnterHandlerDelegate.Result {
    if (file !is SwiftFile) return EnterHandlerDelegate.Result.Continue

    val offset = editor.caretModel.offset
    val charSequence = editor.document.charsSequence

    val itr = createHighlighterIterator(editor, offset) ?: return EnterHandlerDelegate.Result.Continue

    val content = when (itr.tokenType) {
      // No space is added when the text just before the caret is already a newline followed by a
      // space.
      SwiftParserTypes.BLOCK_COMMENT -> if (charSequence.isLookingBackAt(offset, "\n ")) "" else " "
      // Only doc line comments are continued; plain line comments get nothing.
      SwiftParserTypes.EOL_COMMENT ->
        if (CommentUtil.isDocComment(charSequence.subSequence(itr.start, itr.end))) "/// "
        else return EnterHandlerDelegate.Result.Continue
      else -> return EnterHandlerDelegate.Result.Continue
    }

    editor.document.insertString(offset, content)
    editor.caretModel.moveToOffset(offset + content.length)
    // Committing keeps the PSI in line with the text that was just inserted.
    PsiDocumentManager.getInstance(file.project).commitDocument(editor.document)
    return EnterHandlerDelegate.Result.Continue
  }

}
