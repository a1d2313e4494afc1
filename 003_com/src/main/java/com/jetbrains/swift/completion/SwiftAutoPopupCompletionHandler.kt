/*
 * Decides, for each character typed in a Swift file, whether to request a member lookup popup and
 * under what condition. The typed character is stored on the editor under a public key and cleared
 * again when the character triggers nothing. The characters '@', '#' and '$' always pop up, and a
 * quote always requests smart completion. '{', '(', '[' and documentation tag delimiters pop up
 * only when a check on the PSI near the caret passes.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Conditions
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.getElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.documentation.SwiftBuiltinDocumentationTags
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftDirectiveCall
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftSubscriptExpression

class SwiftAutoPopupCompletionHandler : TypedHandlerDelegate() {
  companion object {
    @JvmField
    val SWIFT_AUTO_POPUP_COMPLETION_CHAR_KEY = Key<Char>("SWIFT_AUTO_POPUP_COMPLETION_CHAR")
  }

  override fun checkAutoPopup(c: Char, project: Project, editor: Editor, file: PsiFile): Result {
    // Non-Swift files are left to other delegates untouched.
    if (file !is SwiftFile) return Result.CONTINUE

    // The character is stored first, so it is already set on every path that returns STOP.
    editor.putUserData(SWIFT_AUTO_POPUP_COMPLETION_CHAR_KEY, c)

    when (c) {
      '@', '#', '$' -> {
        AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, Conditions.alwaysTrue<PsiFile>())
        return Result.STOP
      }
      '{' -> {
        AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, CompletionType.SMART) { f ->
          val element = f.findElementAt(editor.caretModel.offset - 1)
          element?.parent?.getElementType() == SwiftParserTypes.CLOSURE_EXPRESSION
        }
        return Result.STOP
      }
      '(' -> {
        AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, CompletionType.SMART) { f ->
          val element = f.findElementAt(editor.caretModel.offset - 2)
          val parentDirectiveCall = PsiTreeUtil.getParentOfType(element, SwiftDirectiveCall::class.java, true)

          // Conditions are tried in order: inside a directive call (strict parent search), right
          // after a string escape, or within a reference whose parent is a call expression.
          when {
            parentDirectiveCall != null -> true
            element?.node?.elementType == SwiftParserTypes.ISTRING_ESCAPE -> true
            else -> {
              val parent = PsiTreeUtil.getParentOfType(element, SwiftReferenceElement::class.java)
              parent?.parent is SwiftCallExpression
            }
          }
        }
        return Result.STOP
      }
      '[' -> {
        AutoPopupController.getInstance(project).autoPopupMemberLookup(editor) { element ->
          val ref = element.findElementAt(editor.caretModel.offset - 1)
          // The bracket's grandparent must be a subscript expression; this branch uses the default
          // completion type.
          ref?.parent?.parent is SwiftSubscriptExpression
        }
        return Result.STOP
      }
      '"' -> {
        AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, CompletionType.SMART, Conditions.alwaysTrue<PsiFile>())
        return Result.STOP
      }
    }

    // Documentation tag delimiters open basic completion, but only when the preceding element
    // matches the doc comment pattern.
    if (SwiftBuiltinDocumentationTags.documentationTagsDelimiters.contains(c)) {
      AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, CompletionType.BASIC) { f ->
        val element = f.findElementAt(editor.caretModel.offset - 1)
        SwiftDocCompletionContributor.DOC_COMMENT.accepts(element)
      }
      return Result.STOP
    }

    // The key is cleared so that a character which opened no popup is not left on the editor.
    editor.putUserData(SWIFT_AUTO_POPUP_COMPLETION_CHAR_KEY, null)

    return Result.CONTINUE
  }
}
