@file:JvmName("SwiftTreeUtils")

package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.formatter.FormatterUtil
import com.intellij.psi.impl.DebugUtil
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import kotlin.jvm.JvmOverloads
import kotlin.math.abs

/**
 * Return the next non-whitespace sibling of this node.
 */
val ASTNode.nextNonWhitespaceSibling: ASTNode?
    get() {
        return FormatterUtil.getNextNonWhitespaceSibling(this)
    }

/**
 * Return the previous non-whitespace sibling of this node.
 */
val ASTNode.previousNonWhitespaceSibling: ASTNode?
    get() {
        return FormatterUtil.getPreviousNonWhitespaceSibling(this)
    }

/**
 * Finds a "nth" non-whitespace or comment sibling of this node.
 * If [count] is 1 that means to get the next non-whitespace or comment sibling of this node.
 * If [count] is -1 then it gets previous one (the same behaviour as `getPreviousNonWhitespaceOrCommentSibling` but more generic).
 */
fun ASTNode.getNextNonWhitespaceOrCommentSibling(count: Int): ASTNode? {
    // A count of 0 returns this node itself, and running off either end of the sibling list yields
    // null.
    var result: ASTNode? = this
    var repeat = abs(count)

    // Each round moves one step and then keeps stepping past whitespace and comments, so count 2
    // lands on the second meaningful sibling.
    while (repeat != 0) {
        do {
            result = if (count > 0) {
                result?.treeNext
            } else {
                result?.treePrev
            }

        } while (result != null && result.isInessential())

        repeat--
    }

    return result
}

/**
 * Finds a "nth" non-whitespace or comment sibling of this node.
 * If [count] is 1 (default) that means to get the previous non-whitespace or comment sibling of this node.
 */
fun ASTNode.getPreviousNonWhitespaceOrCommentSibling(count: Int = 1): ASTNode? {
    return getNextNonWhitespaceOrCommentSibling(-count)
}

val ASTNode.nextNonWhitespaceOrCommentSibling: ASTNode?
    get() = getNextNonWhitespaceOrCommentSibling(1)

val ASTNode.previousNonWhitespaceOrCommentSibling: ASTNode?
    get() = getPreviousNonWhitespaceOrCommentSibling(1)

fun ASTNode.isInessential(): Boolean =
    FormatterUtil.isWhitespaceOrEmpty(this) || SwiftTokenTypes.COMMENTS.contains(elementType)

/**
 * Moves upwards from this node while the node's type is contained in the [types] set.
 * Returns the first node whose type is not in the set, or null if the root is passed.
 */
fun ASTNode.skipParents(types: TokenSet): ASTNode? {
    var current = this
    // If this node's own type is not in the set, the node itself is returned.
    while (types.contains(current.elementType)) {
        current = current.treeParent ?: return null
    }
    return current
}

/**
 * Checks if the given element is an ancestor of the receiver ([context]).
 */
fun ASTNode.isAncestorOf(element: ASTNode): Boolean {
    // This check is reflexive: a node counts as its own ancestor.
    var e = element
    while (e !== this) {
        if (e is PsiFile) return false
        e = e.treeParent ?: return false
    }
    return true
}

/** This node type hierarchy should be the chain exactly, i.e node's parent should have first's value type and ... */
fun ASTNode.isParents(strict: Boolean, vararg types: IElementType): Boolean {
    // Types are matched from the nearest node upward, and an empty type list always matches. With
    // strict set to true, checking starts at the parent instead of this node.
    var curNode: ASTNode? = if (strict) treeParent else this
    for (type in types) {
        val node = curNode
        if (node == null || node.elementType != type) return false
        curNode = node.treeParent
    }
    return true
}

/**
 * Get sequence of parents of the receiver ([context]) node.
 *
 * @param includeSelf include the [context] node in the sequence.
 */
fun ASTNode.parentSequence(includeSelf: Boolean = false): Sequence<ASTNode> {
    val seed = if (includeSelf) this else treeParent
    return generateSequence(seed) { it.treeParent }
}

/**
 * Get parent node until the limit with the specified [type].
 *
 * @param type given parent type
 * @param strict if true - get direct parent Node, if false - get self-Node
 * @param limit upper bound to climb in the tree
 * @return parent Node or null if there is no such parent in the subtree
 */
@JvmOverloads
fun ASTNode.findParentOfType(type: IElementType, strict: Boolean = true, limit: Int = Int.MAX_VALUE): ASTNode? {
    // Level 1 is the first node checked. With strict set to true and a limit of 1, only the direct
    // parent is tested; with strict set to false, only this node is tested.
    var level = 1
    var parent: ASTNode? = if (strict) treeParent else this

    //We start from node with index1 because root is node0
    while (parent != null && level <= limit) {
        if (parent.elementType == type) {
            return parent
        }
        parent = parent.treeParent
        ++level
    }

    return null
}

/**
 * Get children sequence of this node that should be added as formatting blocks.
 */
fun ASTNode.getChildrenToBuildFormattingBlocksFor(): Sequence<ASTNode> {
    return children.filter { shouldBuildFormattingBlockFor(it) }
}

private fun shouldBuildFormattingBlockFor(childNode: ASTNode): Boolean {
    // Order matters here. Whitespace is dropped even when it has text, and a zero-length node is
    // kept only if it is a string token or holds a placeholder error somewhere below it.
    return when {
        // `PsiWhiteSpace` nodes are inessential to formatting process and should be filtered
        childNode is PsiWhiteSpace -> false

        // non-empty node
        childNode.textLength > 0 -> true

        // Placeholder errors are leaf nodes, which are inserted in incomplete string literals.
        // They should be treated as leaves, not recursed onto.
        SwiftTokenTypes.ISTRINGS.contains(childNode.elementType) -> true
        childNode.containsPlaceholderError() -> true

        else -> false
    }
}

private fun ASTNode.containsPlaceholderError(): Boolean {
    val traverser = SyntaxTraverser.astTraverser(this)
    return traverser.any { SwiftTokenTypes.EMPTY_ELEMENTS.contains(it.elementType) }
}

/**
 * Returns a sequence of all child nodes of the given element.
 *
 * @return the sequence of all child nodes.
 */
val ASTNode.children: Sequence<ASTNode>
    get() = generateSequence(firstChildNode) { it.treeNext }

/**
 * Returns a sequence of all child nodes of the given element.
 * Filters by [type].
 *
 * @return the sequence of all child nodes.
 */
fun ASTNode.children(type: IElementType): Sequence<ASTNode> =
    children.filter { it.elementType == type }

/**
 * Returns a sequence of all child nodes of the given element.
 * Filters by one of [types].
 *
 * @return the sequence of all child nodes.
 */
fun ASTNode.children(types: TokenSet): Sequence<ASTNode> =
    children.filter { types.contains(it.elementType) }

/**
 * Returns the last child node of the list containing [types] or `null` if the list contains no such elements.
 */
fun ASTNode.findLastChildByType(types: TokenSet): ASTNode? {
    // The read-access assertion runs only while this debug flag is enabled.
    if (DebugUtil.CHECK_INSIDE_ATOMIC_ACTION_ENABLED) {
        ApplicationManager.getApplication().assertReadAccessAllowed()
    }

    var element: ASTNode? = lastChildNode

    while (element != null) {
        if (types.contains(element.elementType)) {
            return element
        }

        element = element.treePrev
    }

    return null
}

/**
 * It's a comment on the same line after some code.
 */
fun ASTNode.isTrailingComment(): Boolean {
    // A comment that is the first child, or that follows whitespace containing a line break,
    // starts its own line.
    if (treePrev == null || SwiftTokenTypes.WHITESPACES.contains(treePrev.elementType) && treePrev.textContains('\n')) {
        return false
    }

    var node: ASTNode = this

    // Only whitespaces or comments may follow until the line end
    while (node.isInessential()) {
        // Running out of siblings counts as reaching the line end.
        node = node.treeNext ?: return true
        if (node.textContains('\n')) {
            return true
        }
    }

    return false
}

// Checks whether the node right after the opening delimiter contains a newline
// or is a trailing comment
fun ASTNode.isMultilineLiteralStyle(): Boolean {
    // skip `"""` node
    val node = firstChildNode?.treeNext ?: return true

    // An empty literal, with nothing after the opening delimiter, counts as multiline.
    return node.textContains('\n') || node.isTrailingComment()
}

fun ASTNode.isShortFormModifierBlock(): Boolean {
    if (elementType != SwiftParserTypes.MODIFIER_BLOCK) {
        return false
    }

    // This matches a modifier block whose parent is a pattern initializer, inside a variable
    // declaration, inside a protocol declaration.
    if (isParents(true, SwiftParserTypes.PATTERN_INITIALIZER, SwiftParserTypes.VARIABLE_DECLARATION, SwiftParserTypes.PROTOCOL_DECLARATION)) {
        return true
    }

    if (isParents(true, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.PROTOCOL_DECLARATION)) {
        return true
    }

    return false
}

/**
 * Returns true if node is inside a single-line [SwiftParserTypes.STRING], that means to simplify formatting process between quotes.
 */
fun ASTNode.isInsideSingleLineStringInterpolation(): Boolean {
    val stringInterpolation = TreeUtil.findParent(this, SwiftParserTypes.STRING) ?: return false
    // The string counts as single-line only when it opens with a single quote character. String
    // tokens themselves are excluded.
    return stringInterpolation.firstChildNode.text == "\"" && !SwiftTokenTypes.ISTRINGS.contains(elementType)
}

/**
 * Checks that no line break lies between the end of this node and the start of [node].
 */
fun ASTNode.isOnSameLineAs(node: ASTNode): Boolean {
    // Swapping the two nodes makes the result independent of argument order. The walk always goes
    // forward from the earlier node.
    if (startOffset > node.startOffset) return node.isOnSameLineAs(this)
    var currentLeaf = TreeUtil.findLastLeaf(this)
    val endLeaf: LeafElement? = TreeUtil.findFirstLeaf(node)
    // A line break in any leaf along the way returns false, and this includes the first and the
    // end leaf.
    while (currentLeaf != null && !currentLeaf.textContains('\n')) {
        if (currentLeaf === endLeaf) return true
        currentLeaf = TreeUtil.nextLeaf(currentLeaf)
    }
    return false
}

/**
 * Find deep down last child of this node.
 * Used to find something like f in (a.b.c.d.e.f).
 */
fun ASTNode.findDeepestLast(): ASTNode {
    // A leaf returns itself.
    var lastChild = this
    while (true) {
        lastChild = lastChild.lastChildNode ?: break
    }
    return lastChild
}

val ASTNode.lastLeaf: ASTNode?
    get() {
        return TreeUtil.findLastLeaf(this)
    }

fun ASTNode.collectNodes(elementType: IElementType): Sequence<ASTNode> =
    PsiTreeUtil.collectElements(this.psi) { it.elementType == elementType }
        .asSequence()
        .map { it.node }
