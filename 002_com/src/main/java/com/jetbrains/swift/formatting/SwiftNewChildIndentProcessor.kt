/*
 * Picks the indent and alignment for a new child placed after the block prev inside parent. Checks
 * on prev's node, on the node before it and on the parent run in a fixed order. The first match
 * chooses a normal, continuation or none indent, with prev's own indent as the fallback. Alignment
 * is also prev's, except after a comma in a grouped variable declaration.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftNewChildIndentProcessor(val settings: CommonCodeStyleSettings, val swiftSettings: SwiftCodeStyleSettings) {
  fun calculateNewChildIndent(parent: SwiftCodeBlock, prev: SwiftCodeBlock): Indent? {
    val parentNode = parent.node
    val prevIndent = prev.indent
    val prevAST = prev.node

    if (prevAST != null) {
      val prevElementType = prevAST.elementType
      val prevPrevAST = prevAST.let { SwiftTreeUtils.getPreviousNonWhitespaceOrCommentSibling(it) }

      // An opener or label that itself has no indent gives the child after it a normal indent.
      if (prevIndent === Indent.getNoneIndent() && prevElementType in NORMAL_INDENT_IF_NONE_INDENT) {
        return Indent.getNormalIndent()
      }

      if (prevPrevAST?.elementType == SwiftParserTypes.QUESTION_OPERATOR) {
        // ternary
        return Indent.getContinuationIndent()
      }

      // Kotlin binds && tighter than ||, so a condition clause after if, or an else, yields no
      // indent.
      if (prevElementType == SwiftParserTypes.CONDITION_CLAUSE && prevPrevAST?.elementType == SwiftParserTypes.IF || prevElementType == SwiftParserTypes.ELSE) {
        return Indent.getNoneIndent()
      }

      // This check comes before the CONTINUATION_INDENT one, so inside these literals a comma gets
      // the indent of the literal's style instead.
      if (parentNode != null && parentNode.elementType == SwiftParserTypes.ARRAY_DICTIONARY_EXPRESSION) {
        return if (SwiftTreeUtils.isMultilineLiteralStyle(parentNode)) Indent.getNormalIndent() else Indent.getContinuationIndent()
      }

      if (prevElementType in CONTINUATION_INDENT || prevAST.text == "=") {
        return Indent.getContinuationIndent()
      }
    }

    return prevIndent
  }

  fun calculateNewChildAlignment(parent: SwiftCodeBlock, prev: SwiftCodeBlock): Alignment? {
    val prevAlignment = prev.alignment
    val prevAST = prev.node
    var res = prevAlignment

    if (prevAST != null) {
      val prevElementType = prevAST.elementType
      // This branch requires prev to have a parent with at least one sub-block; the alignment then
      // comes from the first sub-block's variableAlignment.
      if (settings.ALIGN_GROUP_FIELD_DECLARATIONS) {
        val parent = prev.parent!!
        val firstBlock = parent.subBlocks[0] as SwiftCodeBlock

        if (prevElementType == SwiftParserTypes.COMMA
            && firstBlock?.node?.let { SwiftTreeUtils.isParents(it, false, SwiftParserTypes.VARIABLE_DECLARATION) } == true) {
          firstBlock.variableAlignment?.let { return it.name() }
        }
      }
    }
    return res
  }
}
