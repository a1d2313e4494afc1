@file:JvmName("SwiftTreeUtils")

package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.formatter.FormatterUtil
import com.intellij.psi.impl.DebugUtil
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

fun getNextNonWhitespaceSibling(node: ASTNode): ASTNode? =
        FormatterUtil.getNextNonWhitespaceSibling(node)

fun getPreviousNonWhitespaceSibling(node: ASTNode): ASTNode? =
        FormatterUtil.getPreviousNonWhitespaceSibling(node)

/**
 * For a node and it's following ([count] > 0) or preceding ([count] < 0)
 * siblings, returns the [count]-th one that is type of neither comment
 * nor whitespace (see [isInessential] for details).
 */
fun getNextNonWhitespaceOrCommentSibling(node: ASTNode, count: Int): ASTNode? {
    // A count of 0 returns node itself. Negative counts walk backwards, e.g. -2 returns the second
    // earlier sibling that is neither whitespace nor comment.
    var countLeft = Math.abs(count)
    var sibling: ASTNode? = node
    while (countLeft != 0) {
        // The do-while always steps at least once, so node itself is never returned for a non-zero
        // count, even when it is a comment.
        do sibling = if (count > 0) sibling?.treeNext else sibling?.treePrev
        // Running off the end leaves sibling null, and the remaining iterations keep it null.
        while (sibling != null && isInessential(sibling))
        countLeft--
    }
    return sibling
}

/**
 * Negating count reuses the forward walk in the backward direction.
 */
fun getPreviousNonWhitespaceOrCommentSibling(node: ASTNode, count: Int = 1) =
        getNextNonWhitespaceOrCommentSibling(node, -count)

fun getNextNonWhitespaceOrCommentSibling(node: ASTNode) = getNextNonWhitespaceOrCommentSibling(node, 1)

fun getPreviousNonWhitespaceOrCommentSibling(node: ASTNode) = getPreviousNonWhitespaceOrCommentSibling(node, 1)

/** Checks whether given [node] is whitespace or comment. */
fun isInessential(node: ASTNode) = FormatterUtil.isWhitespaceOrEmpty(node) || node.elementType in SwiftTokenTypes.COMMENTS

/**
 * Matches given [node] and it's parents chain against sequence of [types].
 * If [strict] is specified, skips the first (leaf) element of the tree.
 */
fun isParents(node: ASTNode, strict: Boolean, vararg types: IElementType): Boolean {
    // With strict, the first type is matched against the parent. An empty types list always
    // matches.
    var current = if (strict) node.treeParent else node
    for (type in types) {
        if (current == null || current.elementType != type) return false
        current = current.treeParent
    }
    return true
}

/**
 * Retrieves all direct non-whitespace children of a node.
 */
fun getNonWhitespaceChildren(node: ASTNode): List<ASTNode> {
    val result = mutableListOf<ASTNode>()

    var child: ASTNode? = node.firstChildNode
    while (child != null) {
        // Trimming drops every char up to ' ', so nodes that are empty or hold only control chars
        // are skipped as well. Comments are kept.
        if (!(child is PsiWhiteSpace || child.text.trim { it <= ' ' }.isEmpty())) {
            result.add(child)
        }

        child = child.treeNext
    }

    return result
}

fun findLastChildByType(node: ASTNode, types: TokenSet): ASTNode? {
    // Read access is asserted only when this debug flag is on.
    if (DebugUtil.CHECK_INSIDE_ATOMIC_ACTION_ENABLED) {
        ApplicationManager.getApplication().assertReadAccessAllowed()
    }
    // Walking from the end means the last matching child wins when several match.
    var element = node.lastChildNode
    while (element != null) {
        if (types.contains(element.elementType)) {
            return element
        }

        element = element.treePrev
    }

    return null
}

/** If the node is a comment, returns the type of the next non-whitespace sibling it is bound to. */
fun docCommentType(node: ASTNode) = when {
    // not a comment
    node.elementType !in SwiftTokenTypes.COMMENTS -> null
    // a floating or code-bound comment
    else -> getNextNonWhitespaceSibling(node)?.elementType
}

/**
 * Checks whether [node] is a comment at the end of a line of code or other comment.
 */
fun isTrailingComment(node: ASTNode): Boolean {
    // must be preceded either by non-whitespace or by whitespace not containing newline chars.
    if (node.treePrev == null || (node.treePrev.elementType in SwiftTokenTypes.WHITESPACES && node.treePrev.textContains('\n'))) {
        // A comment at the start of its parent, or after whitespace holding a newline, starts its
        // own line.
        return false
    }

    // if no non-whitespace tokens or comments after,
    // return true, might be on a partially written line
    var sibling: ASTNode = node
    // A node that is not whitespace or comment fails this test at once and yields false.
    while (isInessential(sibling)) {
        // Any following sibling with a newline counts, whether or not it is code.
        sibling = sibling.treeNext ?: return true
        // return true if there is a line break
        if (sibling.textContains('\n')) return true
    }

    return false
}

/**
 * Checks whether given [node] should be laid out in multiline literal style.
 */
fun isMultilineLiteralStyle(node: ASTNode): Boolean {
    // This is the second child, since the first is skipped. Fewer than two children means
    // multiline.
    val firstChild = node.firstChildNode?.treeNext

    return when {
        firstChild == null -> true
        // contains newline so, we should align it on multiple lines
        firstChild.textContains('\n') -> true
        // otherwise only if it is followed by a trailing comment
        else -> isTrailingComment(firstChild)
    }
}

fun isShortFormModifierBlock(node: ASTNode): Boolean {
    if (node.elementType == SwiftParserTypes.MODIFIER_BLOCK) {
        // Because of strict, the chain starts at the parent, e.g. PATTERN_INITIALIZER, then
        // VARIABLE_DECLARATION, then PROTOCOL_DECLARATION.
        return isParents(node, true, SwiftParserTypes.PATTERN_INITIALIZER, SwiftParserTypes.VARIABLE_DECLARATION, SwiftParserTypes.PROTOCOL_DECLARATION) ||
                isParents(node, true, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.PROTOCOL_DECLARATION)
    } else return false
}

/** Checks whether given [node] is placed inside string interpolation. */
fun isInsideStringInterpolation(node: ASTNode) =
        node.elementType == SwiftParserTypes.STRING_INTERPOLATION || TreeUtil.findParent(node, SwiftParserTypes.STRING_INTERPOLATION) != null
