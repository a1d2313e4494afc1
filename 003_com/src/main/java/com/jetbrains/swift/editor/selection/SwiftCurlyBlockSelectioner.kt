/*
 * Adds a selection step for Swift constructs delimited by braces. canSelect decides which elements
 * reach select. select finds the brace tokens among the element's direct children, scans inward
 * from each one, and passes the range between them to the platform's whole-line expansion.
 */
package com.jetbrains.swift.editor.selection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.TreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftModifierBlock
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftTypeDeclaration

/*
    Extends selection of { .. external scope } to selection of { *internal scope }.
    Internal scope excludes whitespace and comments after { and before }.
*/
class SwiftCurlyBlockSelectioner : ExtendWordSelectionHandler {

  override fun canSelect(e: PsiElement): Boolean {
    return e is SwiftTypeDeclaration
           || e is SwiftCodeBlock
           || e is SwiftModifierBlock
           || e is SwiftPrecedenceGroupDeclaration
           || e is SwiftSwitchStatement
           || e is SwiftClosureExpression
  }

  override fun select(parent: PsiElement,
                      editorText: CharSequence,
                      cursorOffset: Int,
                      editor: Editor): List<TextRange>? {
      // findChildByType looks only at direct children, so a construct whose braces are missing
      // there yields null and adds no step.
      val lCurlyBrace = parent.node?.findChildByType(SwiftParserTypes.L_CURLY) ?: return null
      val rCurlyBrace = parent.node?.findChildByType(SwiftParserTypes.R_CURLY) ?: return null
      
      val innerScopeBegin = TreeUtil.skipWhitespaceAndComments(lCurlyBrace.treeNext, true) ?: return null
      val innerScopeEnd = TreeUtil.skipWhitespaceAndComments(rCurlyBrace.treePrev, false) ?: return null
      
      // When the braces hold only whitespace or comments, the two scans cross. For "{ }" at
      // offsets 10 to 13, the begin scan stops at "}" (start 12) and the end scan stops at "{"
      // (end 11). Since 12 >= 11, no range is returned.
      if (innerScopeBegin.textRange.startOffset >= innerScopeEnd.textRange.endOffset) return null
      val innerScope = TextRange.create(innerScopeBegin.textRange.startOffset, innerScopeEnd.textRange.endOffset)
      
      // This calls the platform helper directly rather than the trimming wrapper in this package,
      // because the node scan has already trimmed the range.
      return ExtendWordSelectionHandlerBase.expandToWholeLine(editorText, innerScope)
    }
}
