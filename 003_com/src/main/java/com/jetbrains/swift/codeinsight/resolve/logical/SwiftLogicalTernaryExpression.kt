/*
 * Models a Swift conditional expression `a ? b : c` as a node of the logical expression tree, made
 * of three sub-expressions and the raw PSI children that sit between them. The constructor makes
 * this node the parent of each sub-expression. Offsets, length and edge leaves are then derived
 * from the sub-expressions and the two child lists, walked in source order. Type inference is
 * delegated to the resolve context's recursive generic inference through
 * SwiftLogicalTernaryExpressionGenericValue, and recursiveDescription renders an indented debug
 * tree.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import org.jetbrains.annotations.NonNls

/**
 * children1 holds the PSI elements between left and middle, and children2 those between middle and
 * right; either list may contain the operators themselves. right is null when the source has no
 * else branch.
 */
class SwiftLogicalTernaryExpression(
    val children1: List<PsiElement>,
    private val operator1: PsiElement,
    val children2: List<PsiElement>,
    private val operator2: PsiElement?, // :
    val left: SwiftLogicalExpression, // a ?
    val middle: SwiftLogicalExpression,// b
    val right: SwiftLogicalExpression? // : c
) : SwiftLogicalExpression() {

    /**
     * Parent links let each sub-expression walk up to this ternary node.
     */
    init {
        left.parent = this
        middle.parent = this
        right?.parent = this
    }

    /**
     * Requires operator1 to be a direct child of a SwiftComplexOperatorExpression; otherwise
     * construction fails with a ClassCastException.
     */
    override val containingPsiElement: SwiftComplexOperatorExpression = operator1.parent as SwiftComplexOperatorExpression

    override val precedence: SwiftOperatorPrecedence
        get() = SwiftOperatorUtils.getTernaryPrecedence(SwiftContext.of(operator1))

    /**
     * Holds only the elements this node owns directly; deepChildSequence below also interleaves
     * the sub-expressions' elements in source order.
     */
    override val childSequence: Sequence<PsiElement> get() = children1.asSequence() + children2.asSequence()

    override val deepChildSequence: Sequence<PsiElement> get() =
        left.deepChildSequence +
        children1.asSequence() +
        middle.deepChildSequence +
        children2.asSequence() +
        (right?.deepChildSequence ?: emptySequence())

    override val leftMostLeaf: PsiElement
        get() = left.leftMostLeaf

    override val rightMostLeaf: PsiElement
        get() = right?.rightMostLeaf ?: children2.lastOrNull() ?: middle.rightMostLeaf

    override val startOffsetInParent: Int
        get() = left.startOffsetInParent

    override val textOffset: Int
        get() = left.textOffset

    /**
     * Adds up the parts in source order, so for `x?1:2` with one-character parts this gives
     * 1+1+1+1+1 = 5.
     */
    override val textLength: Int
        get() = left.textLength + children1.sumBy { it.textLength } +
                middle.textLength + children2.sumBy { it.textLength } +
                (right?.textLength ?: 0)

    override fun inferType(): SwiftType {
        // Inference is only attempted for the `?` and `:` operator pair, with the second operator
        // allowed to be absent; any other shape yields UNKNOWN.
        if (operator1.text == "?" && (operator2 == null || operator2.text == ":")) {
            // With no else branch there is nothing to unify, so the then type is used as is.
            val right = this.right ?: return middle.type
            // When the then branch is an error leaf, as in `a ? : c`, generic inference is skipped
            // and the else type is returned.
            if (middle !is SwiftLogicalExpressionLeaf || middle.expression !is PsiErrorElement) {
                // The solver result is cast back to SwiftType; a null result becomes UNKNOWN.
                val type = symbolsManager.resolveContext.tryRecursiveGenericInference(
                    this,
                    SwiftLogicalTernaryExpressionGenericValue(this),
                    CacheKind.Type,
                    project
                ) as SwiftType?
                return type ?: SwiftType.UNKNOWN
            }
            return right.type
        }
        return SwiftType.UNKNOWN
    }

    override fun isMetaTypeReference(): Boolean = false

    override fun accept(visitor: SwiftLogicalExpressionVisitor) {
        visitor.visitTernaryExpression(this)
    }

    @NonNls
    override fun recursiveDescription(indentLevel: Int): String {
        val sb = StringBuilder()
        val indent = " ".repeat(indentLevel)
        val bullet = "• "
        sb.append("Ternary:\n")
        sb.append(indent).append(bullet).append(left.recursiveDescription(indentLevel + 2)).append("\n")
        // Operators print their text, error elements print `<error>`, whitespace prints its
        // toString, and anything else prints its toString followed by its text.
        children1.forEach { child ->
            sb.append(indent).append(bullet)
            when {
                (child == operator1 || child == operator2) -> {
                    sb.append("Operator: ")
                    sb.append(child.text)
                }
                (child is PsiErrorElement) -> {
                    sb.append("<error>")
                }
                (child is PsiWhiteSpace) -> {
                    sb.append(child.toString())
                }
                else -> {
                    sb.append(child.toString()).append(": ").append(child.text)
                }
            }
            sb.append("\n")
        }
        sb.append(indent).append(bullet).append(middle.recursiveDescription(indentLevel + 2)).append("\n")
        // Same formatting as the children1 loop, applied to the elements between middle and right.
        children2.forEach { child ->
            sb.append(indent).append(bullet)
            when {
                (child == operator1 || child == operator2) -> {
                    sb.append("Operator: ")
                    sb.append(child.text)
                }
                (child is PsiErrorElement) -> {
                    sb.append("<error>")
                }
                (child is PsiWhiteSpace) -> {
                    sb.append(child.toString())
                }
                else -> {
                    sb.append(child.toString()).append(": ").append(child.text)
                }
            }
            sb.append("\n")
        }
        sb.append(indent).append(bullet)
        if (right != null) sb.append(right.recursiveDescription(indentLevel + 2))
        else sb.append("<empty>")
        return sb.toString()
    }

    /**
     * operator1 and operator2 are not compared directly; hashCode below uses the same fields, so
     * equal nodes hash equally.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SwiftLogicalTernaryExpression

        if (children1 != other.children1) return false
        if (children2 != other.children2) return false
        if (left != other.left) return false
        if (middle != other.middle) return false
        if (right != other.right) return false
        if (containingPsiElement != other.containingPsiElement) return false

        return true
    }

    override fun hashCode(): Int {
        var result = children1.hashCode()
        result = 31 * result + children2.hashCode()
        result = 31 * result + left.hashCode()
        result = 31 * result + middle.hashCode()
        result = 31 * result + (right?.hashCode() ?: 0)
        result = 31 * result + containingPsiElement.hashCode()
        return result
    }
}
