/*
 * Wraps a single operand expression as a leaf of a logical-expression tree. Every structural query
 * answers with that one expression: child sequences, leftmost and rightmost leaf, offsets and text
 * length. Precedence is always null. asVirtualPsi and toPsi return the expression itself, while
 * copyPsi returns a copy. Equality and hashing pair the expression with its containing complex
 * operator expression.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import org.jetbrains.annotations.NonNls

class SwiftLogicalExpressionLeaf(val expression: SwiftExpression) : SwiftLogicalExpression() {

    /**
     * Evaluated once at construction. The wrapped expression's parent must be a
     * SwiftComplexOperatorExpression; otherwise the cast throws ClassCastException.
     */
    override val containingPsiElement: SwiftComplexOperatorExpression = expression.parent as SwiftComplexOperatorExpression

    /**
     * A null type from the expression is reported as SwiftType.UNKNOWN rather than null.
     */
    override fun inferType(): SwiftType = expression.type ?: SwiftType.UNKNOWN

    override val precedence: SwiftOperatorPrecedence?
        get() = null

    override val childSequence: Sequence<PsiElement>
        get() = sequenceOf(expression)

    override val deepChildSequence: Sequence<PsiElement>
        get() = sequenceOf(expression)

    override val leftMostLeaf: PsiElement
        get() = expression

    override val rightMostLeaf: PsiElement
        get() = expression

    override val startOffsetInParent: Int
        get() = expression.startOffsetInParent

    override val textOffset: Int
        get() = expression.textOffset

    override val textLength: Int
        get() = expression.textLength

    override fun isMetaTypeReference() = expression.isMetaTypeReference()

    override fun asVirtualPsi(): SwiftExpression = expression

    override fun toPsi(): SwiftExpression = expression

    /**
     * The context argument is not used; the result is a PSI copy of the expression.
     */
    override fun copyPsi(context: PsiElement?): SwiftExpression = expression.copy() as SwiftExpression

    override fun accept(visitor: SwiftLogicalExpressionVisitor) { visitor.visitLeaf(this) }

    /**
     * Only the wrapped expression itself matches, not its descendants, and the result is this
     * leaf.
     */
    override fun findParentLogicalExpression(element: PsiElement): SwiftLogicalExpression? = if (element == expression) this else null

    @NonNls
    override fun recursiveDescription(indentLevel: Int): String {
        return buildString {
            append("Expression: ")
            // Error elements print as "<error>" instead of their source text.
            if (expression is PsiErrorElement) append("<error>") else append(expression.text)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SwiftLogicalExpressionLeaf

        // Two leaves are equal only when both the wrapped expression and its containing operator
        // expression are equal.
        if (expression != other.expression) return false
        if (containingPsiElement != other.containingPsiElement) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares, so equal leaves hash alike.
        var result = expression.hashCode()
        result = 31 * result + containingPsiElement.hashCode()
        return result
    }
}
