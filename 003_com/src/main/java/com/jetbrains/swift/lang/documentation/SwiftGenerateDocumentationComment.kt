/*
 * Supplies default behaviour for generating a Swift documentation comment for a callable
 * declaration and then placing the caret inside it. Generation delegates to one shared
 * SwiftCodeDocumentationProvider. Caret placement must run only after the comment is attached,
 * because it reads target.docComment.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiComment
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import kotlin.sequences.Sequence

internal interface SwiftGenerateDocumentationComment {
  fun generateDocumentationComment(target: SwiftCallableDeclaration<*>): Sequence<PsiComment> =
    swiftCodeDocumentationProvider.generateDocumentationContentComments(target)

  fun moveCaretInsideDocumentationComment(editor: Editor, target: SwiftCallableDeclaration<*>) {
    val settings: SwiftCodeStyleSettings = CodeStyle.getCustomSettings(target.containingFile, SwiftCodeStyleSettings::class.java)
    if (settings.PREFER_BLOCK_DOC_COMMENTS) {
      // block comment - skip the opening "/**" and move down one line
      editor.caretModel.moveToOffset(target.docComment!!.startOffset + 3)
      editor.caretModel.moveCaretRelatively(0, 1, false, false, true)
    }
    else {
      // not block comment - put caret at the end of the first comment line
      editor.caretModel.moveToOffset(target.docComment!!.comments.first().textRange.endOffset)
    }
  }

  companion object {
    /**
     * Held in the companion so every implementer shares one provider instance.
     */
    private val swiftCodeDocumentationProvider = SwiftCodeDocumentationProvider()
  }

}
