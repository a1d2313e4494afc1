/*
 * Opens a completion popup in Swift files when '(' or '[' is typed, and never changes the typing
 * itself because every path returns CONTINUE. For '(', a smart-completion popup is scheduled whose
 * condition resolves the name before the bracket and lets the popup show only if that name is the
 * callee of a call. That callee must resolve to an initializer or a callable enum case. For '[',
 * the popup shows only inside a subscript expression. Both conditions store their verdict on the
 * editor under a SwiftPlaceholdersCompletionContributor key, so that contributor can read why the
 * popup opened.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftAutoPopupCompletionHandler : TypedHandlerDelegate() {
  override fun checkAutoPopup(c: Char, project: Project?, editor: Editor?, file: PsiFile?): Result {
    if (file !is SwiftFile || editor == null)
      return Result.CONTINUE

    if (c == '(') {
      AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, CompletionType.SMART, Condition<PsiFile> { file ->
        // the caret is after the typed '(', so look at the name right before it
        val element = file.findElementAt(editor.caretModel.offset - 2)
        val ref = PsiTreeUtil.getParentOfType(element, SwiftReferenceElement::class.java)
        // Only a reference whose direct parent is a call expression qualifies; anything else makes
        // the condition return false without touching the editor key.
        if (ref != null && ref.parent is SwiftCallExpression) {
          val results = ref.doMultiResolve(true)
          val anythingToComplete = containsInitializerOrCallableEnumCase(results)
          // The verdict is stored before it is returned, so the contributor sees the same answer
          // that decided the popup.
          editor.putUserData(SwiftPlaceholdersCompletionContributor.KEY_RPAREN_AFTER_CLASSNAME_TYPED, anythingToComplete)
          return@Condition anythingToComplete
        }
        return@Condition false
      })
    }

    if (c == '[') {
      AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, Condition<PsiFile> { file ->
        val element = file.findElementAt(editor.caretModel.offset - 1)
        val isSubscript = element?.parent?.parent is SwiftSubscriptExpression
        editor.putUserData(SwiftPlaceholdersCompletionContributor.KEY_RPAREN_AFTER_CLASSNAME_TYPED, isSubscript)
        return@Condition isSubscript
      })

    }
    return Result.CONTINUE
  }

  /**
   * With several resolve results, one match is enough. Because && binds tighter than ||, an
   * initializer always counts, while an enum case counts only when it is callable.
   */
  private fun containsInitializerOrCallableEnumCase(symbols: List<SwiftSymbolResult<out SwiftSymbol>>) =
    symbols.map { it.symbol }.any {
      it is SwiftInitializerSymbol || it is SwiftEnumCaseSymbol && it.isCallable
    }
}
