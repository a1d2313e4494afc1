/*
 * Handles Enter inside a one-line Swift closure that holds only a signature ending in "in", such
 * as "{ x in }". preprocessEnter checks the text around the caret, confirms the match against the
 * committed PSI, clears the blanks before "}" and runs the original handler.
 */
package com.jetbrains.swift.lang

import com.jetbrains.swift.utils.isLookingAt
import com.jetbrains.swift.utils.isLookingBackAt

import com.intellij.codeInsight.editorActions.EnterHandler
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.util.text.CharArrayUtil
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.psi.SwiftClosureSignature

class SwiftEnterInEmptyClosureHandler : EnterHandlerDelegateAdapter() {
  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffsetRef: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?): EnterHandlerDelegate.Result {
    val language = EnterHandler.getLanguage(dataContext)
    return when (language) {
      is SwiftLanguage -> {
        val document = editor.document
        val text = document.charsSequence
        val caretOffset = caretOffsetRef.get()
        // Both scans skip only spaces and tabs, so in "{ x in| }" they land on the "n" of "in" and
        // on "}".
        val charPriorToCaret = CharArrayUtil.shiftBackward(text, caretOffset - 1, " \t")
        val charAfterCaret = CharArrayUtil.shiftForward(text, caretOffset, " \t")
        if (text.isLookingBackAt(charPriorToCaret + 1, "in") &&
            text.isLookingAt(charAfterCaret, "}")) {
          // findElementAt reads the PSI tree, which must first take in the latest document text.
          PsiDocumentManager.getInstance(file.project).commitDocument(document)
          val elementAt = file.findElementAt(charPriorToCaret)
          val parent = elementAt?.parent
          if (parent is SwiftClosureSignature && elementAt?.text == "in") {
            val closure = parent.parent
            // Closures that already span several lines are left to the default Enter handling.
            if (closure == null || !closure.textContains('\n')) {
              // Deleting the blanks between the caret and "}" stops them from carrying over onto
              // the line that holds "}".
              document.deleteString(caretOffset, charAfterCaret)
              originalHandler?.execute(editor, editor.caretModel.currentCaret, dataContext)
              return EnterHandlerDelegate.Result.DefaultForceIndent
            }
          }
        }
        // Every unmatched case returns Continue, so normal Enter processing goes on unchanged.
        EnterHandlerDelegate.Result.Continue
      }
      else -> EnterHandlerDelegate.Result.Continue
    }
  }
}
