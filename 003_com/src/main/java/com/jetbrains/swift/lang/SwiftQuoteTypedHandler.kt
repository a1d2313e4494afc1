/*
 * Before '#' is typed in a Swift file with quote pairing enabled, it checks whether the caret
 * already sits on a '#' that belongs to a string-ending token. If so, the caret steps over that
 * character and the keystroke is consumed, so the closing hashes are not doubled. In every other
 * case the character is inserted as usual.
 */
package com.jetbrains.swift.lang

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorModificationUtil
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftFile

class SwiftQuoteTypedHandler : TypedHandlerDelegate() {
  override fun beforeCharTyped(c: Char, project: Project, editor: Editor, file: PsiFile, fileType: FileType): Result {
    if (file !is SwiftFile) return Result.CONTINUE
    if (c != '#') return Result.CONTINUE
    if (!CodeInsightSettings.getInstance().AUTOINSERT_PAIR_QUOTE) return Result.CONTINUE

    val offset = editor.caretModel.offset
    val text = editor.document.charsSequence
    // The length check keeps the index valid when the caret is at the end of the document.
    if (offset < text.length && text[offset] == '#') {
      val iterator = editor.highlighter.createIterator(offset)
      if (iterator.tokenType in SwiftTokenTypes.ISTRING_END_TOKENS) {
        EditorModificationUtil.moveCaretRelatively(editor, 1)
        return Result.STOP
      }
    }

    return Result.CONTINUE
  }
}
