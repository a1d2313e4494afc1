/*
 * Computes the Spacing between two adjacent formatting blocks wherever a blank-line style setting
 * applies. getBlankLines tries the declaration rules first; they pick the largest matching setting
 * among imports, class-like types, method-like members and fields. Only if none of those match
 * does it try the code rules, which set the gap after a method body's opening brace. Whichever
 * count is found becomes a spacing with the matching keep-blank-lines option. Around
 * `#if`/`#endif` the declaration rules call themselves again on the member inside the directive,
 * so the same rules apply to the wrapped declarations.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Spacing
import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftBlankLinesProcessor(private val settings: CommonCodeStyleSettings, swiftSettings: SwiftCodeStyleSettings) {
    private val keepInOneLineHelper: SwiftKeepInOneLineHelper =
        SwiftKeepInOneLineHelper(settings, swiftSettings)

    /**
     * Returns null when neither rule set matches, so blank lines are left to other spacing logic;
     * declaration rules win over code rules.
     */
    fun getBlankLines(parent: ASTNode, left: ASTNode?, right: ASTNode): Spacing? {
        val linesInDeclarations = getBlankLinesInDeclarations(parent, left, right)
        if (linesInDeclarations != null) {
            return createBlankLineSpacing(linesInDeclarations, settings.KEEP_BLANK_LINES_IN_DECLARATIONS)
        }
        val linesInCode = getBlankLinesInCode(parent, left, right)
        if (linesInCode != null) {
            return createBlankLineSpacing(linesInCode, settings.KEEP_BLANK_LINES_IN_CODE)
        }
        return null
    }

    /**
     * Null means no declaration rule applies; otherwise the result is the minimum number of blank
     * lines.
     */
    private fun getBlankLinesInDeclarations(parent: ASTNode, left: ASTNode?, right: ASTNode): Int? {
        // A trailing comment stays on its line, so no blank lines are forced before it.
        if (right.isTrailingComment()) {
            return null
        }
        val leftType = left?.elementType
        val rightType = right.elementType
        val parentType = parent.elementType

        // No blank lines are forced right after `{` or right before `}`.
        if (rightType == SwiftParserTypes.R_CURLY || leftType == SwiftParserTypes.L_CURLY) {
            return null
        }

        if (rightType == SwiftParserTypes.COND_IF) {
            // `#if` directive tree looks like this:
            //   #if condExpr ... members ... COND_ELSE ... COND_END_IF
            // So children tokens are inside sibling nodes to the `#if` node itself.
            // That's why if we're formatting spacing for the `#if` node, we need to start
            // from the first child of all `if` members skipping all whitespaces and comments first.

            // The first member will be the next non whitespace and non comment sibling of the COND_IF
            val firstIfMemberNode = right.getNextNonWhitespaceOrCommentSibling(1)
                    ?: return null
            // Spacing is then computed as if this sibling were the right node, so the member
            // wrapped by the directive decides the blank lines.
            val firstIfMember = firstIfMemberNode.nextNonWhitespaceSibling ?: return null

            return getBlankLinesInDeclarations(parent, left, firstIfMember)
        }

        if (leftType == SwiftParserTypes.COND_END_IF) {
            // Symmetric to the `#if` case: the node before `#endif` stands in for the left side.
            val lastIfMember = left?.previousNonWhitespaceSibling ?: return null
            return getBlankLinesInDeclarations(parent, lastIfMember, right)
        }

        if (leftType == SwiftParserTypes.COND_ELSE) {
            return 0
        }

        if (SwiftTokenTypes.DIRECTIVE_CHILDREN.contains(rightType)) {
            return 0
        }

        if (SwiftTokenTypes.DIRECTIVE_CONDITIONS.contains(leftType) &&
                !SwiftTokenTypes.DIRECTIVE_CONDITIONS.contains(parentType)
        ) {
            return 0
        }

        // -1 marks that no rule matched yet; each rule raises it with maxOf, so the largest
        // setting wins. For example, an import followed by a class with BLANK_LINES_AFTER_IMPORTS
        // = 1 and BLANK_LINES_AROUND_CLASS = 2 yields 2.
        var result = -1

        if (leftType == SwiftParserTypes.IMPORT_DECLARATION && rightType == SwiftParserTypes.IMPORT_DECLARATION)
            result = maxOf(result, 0)
        else if (leftType == SwiftParserTypes.IMPORT_DECLARATION)
            result = maxOf(result, settings.BLANK_LINES_AFTER_IMPORTS)
        else if (rightType == SwiftParserTypes.IMPORT_DECLARATION)
            result = maxOf(result, settings.BLANK_LINES_BEFORE_IMPORTS)

        // After a comment only the import rules count, so a comment is not pushed away from the
        // declaration below it by class, method or field settings.
        if (leftType in SwiftTokenTypes.COMMENTS) {
            return if (result != -1) result else null
        }

        // For a doc comment, the node after the comment is classified instead, so a documented
        // declaration gets the same blank lines as an undocumented one.
        val rightAfterDoc = if (CommentUtil.isDocComment(right)) {
            right.let(::skipComments)?.elementType
        } else rightType

        if (leftType in SwiftTokenTypes.CLASSES || rightAfterDoc in SwiftTokenTypes.CLASSES) {
            result = maxOf(result, settings.BLANK_LINES_AROUND_CLASS)
        }

        if (leftType in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE || rightAfterDoc in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE) {
            // Inside a protocol, the interface variant of the method setting is used.
            result = if (parent.elementType == SwiftParserTypes.PROTOCOL_DECLARATION) {
                maxOf(result, settings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE)
            } else {
                maxOf(result, settings.BLANK_LINES_AROUND_METHOD)
            }
        }

        // The field rule applies only when the direct parent is a class-like type, not to local
        // variables.
        if (parentType in SwiftTokenTypes.CLASSES) {
            if (leftType == SwiftParserTypes.VARIABLE_DECLARATION ||
                    rightAfterDoc == SwiftParserTypes.VARIABLE_DECLARATION) {
                result = if (parent.elementType == SwiftParserTypes.PROTOCOL_DECLARATION) {
                    maxOf(result, settings.BLANK_LINES_AROUND_FIELD_IN_INTERFACE)
                } else {
                    maxOf(result, settings.BLANK_LINES_AROUND_FIELD)
                }
            }
        }

        return if (result != -1) result else null
    }

    /**
     * For an EOL comment, jumps to the last node of its run via CommentUtil first, then returns
     * the next non-whitespace sibling; the result is null if nothing follows.
     */
    private fun skipComments(node: ASTNode): ASTNode? {
        val commentBegin = if (node.elementType == SwiftParserTypes.EOL_COMMENT)
            CommentUtil.findLastEolCommentNode(node)
        else node

        return commentBegin.nextNonWhitespaceSibling
    }

    private fun getBlankLinesInCode(parent: ASTNode, left: ASTNode?, right: ASTNode): Int? {
        // Matches the first element after `{` in a code block owned by a method-like declaration,
        // unless the block is empty (right is `}`), right is a trailing comment, or the block is
        // kept on one line.
        if (left?.elementType == SwiftParserTypes.L_CURLY &&
            right.elementType != SwiftParserTypes.R_CURLY &&
            SwiftTokenTypes.CODE_BLOCKS.contains(parent.elementType) &&
            parent.treeParent?.elementType in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE &&
            !right.isTrailingComment() &&
            !keepInOneLineHelper.keepBlockInSingleLine(parent)
        ) {
            return settings.BLANK_LINES_BEFORE_METHOD_BODY
        } else if (left?.elementType == SwiftParserTypes.EOL_COMMENT &&
            left?.isTrailingComment() == true &&
            left?.previousNonWhitespaceSibling?.elementType == SwiftParserTypes.L_CURLY &&
            right.elementType != SwiftParserTypes.R_CURLY &&
            SwiftTokenTypes.CODE_BLOCKS.contains(parent.elementType) &&
            parent.treeParent?.elementType in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE &&
            !keepInOneLineHelper.keepBlockInSingleLine(parent)
        ) {
            // Same rule when a trailing `//` comment follows the `{`: the blank lines go after
            // that comment instead.
            return settings.BLANK_LINES_BEFORE_METHOD_BODY
        }
        return null
    }

    /**
     * N blank lines need N + 1 line feeds, so lf = 1 gives a minimum of 2; keepOption caps how
     * many existing blank lines are kept.
     */
    private fun createBlankLineSpacing(lf: Int, keepOption: Int) =
        Spacing.createSpacing(
            0,
            1,
            lf + 1,
            settings.KEEP_LINE_BREAKS,
            keepOption
        )
}
