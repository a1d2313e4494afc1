/*
 * Models an `x is T` check as a logical left operand followed by raw PSI children: the operator,
 * any whitespace or error elements, and the checked type element last. On construction it becomes
 * the parent of its left operand, so upward navigation through the logical tree can reach it.
 * Position and length come from the left operand plus the summed lengths of the children, and the
 * inferred type is always Bool. A debug description prints the operand tree and each child on its
 * own indented line.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftIsOperator
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence

import org.jetbrains.annotations.NonNls

/**
 * Logical `is` type check: the [left] expression followed by the `is` operator and the checked type,
 * the type element being the last of [children].
 */
class SwiftLogicalIsExpression(
    val children: List<PsiElement>,
    val operator: SwiftIsOperator,
    val left: SwiftLogicalExpression): SwiftLogicalExpression() {

    init {
        // Links the operand back to this node; parent lookups on the operand depend on it.
        left.parent = this
    }

    /**
     * The children must be non-empty and end with a type element, otherwise construction throws.
     */
    val typeElement: SwiftTypeElement = children.last() as SwiftTypeElement

    override val precedence: SwiftOperatorPrecedence = SwiftOperatorUtils.getIsPrecedence(SwiftContext.of(operator))

    /**
     * The operator must sit directly inside a complex operator expression, otherwise construction
     * throws a cast error.
     */
    override val containingPsiElement: SwiftComplexOperatorExpression = operator.parent as SwiftComplexOperatorExpression

    override val childSequence get() = children.asSequence()

    override val deepChildSequence: Sequence<PsiElement> get() {
        // The left operand's elements come first, then this node's children, keeping source order.
        return left.deepChildSequence + childSequence
    }

    override val leftMostLeaf get() = left.leftMostLeaf

    override val rightMostLeaf get() = children.last()

    /**
     * The expression starts where its left operand starts, so both offsets come from the left
     * operand.
     */
    override val startOffsetInParent get() = left.startOffsetInParent

    override val textOffset get() = left.textOffset

    /**
     * Assumes the children cover all text after the operand, whitespace included. For `x is Int`
     * the children are " ", "is", " ", "Int", giving 1 + 1 + 2 + 1 + 3 = 8.
     */
    override val textLength get() = left.textLength + children.sumBy { it.textLength }

    /**
     * The result is Bool whatever the operand and checked type are.
     */
    override fun inferType(): SwiftType = SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftBool,
            SwiftContext.of(operator))

    override fun isMetaTypeReference() = false

    override fun accept(visitor: SwiftLogicalExpressionVisitor) {
        visitor.visitIsExpression(this)
    }

    @NonNls
    override fun recursiveDescription(indentLevel: Int): String {
        val builder = StringBuilder()
        val indent = " ".repeat(indentLevel)

        val bullet = "• "
        builder.append("is:\n")
        builder.append(indent)
        builder.append(bullet)
        builder.append(left.recursiveDescription(indentLevel + 2))
        builder.append("\n")
        children.forEach {
            builder.append(indent)
            builder.append(bullet)
            when {
                // The operator is matched first so that it gets its own label.
                it == operator -> {
                    builder.append("Operator: ")
                    builder.append((it as SwiftIsOperator).text)
                }
                it is PsiErrorElement -> builder.append("<error>")
                it is PsiWhiteSpace -> builder.append(it.toString())
                it is SwiftTypeElement -> {
                    builder.append("Type: ")
                    builder.append(it.text)
                }
                else -> {
                    builder.append(it.toString())
                    builder.append(": ")
                    builder.append(it.text)
                }
            }
            // Lines are separated, with no trailing newline after the last child.
            if (it != children.last()) {
                builder.append("\n")
            }
        }

        return builder.toString()
    }

    /**
     * Compares children, operand, type element and containing element; hashCode combines the same
     * four fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SwiftLogicalIsExpression

        if (children != other.children) return false
        if (left != other.left) return false
        if (typeElement != other.typeElement) return false
        if (containingPsiElement != other.containingPsiElement) return false

        return true
    }

    override fun hashCode(): Int {
        var result = children.hashCode()
        result = 31 * result + left.hashCode()
        result = 31 * result + typeElement.hashCode()
        result = 31 * result + containingPsiElement.hashCode()
        return result
    }
}
