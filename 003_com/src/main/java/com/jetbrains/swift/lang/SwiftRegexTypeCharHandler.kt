/*
 * Pairs regex delimiters while typing in Swift files when bracket auto-insertion is enabled.
 * Typing '/' right after '#' inserts a closing '/' followed by as many hashes as precede the
 * caret. Typing '/' or '#' over an identical character that ends a regex steps the caret over it
 * and consumes the keystroke. Typing any character right after a '/' can insert a closing '/' when
 * the compiler supports bare-slash regexes and the snippet and context look like a regex. Apart
 * from the step-over case, the typed character is still inserted afterwards.
 */
package com.jetbrains.swift.lang

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.lexer.SwiftTokenTypes

class SwiftRegexTypeCharHandler : TypedHandlerDelegate() {
  override fun beforeCharTyped(c: Char, project: Project, editor: Editor, file: PsiFile, fileType: FileType): Result {
    if (fileType != SwiftFileType.INSTANCE) return Result.CONTINUE
    if (!CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) return Result.CONTINUE

    val offset = editor.caretModel.offset
    // Every branch below reads the character before the caret, so offset 0 is excluded.
    if (offset < 1) return Result.CONTINUE
    val document = editor.document
    val textAccess = document.charsSequence

    if (c == '/' && textAccess[offset-1] == '#') {
      if (makesNoSenseToCreateRegexAt(editor, offset)) return Result.CONTINUE
      // With "##" before the caret, the inserted text is "/##", so the regex's closing hashes
      // match its opening hashes.
      document.insertString(offset, "/" + "#".repeat(numberOfHashtagsBefore(textAccess, offset)))
      return Result.CONTINUE
    }

    if ((c == '/' || c == '#') && textAccess.length > offset && textAccess[offset] == c) {
      if (editor.highlighter.createIterator(offset).tokenType in SwiftTokenTypes.REGEX_END_TOKENS) {
        editor.caretModel.moveToOffset(offset + 1)
        return Result.STOP
      } else {
        return Result.CONTINUE
      }
    }

    // Closing is skipped when the caret is followed by whitespace or ')', because the slash is
    // then likely to be a division operator ending an expression.
    if (textAccess[offset-1] == '/'
        && SwiftCompilerSettings.supportsBareSlashRegex(SwiftCompilerSettings.getCompilerVersion())
        && (textAccess.length <= offset || !isCharacterImmediatelyAfterExpression(textAccess[offset]))
        && !makesNoSenseToCreateRegexAt(editor, offset)
        && insertedSlashWouldMakeItARegex(textAccess, offset, c, editor)
    ) {
      document.insertString(offset, "/")
    }
    return Result.CONTINUE
  }
}
