/*
 * Decides how many blank lines the Swift formatter keeps between two sibling nodes. Declaration
 * rules are tried first, then code rules. The first count found becomes a Spacing paired with the
 * matching keep-blank-lines setting, and null means no rule applies. The declaration rules step
 * past trailing comments and conditional-compilation markers by recursing with a neighbouring
 * sibling, then take the largest of the matching import, class, method and field settings.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Spacing
import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftBlankLinesProcessor(private val settings: CommonCodeStyleSettings,
                               private val swiftSettings: SwiftCodeStyleSettings) {
  private val helper = SwiftFormatterHelper(settings, swiftSettings)

  /**
   * Code rules are consulted only when the declaration check returns null.
   */
  fun getBlankLines(parent: ASTNode, left: ASTNode, right: ASTNode): Spacing? {

    val blankLinesInDeclarations = getBlankLinesInDeclarations(parent, left, right)
    if (blankLinesInDeclarations != null)
      return createBlankLineSpacing(blankLinesInDeclarations, settings.KEEP_BLANK_LINES_IN_DECLARATIONS)

    val blankLinesInCode = getBlankLinesInCode(parent, left, right)
    if (blankLinesInCode != null)
      return createBlankLineSpacing(blankLinesInCode, settings.KEEP_BLANK_LINES_IN_CODE)

    return null
  }

  private fun getBlankLinesInDeclarations(parent: ASTNode, left: ASTNode, right: ASTNode): Int? {
    // A trailing comment on the right stays on its line, so no blank-line rule applies.
    if (SwiftTreeUtils.isTrailingComment(right))
      return null

    if (SwiftTreeUtils.isTrailingComment(left))
      // Skips the trailing comment and measures from the node before it, giving null if there is
      // no such node.
      return SwiftTreeUtils.getPreviousNonWhitespaceSibling(left)?.let { getBlankLinesInDeclarations(parent, it, right) }

    val leftType = left.elementType
    val rightType = right.elementType
    val parentType = parent.elementType

    // No count is imposed just after an opening brace or just before a closing one.
    if (rightType === SwiftParserTypes.R_CURLY || leftType === SwiftParserTypes.L_CURLY)
      return null

    // For #if, the rules are applied to a sibling two steps further on, giving null if the
    // siblings run out.
    if (rightType == SwiftParserTypes.COND_IF) {
      SwiftTreeUtils.getNextNonWhitespaceOrCommentSibling(right)?.let { SwiftTreeUtils.getNextNonWhitespaceSibling(it) }?.let {
        return getBlankLinesInDeclarations(parent, left, it)
      }
      return null
    }

    // After #endif, spacing is measured from the node before it.
    if (leftType == SwiftParserTypes.COND_END_IF) {
      SwiftTreeUtils.getPreviousNonWhitespaceSibling(left)?.let {
        return getBlankLinesInDeclarations(parent, it, right)
      }
      return null
    }

    // No blank lines after #else and before directive children.
    if (leftType == SwiftParserTypes.COND_ELSE ||
        rightType in SwiftTokenTypes.DIRECTIVE_CHILDREN)
      return 0

    // A directive flag gets 0 unless its parent is itself a directive flag.
    if (leftType in SwiftTokenTypes.DIRECTIVE_FLAGS && parentType !in SwiftTokenTypes.DIRECTIVE_FLAGS)
      return 0

    // Default value -1 for understanding if we already processed this case, [Math.max(-1, x)] will return [x], because
    // all [x] are >= 0
    var l = -1

    val leftIsImport = leftType === SwiftParserTypes.IMPORT_DECLARATION
    val rightIsImport = rightType === SwiftParserTypes.IMPORT_DECLARATION
    if (leftIsImport && rightIsImport)
      // Import to import gives 0, import then other uses the after-imports setting, and other then
      // import uses the before-imports setting.
      l = Math.max(l, 0)
    else if (leftIsImport)
      l = Math.max(l, settings.BLANK_LINES_AFTER_IMPORTS)
    else if (rightIsImport)
      l = Math.max(l, settings.BLANK_LINES_BEFORE_IMPORTS)

    // Class, method and field rules are skipped when the left node is a comment. Each match only
    // raises l, so a class setting of 2 and a method setting of 1 give 2.
    if (leftType !in SwiftTokenTypes.COMMENTS) {
      // When docCommentType returns a type for the right node, that type is matched instead of the
      // node's own type.
      val actualRightType = SwiftTreeUtils.docCommentType(right) ?: rightType
      if (leftType in SwiftTokenTypes.CLASSES || actualRightType in SwiftTokenTypes.CLASSES)
        l = Math.max(l, settings.BLANK_LINES_AROUND_CLASS)

      if (leftType in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE || actualRightType in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE)
        // Protocol members use the interface variants of the method and field settings.
        if (parent.elementType === SwiftParserTypes.PROTOCOL_DECLARATION)
          l = Math.max(l, settings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE)
        else
          l = Math.max(l, settings.BLANK_LINES_AROUND_METHOD)

      if (parentType in SwiftTokenTypes.CLASSES && (leftType === SwiftParserTypes.VARIABLE_DECLARATION || actualRightType === SwiftParserTypes.VARIABLE_DECLARATION)) {
        if (parent.elementType === SwiftParserTypes.PROTOCOL_DECLARATION)
          l = Math.max(l, settings.BLANK_LINES_AROUND_FIELD_IN_INTERFACE)
        else
          l = Math.max(l, settings.BLANK_LINES_AROUND_FIELD)
      }
    }

    // A value of -1 means no declaration rule matched.
    return if (l != -1) l else null
  }

  private fun getBlankLinesInCode(parent: ASTNode, left: ASTNode, right: ASTNode): Int? {
    // Blank line after method declaration
    if (left.elementType === SwiftParserTypes.L_CURLY &&
        right.elementType !== SwiftParserTypes.R_CURLY &&
        parent.elementType === SwiftParserTypes.CODE_BLOCK &&
        parent.treeParent?.elementType in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE &&
        !SwiftTreeUtils.isTrailingComment(right) &&
        !helper.keepBlockInSingleLine(parent))
      // This applies only to the first line of a method-like body whose block is not kept on one
      // line and that does not open with a trailing comment.
      return settings.BLANK_LINES_BEFORE_METHOD_BODY

    return null
  }

  /**
   * The minimum line feeds is lf + 1 because n blank lines need n + 1 line breaks, so lf = 1
   * requires 2 line feeds. Existing breaks and up to keepOption blank lines are kept as the
   * settings allow.
   */
  private fun createBlankLineSpacing(lf: Int, keepOption: Int): Spacing = Spacing.createSpacing(0, 1, lf + 1,
                                                                                                settings.KEEP_LINE_BREAKS, keepOption)
}
