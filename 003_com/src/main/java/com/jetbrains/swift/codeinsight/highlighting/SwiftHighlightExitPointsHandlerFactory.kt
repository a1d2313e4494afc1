/*
 * Chooses a highlighting handler from the element type of the keyword under the caret. Return,
 * throw and qualifying throws, rethrows or try keywords get exit-point highlighting. Loop, switch,
 * break and continue keywords get break-out highlighting, and anything else gets none.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactoryBase
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftTryOperator
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.formatting.getPreviousNonWhitespaceOrCommentSibling
import com.jetbrains.swift.formatting.isParents

/**
 * Creates [com.jetbrains.swift.codeinsight.highlighting.SwiftHighlightExitPointsHandler] and
 * [com.jetbrains.swift.codeinsight.highlighting.SwiftHighlightBreakOutsHandler] for the keyword under the caret.
 */
class SwiftHighlightExitPointsHandlerFactory : HighlightUsagesHandlerFactoryBase() {

  override fun createHighlightUsagesHandler(editor: Editor, file: PsiFile, target: PsiElement): HighlightUsagesHandlerBase<*>? {

    val parent = target.parent
    // A target whose parent is an identifier pattern gets no handler, whatever its own type.
    if (parent != null && SwiftPsiUtil.getElementType(parent) == SwiftParserTypes.IDENTIFIER_PATTERN) return null
    return when (SwiftPsiUtil.getElementType(target)) {
      SwiftParserTypes.RETURN, SwiftParserTypes.THROW -> SwiftHighlightExitPointsHandler(editor, file, target)

      // throws or rethrows counts only right after a parameter clause or inside the closure type
      // annotation of an initialized variable.
      SwiftParserTypes.THROWS, SwiftParserTypes.RETHROWS -> if (isAfterParameterClause(target) || isThrowsInInitializedClosureVariable(
          target)) {
        SwiftHighlightExitPointsHandler(editor, file, target)
      }
      else null

      // Only a try whose operator reports isThrowing qualifies; a missing or non-throwing operator
      // gives no handler.
      SwiftParserTypes.TRY -> if ((target.parent as? SwiftTryOperator)?.isThrowing == true) {
        SwiftHighlightExitPointsHandler(editor, file, target)
      }
      else null

      SwiftParserTypes.CONTINUE,
      SwiftParserTypes.BREAK,
      SwiftParserTypes.FOR,
      SwiftParserTypes.REPEAT,
      SwiftParserTypes.WHILE,
      SwiftParserTypes.SWITCH -> SwiftHighlightBreakOutsHandler(editor, file, target)

      else -> null
    }
  }

  /**
   * For:
   *
   *         let closureWithThrow = {
   *               () throws -> () in
   *           throw MyError.MyCustomError
   *         }
   */
  private fun isThrowsInInitializedClosureVariable(target: PsiElement): Boolean {
    // The node types run from the clause holding the keyword outward to the pattern initializer,
    // following the shape in the example above.
    return target.node.isParents(true, SwiftParserTypes.ASYNC_THROWS_CLAUSE, SwiftParserTypes.FUNCTION_TYPE_ELEMENT, SwiftParserTypes.TYPE_ANNOTATION, SwiftParserTypes.TYPE_ANNOTATED_PATTERN, SwiftParserTypes.PATTERN_INITIALIZER)
  }

  /**
   * Looks at the sibling just before the keyword's parent node, skipping whitespace and comments,
   * and requires it to be the parameter clause.
   */
  private fun isAfterParameterClause(target: PsiElement): Boolean =
    target.node.treeParent.getPreviousNonWhitespaceOrCommentSibling()?.elementType == SwiftParserTypes.PARAMETER_CLAUSE

}
