/*
 * Models a precedence-resolved tree of operands and operators laid over the flat children of one
 * SwiftComplexOperatorExpression, so each node covers a contiguous run of those children from
 * leftMostLeaf to rightMostLeaf. Nodes link upward through parent, and root, isValid and
 * commonParent walk that chain. Each node's type is read through SwiftSymbolsManager, which is
 * handed inferType to compute it. Replacing a node rewrites the whole PSI element at the root,
 * nests a new element, or splices the new leaves into the flat child list and re-resolves the tree
 * to return the node now covering them.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.siblings
import com.intellij.util.asSafely
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftOperatorAssociativity
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import org.jetbrains.annotations.NonNls

@Suppress("IntroduceWhenSubject")
abstract class SwiftLogicalExpression {

    /**
     * Null only for the root; it is set from inside the module when the tree is built, and every
     * upward walk below reads it.
     */
    var parent: SwiftLogicalExpression? = null
        internal set

    /**
     * Follows parent links to the top, giving the node itself when it has no parent.
     */
    val root: SwiftLogicalExpression
        get() = generateSequence(this) { it.parent }.last()

    /**
     * A null precedence on either side makes needsParenthesesWhenReplacing answer false.
     */
    abstract val precedence: SwiftOperatorPrecedence?
    abstract val containingPsiElement: SwiftComplexOperatorExpression

    val project: Project get() = containingPsiElement.project
    val context: SwiftContext get() = SwiftContext.of(containingPsiElement)

    /**
     * Direct children of this node; findParentLogicalExpression matches an element against these
     * before descending further.
     */
    abstract val childSequence: Sequence<PsiElement>
    // All child leaves (e.g. name expressions)
    abstract val deepChildSequence: Sequence<PsiElement>

    /**
     * Bounds of the run of children this node covers in containingPsiElement; replacing and
     * copying always act on the range between them.
     */
    abstract val leftMostLeaf: PsiElement
    abstract val rightMostLeaf: PsiElement

    /**
     * text slices the container's own text starting at this offset, while textRange is built from
     * textOffset instead.
     */
    abstract val startOffsetInParent: Int
    abstract val textOffset: Int
    abstract val textLength: Int
    val textRange: TextRange get() = textOffset.let { TextRange(it, it + textLength) }

    val text get() = containingPsiElement.text.substring(startOffsetInParent, startOffsetInParent + textLength)

    /**
     * Holds only while the PSI is alive and this node's root is still the tree
     * containingPsiElement resolves to, so nodes from an earlier resolution fail.
     */
    fun isValid(): Boolean {
        return containingPsiElement.isValid && root == containingPsiElement.resolveLogicalExpression()
    }

    protected val symbolsManager get() = SwiftSymbolsManager.getInstance(project)

    /**
     * Subclasses implement inferType, and callers read type, which goes through symbolsManager
     * with inferType as the computation.
     */
    val type: SwiftType get() = symbolsManager.getType(this) { dom -> dom.inferType() }

    protected abstract fun inferType(): SwiftType

    abstract fun isMetaTypeReference(): Boolean

    abstract fun accept(visitor: SwiftLogicalExpressionVisitor)

    /**
     * Pre-order search: the first leaf whose expression is the element, or the first compound node
     * whose direct children contain it, wins. Once a result is found, compound nodes stop
     * descending.
     */
    open fun findParentLogicalExpression(element: PsiElement): SwiftLogicalExpression? {
        var result: SwiftLogicalExpression? = null
        accept(object : SwiftRecursiveLogicalExpressionVisitor() {
            override fun visitLeaf(leaf: SwiftLogicalExpressionLeaf) {
                if (result == null && leaf.expression == element) {
                    result = leaf
                }
            }

            override fun visitAsExpression(expression: SwiftLogicalAsExpression) { if (!checkLogicalExpression(expression)) super.visitAsExpression(expression) }
            override fun visitIsExpression(expression: SwiftLogicalIsExpression) { if (!checkLogicalExpression(expression)) super.visitIsExpression(expression) }
            override fun visitBinaryExpression(expression: SwiftLogicalBinaryExpression) { if (!checkLogicalExpression(expression)) super.visitBinaryExpression(expression) }
            override fun visitTernaryExpression(expression: SwiftLogicalTernaryExpression) { if (!checkLogicalExpression(expression)) super.visitTernaryExpression(expression) }

            // Returning true tells the calling visit method to skip recursion into this node's
            // children.
            private fun checkLogicalExpression(expression: SwiftLogicalExpression): Boolean {
                if (result == null && expression.childSequence.contains(element)) {
                    result = expression
                }
                return result != null
            }
        })
        return result
    }

    /**
     * At the root the whole PSI element is replaced. Otherwise an operator expression or wrapper
     * is turned into its logical tree, and any other expression replaces this node's range as one
     * element.
     */
    fun replaceWithExpression(newExpression: SwiftExpression): SwiftExpression {
        if (parent == null) return containingPsiElement.replaceWithExpression(newExpression)

        return when (newExpression) {
            is SwiftLogicalExpressionVirtualPsiElement -> replaceWithLogicalExpression(newExpression.logicalExpression)
            is SwiftComplexOperatorExpression -> replaceWithLogicalExpression(newExpression.resolveLogicalExpression())
            else -> replaceWithNodes(newExpression) as SwiftExpression
        }
    }

    private fun replaceWithLogicalExpression(newLogicalExpression: SwiftLogicalExpression): SwiftExpression {
        return when {
            newLogicalExpression.needsParenthesesWhenReplacing(this) -> {
                val parenthesizedExpression = SwiftPsiElementFactory.getInstance(project).createParenthesizedExpression(newLogicalExpression.toPsi())
                replaceWithNodes(parenthesizedExpression) as SwiftExpression
            }
            // The middle of a ternary sits between ? and :, so the new expression goes in as one
            // nested PSI element instead of having its leaves spliced.
            parent.asSafely<SwiftLogicalTernaryExpression>()?.middle == this -> {
                replaceWithNodes(newLogicalExpression.toPsi()) as SwiftExpression
            }
            else -> {
                // Splicing path: the new leaves join the container's flat child list. If
                // deepChildSequence yields 3 elements, dropping 2 siblings from the first spliced
                // one reaches the last, since siblings() starts with the element itself.
                val range = newLogicalExpression.deepChildSequence.count()
                val newFirstChild = replaceWithNodes(newLogicalExpression.leftMostLeaf, newLogicalExpression.rightMostLeaf)
                val newLastChild = newFirstChild.siblings().drop(range - 1).first()
                // The container is re-resolved because the old tree no longer matches its
                // children. The common parent of the nodes holding the first and last spliced
                // children is the new subtree.
                val newExpression = (newFirstChild.parent as SwiftComplexOperatorExpression).resolveLogicalExpression()

                val newFirst = newExpression.findParentLogicalExpression(newFirstChild)!!
                val newLast = newExpression.findParentLogicalExpression(newLastChild)!!
                val commonParent = newFirst.commonParent(newLast)!!
                commonParent.asVirtualPsi()
            }
        }
    }

    /**
     * Replaces the run leftMostLeaf..rightMostLeaf with first..last. A single element replaces the
     * left leaf, then the rest of the old run after it is deleted. A range is inserted after the
     * right leaf, and deletion runs from left to the sibling before the returned element, which is
     * right when that element is the first inserted.
     */
    private fun replaceWithNodes(first: PsiElement, last: PsiElement = first): PsiElement {
        val left = leftMostLeaf
        val right = rightMostLeaf
        return if (first === last) {
            left.replace(first).also {
                if (left !== right) {
                    containingPsiElement.deleteChildRange(it.nextSibling, right)
                }
            }
        } else {
            containingPsiElement.addRangeAfter(first, last, right).also { lastReplaced ->
                containingPsiElement.deleteChildRange(left, lastReplaced.prevSibling)
            }
        }
    }

    /**
     * Called on the incoming expression, with toReplace the node whose slot it takes. Example:
     * replacing the right operand of left-associative a - b with c - d gives SAME, right side and
     * associativity not right, so true and a - (c - d). Replacing the left operand gives false and
     * c - d - b.
     */
    fun needsParenthesesWhenReplacing(toReplace: SwiftLogicalExpression): Boolean {
        val parent = toReplace.parent ?: return false
        if (parent is SwiftLogicalTernaryExpression && toReplace == parent.middle) return false
        val parentPrecedence = parent.precedence ?: return false
        val precedence = precedence ?: return false

        return when (precedence.compareWith(parentPrecedence)) {
            SwiftOperatorPrecedence.Order.LOWER, SwiftOperatorPrecedence.Order.NONE, SwiftOperatorPrecedence.Order.INCONSISTENT -> true
            SwiftOperatorPrecedence.Order.HIGHER -> false
            SwiftOperatorPrecedence.Order.SAME -> when (parent) {
                is SwiftLogicalAsExpression -> toReplace == parent.left && precedence.associativity != SwiftOperatorAssociativity.left
                is SwiftLogicalIsExpression -> toReplace == parent.left && precedence.associativity != SwiftOperatorAssociativity.left
                is SwiftLogicalBinaryExpression -> toReplace == parent.right && precedence.associativity != SwiftOperatorAssociativity.right || toReplace == parent.left && precedence.associativity != SwiftOperatorAssociativity.left
                is SwiftLogicalTernaryExpression -> toReplace == parent.right && precedence.associativity != SwiftOperatorAssociativity.right || toReplace == parent.left && precedence.associativity != SwiftOperatorAssociativity.left
                else -> {
                    // Any other parent kind is logged and treated as needing no parentheses.
                    OCLog.LOG.error("Unknown logical expression type ${parent.javaClass}")
                    false
                }
            }
        }
    }

    /**
     * Aligns both ancestor chains to the same depth, then walks them in step until they hold the
     * same node. Example: chains of length 3 and 1 drop 2 from the first. Null when the nodes
     * share no ancestor.
     */
    fun commonParent(other: SwiftLogicalExpression): SwiftLogicalExpression? {
        if (this === other) return this

        val parentCount = parentSequence().count()
        val otherCount = other.parentSequence().count()

        val parents1 = parentSequence().drop(if (parentCount > otherCount) (parentCount - otherCount) else 0)
        val parents2 = other.parentSequence().drop(if (otherCount > parentCount) (otherCount - parentCount) else 0)

        return parents1.zip(parents2).dropWhile { it.first !== it.second }.firstOrNull()?.first
    }

    /**
     * Starts with this node itself, so commonParent can return one of the two nodes.
     */
    fun parentSequence(): Sequence<SwiftLogicalExpression> {
        return generateSequence(this) { it.parent }
    }

    /**
     * The root is represented by the real PSI element. Inner nodes have none, so they get a
     * wrapper that replaceWithExpression recognises.
     */
    open fun asVirtualPsi(): SwiftExpression {
        if (parent == null) return containingPsiElement
        return SwiftLogicalExpressionVirtualPsiElement(this) as SwiftExpression
    }

    /**
     * Builds a new operator expression from this node's leaf range. copyPsi instead starts from an
     * empty one, optionally given a context, and copies the range into it.
     */
    open fun toPsi(): SwiftExpression {
        return SwiftPsiElementFactory.getInstance(project).createComplexOperatorExpression(leftMostLeaf, rightMostLeaf) as SwiftExpression
    }

    open fun copyPsi(context: PsiElement? = null): SwiftExpression {
        return with(SwiftPsiElementFactory.getInstance(project).createComplexOperatorExpression(context)) {
            SwiftPsiUtil.addCopiedRange(this, leftMostLeaf, rightMostLeaf)
            this
        } as SwiftExpression
    }

    @NonNls
    abstract fun recursiveDescription(indentLevel: Int = 0): String

    /**
     * Gives the covered source slice, while recursiveDescription serves for a structured dump.
     */
    override fun toString(): String = text
}
