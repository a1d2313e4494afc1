/*
 * Builds the selection steps for a multiline string content token, which the basic selectioner is
 * kept away from by the package filter. It delegates the final step to
 * SwiftStringLiteralSelectioner.
 */
package com.jetbrains.swift.editor.selection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.codeInsight.editorActions.SelectWordUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafElement
import com.jetbrains.swift.SwiftParserTypes

// Selection inside multiline string content: word, whole lines, then the enclosing string literal
class SwiftMultilineStringContentSelectioner : ExtendWordSelectionHandler {
  override fun canSelect(e: PsiElement): Boolean {
    // Only leaf tokens of type ISTRING_CONTENT qualify.
    val node = e as? LeafElement
    return node != null && node.elementType == SwiftParserTypes.ISTRING_CONTENT
  }
  
  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange>? {
    val result = ArrayList<TextRange>()
    
    // This follows the editor's camel-words setting and adds its ranges straight into result.
    SelectWordUtil.addWordOrLexemeSelection(editor.settings.isCamelWords, editor, cursorOffset, result)
    
    // The trimming helper is called with isSymmetric set to false.
    result.addAll(expandToWholeLine(editorText, e.textRange, false))

    // A null result from the literal selectioner becomes an empty list, so the earlier steps are
    // kept.
    result.addAll(SwiftStringLiteralSelectioner().select(e.parent, editorText, cursorOffset, editor).orEmpty())
    
    // Returns null instead of an empty list when no step was found.
    return result.takeIf { it.isNotEmpty() }
  }
}
