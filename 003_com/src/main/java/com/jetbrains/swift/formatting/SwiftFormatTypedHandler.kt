/*
 * Reindents Swift code as the user types a space, colon or dot, presses Enter, or finishes a
 * completion, so that leading operators, colons, directive tokens, switch labels and method-chain
 * dots move to their formatted indent at once. Each entry point reads the caret line's tokens from
 * the editor highlighter via lineTokensBefore to decide whether to act. It then calls a
 * reindentElement overload or dotTyped, which commits the document so the PSI matches the text
 * before asking CodeStyleManager to adjust the indent. A true result becomes STOP/Stop, telling
 * the platform the keystroke was handled.
 */
package com.jetbrains.swift.formatting

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.util.parents
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftColonOperator
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftSwitchLabel
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftFormatTypedHandler : TypedHandlerDelegate(), EnterHandlerDelegate {

  override fun preprocessEnter(
    file: PsiFile,
    editor: Editor,
    caretOffsetRef: Ref<Int>,
    caretAdvanceRef: Ref<Int>,
    dataContext: DataContext,
    originalHandler: EditorActionHandler?
  ): EnterHandlerDelegate.Result = EnterHandlerDelegate.Result.Continue

  override fun postProcessEnter(
    file: PsiFile,
    editor: Editor,
    dataContext: DataContext
  ): EnterHandlerDelegate.Result {
    if (file is SwiftFile) {
      // Starting at the character before the caret, walks back over the new line break and any
      // indentation to the last non-whitespace character of the earlier text; the loop halts at 0
      // without testing index 0.
      var offset = editor.caretModel.offset - 1
      val chars = editor.document.immutableCharSequence
      while (offset > 0 && chars[offset].isWhitespace()) {
        offset--
      }
      // Passing the offset just past that character makes whitespaceTyped treat Enter like a space
      // typed after it. For example, a previous line holding only "+" gets the operator
      // reindented.
      if (whitespaceTyped(file.project, editor, file, offset + 1)) {
        // After the earlier element is placed, the fresh caret line is indented as well.
        CodeStyleManager.getInstance(file.project).adjustLineIndent(file, editor.caretModel.offset)
        return EnterHandlerDelegate.Result.Stop
      }
    }
    return EnterHandlerDelegate.Result.Continue
  }

  override fun charTyped(c: Char, project: Project, editor: Editor, file: PsiFile): TypedHandlerDelegate.Result {
    if (file is SwiftFile) {
      // This is the index of the character just typed.
      val offset = editor.caretModel.offset - 1
      when (c) {
        ' ' ->
          if (whitespaceTyped(project, editor, file, offset)) {
            return TypedHandlerDelegate.Result.STOP
          }
        ':' ->
          if (colonTyped(project, editor, file, offset)) {
            return TypedHandlerDelegate.Result.STOP
          }
        '.' ->
          if (dotTyped(project, editor, file, offset)) {
            return TypedHandlerDelegate.Result.STOP
          }
      }
    }
    return TypedHandlerDelegate.Result.CONTINUE
  }

  /**
   * Unlike the other entry points, the caller supplies the offset directly and the result is
   * ignored.
   */
  fun completionFinished(project: Project, editor: Editor, file: PsiFile, offset: Int) {
    whitespaceTyped(project, editor, file, offset)
  }

  private fun whitespaceTyped(project: Project, editor: Editor, file: PsiFile, offset: Int): Boolean {
    // The sequence runs right to left, so lastOrNull is the first non-whitespace token of the
    // line, not the token at the offset.
    when (lineTokensBefore(editor, offset).lastOrNull() ?: return false) {
      in SwiftTokenTypes.DIRECTIVE_CHILDREN -> {
        val settings = getSwiftSettings(file)
        if (settings.INDENT_DIRECTIVE_AS_CODE && !settings.INDENT_DIRECTIVE_CHILDREN) {
          return false
        }
        return reindentElement(file, offset, SwiftTokenTypes.DIRECTIVE_CHILDREN, project, editor.document)
      }
      SwiftParserTypes.COLON -> {
        // Dropping the nearest token and finding more means the line holds other tokens besides
        // the colon, so nothing is reindented.
        if (lineTokensBefore(editor, offset).drop(1).any()) {
          return false
        }
        return reindentElement(file, offset, SwiftColonOperator::class.java, project, editor.document)
      }
      in SwiftTokenTypes.OPERATORS -> {
        if (lineTokensBefore(editor, offset).drop(1).any()) {
          return false
        }
        return reindentElement(file, offset, SwiftBinaryOperator::class.java, project, editor.document)
      }
      else ->
        return false
    }
  }

  private fun colonTyped(project: Project, editor: Editor, file: PsiFile, offset: Int): Boolean {
    // Acts only when a case or default keyword sits earlier on the line. It passes the caret
    // offset, which is just past the colon, so offset - 1 lands on the colon inside the label.
    return if (!lineTokensBefore(editor, offset).any { it == SwiftParserTypes.DEFAULT || it == SwiftParserTypes.CASE }) {
      false
    } else reindentElement(file, editor.caretModel.offset, SwiftSwitchLabel::class.java, project, editor.document)
  }

  private fun dotTyped(project: Project, editor: Editor, file: PsiFile, offset: Int): Boolean {
    // A zero METHOD_CHAIN_INDENT disables this. Otherwise the dot must be the line's only
    // non-whitespace token.
    if (getSwiftSettings(file).METHOD_CHAIN_INDENT == 0 || lineTokensBefore(editor, offset).drop(1).any()) {
      return false
    }
    val document = editor.document
    // This is the offset of the line break that ends the previous line.
    val previousLine = document.getLineStartOffset(editor.offsetToLogicalPosition(offset).line) - 1
    PsiDocumentManager.getInstance(project).commitDocument(document)
    CodeStyleManager.getInstance(project).adjustLineIndent(file, offset)

    // Starting from the last character before that line break, climbs to the nearest element,
    // itself included, whose type is in SUFFIXES. Closures passed as arguments inside it are then
    // reindented over their whole range.
    file.findElementAt(previousLine - 1)
      ?.parents(withSelf = true)
      ?.firstOrNull { it.elementType in SUFFIXES }
      ?.accept(object : SwiftRecursiveVisitor() {
        override fun visitClosureExpression(o: SwiftClosureExpression) {
          if (o.parent is SwiftArgument) {
            CodeStyleManager.getInstance(project).adjustLineIndent(file, o.textRange)
          }
        }
      })

    // Once past the opening checks, the dot is always reported as handled, even if no suffix
    // element is found.
    return true
  }

  private fun reindentElement(
    file: PsiFile,
    offset: Int,
    clazz: Class<out PsiElement>,
    project: Project,
    document: Document
  ): Boolean {
    PsiDocumentManager.getInstance(project).commitDocument(document)
    // The commit comes first so the PSI is current; offset - 1 must be a valid index.
    if (offset < 1) {
      return false
    }
    // Any element of the class covering the character before the offset qualifies, including an
    // ancestor of the leaf. Its start offset picks the line to reindent.
    val element = PsiTreeUtil.findElementOfClassAtOffset(file, offset - 1, clazz, false) ?: return false
    CodeStyleManager.getInstance(project).adjustLineIndent(file, element.textOffset)
    return true
  }

  private fun reindentElement(
    file: PsiFile,
    offset: Int,
    tokenSet: TokenSet,
    project: Project,
    document: Document
  ): Boolean {
    PsiDocumentManager.getInstance(project).commitDocument(document)
    if (offset < 1) {
      return false
    }
    // Only the leaf at offset - 1 is checked, with no search through parents.
    val element = file.findElementAt(offset - 1)?.takeIf { it.elementType in tokenSet } ?: return false
    CodeStyleManager.getInstance(project).adjustLineIndent(file, element.textOffset)
    return true
  }

  private fun reindentElement(
    file: PsiFile,
    offset: Int,
    project: Project,
    document: Document,
    getElement: () -> PsiElement?
  ): Boolean {
    PsiDocumentManager.getInstance(project).commitDocument(document)
    if (offset < 1) {
      return false
    }
    // The caller's lambda chooses the element; it runs after the commit, so it sees the updated
    // tree.
    val element = getElement() ?: return false
    CodeStyleManager.getInstance(project).adjustLineIndent(file, element.textOffset)
    return true
  }

  // Token types from the offset back to the start of its line, whitespace excluded.
  private fun lineTokensBefore(editor: Editor, offset: Int): Sequence<IElementType> {
    val lineStart = editor.document.getLineStartOffset(editor.offsetToLogicalPosition(offset).line)
    val iterator = editor.highlighter.createIterator(offset)
    return generateSequence {
      // Stops once the iterator is exhausted or a token starts before the line, so a whitespace
      // token reaching back across the line break ends the sequence.
      if (iterator.atEnd() || iterator.start < lineStart) {
        null
      } else iterator.tokenType.also {
        iterator.retreat()
      }
    }.filterNot { it == TokenType.WHITE_SPACE }
  }

  /**
   * Settings are read per file, so they follow that file's code style.
   */
  private fun getSwiftSettings(file: PsiFile): SwiftCodeStyleSettings =
    CodeStyle.getCustomSettings(file, SwiftCodeStyleSettings::class.java)
}
