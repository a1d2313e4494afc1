/*
 * Presents a nested logical expression as a read-only PSI expression by passing text, offsets,
 * validity, type and leaf lookups on to the wrapped expression or to the real PSI element that
 * contains it. Parent navigation climbs the logical tree, wrapping each non-root parent and
 * handing back the real containing element where the tree's root stands. Edits pass only through
 * expression replacement, or statement replacement when the wrapped expression is a statement
 * root. Two wrappers are equal when they hold equal logical expressions, so a fresh wrapper can
 * stand in for an earlier one.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.types.SwiftType

/**
 * A facade that presents a [SwiftLogicalExpression] as a standard PSI element.
 *
 * **IMPORTANT**: This will throw [UnsupportedOperationException] for some operations.  Use with sparse
 * caution.  It is intended _only_ to make available a PSI-like interface when interfacing with existing APIs
 * that do not know how to deal with abstracted logical expressions.
 */
internal class SwiftLogicalExpressionVirtualPsiElement(val logicalExpression: SwiftLogicalExpression): FakePsiElement(), SwiftExpression {
    init {
        // Only expressions that have a logical parent may be wrapped; the check runs only when JVM
        // assertions are enabled.
        assert(logicalExpression.parent != null)
    }

    /**
     * A parent that is itself the root (no parent of its own) is represented by the containing PSI
     * element, not a wrapper; with no parent at all, the container's own parent is used.
     */
    override fun getParent(): PsiElement {
        return logicalExpression.parent
                ?.let { parent -> if (parent.parent == null) logicalExpression.containingPsiElement else SwiftLogicalExpressionVirtualPsiElement(parent) }
                ?: logicalExpression.containingPsiElement.parent
    }

    override fun getContainingFile(): PsiFile? = logicalExpression.containingPsiElement.containingFile

    override fun isValid() = logicalExpression.isValid()

    override fun getTextOffset() = logicalExpression.textOffset

    override fun getTextRange() = logicalExpression.textRange

    override fun getTextLength() = logicalExpression.textLength

    override fun getText() = logicalExpression.text

    /**
     * The offset is relative to this element, so it is shifted by this element's distance from the
     * container. With the container at 100, this element at 108 and offset 2, the lookup is
     * container offset 10.
     */
    override fun findElementAt(offset: Int): PsiElement? {
        val expr = logicalExpression.containingPsiElement
        return expr.findElementAt(offset + textOffset - expr.textOffset)
    }

    /**
     * Children are the outermost leaf PSI elements of the logical tree rather than direct PSI
     * children.
     */
    override fun getFirstChild() = logicalExpression.leftMostLeaf

    override fun getLastChild() = logicalExpression.rightMostLeaf

    override fun isMutable() = false

    override fun getType(): SwiftType = logicalExpression.type

    override fun isMetaTypeReference() = logicalExpression.isMetaTypeReference()

    override fun resolveAsChildLogicalExpression() = logicalExpression

    /**
     * Only expressions can replace this element; anything else throws.
     */
    override fun replace(newElement: PsiElement): PsiElement {
        return when (newElement) {
            is SwiftExpression -> replaceWithExpression(newElement)
            else -> throw UnsupportedOperationException("Cannot replace ${logicalExpression.text} with non-expression $newElement")
        }
    }

    override fun replaceWithExpression(replacement: SwiftExpression): SwiftExpression = logicalExpression.replaceWithExpression(replacement)

    /**
     * True only for the root of a logical tree whose containing element is itself a statement.
     */
    override fun isStatement(): Boolean {
        return logicalExpression.parent == null && logicalExpression.containingPsiElement.isStatement()
    }

    /**
     * Statement replacement acts on the whole containing element, since it can only succeed at the
     * root.
     */
    override fun <S : SwiftStatement> replaceWithStatement(newStatement: S, reformat: Boolean): S
            = if (isStatement()) logicalExpression.containingPsiElement.replaceWithStatement(newStatement, reformat) else throw UnsupportedOperationException("Cannot replace non-statement with a statement: $this")

    /**
     * Equality and the hash code both depend only on the wrapped logical expression, so the two
     * stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (this.javaClass != other?.javaClass) return false

        if (logicalExpression != (other as? SwiftLogicalExpressionVirtualPsiElement)?.logicalExpression) return false

        return true
    }

    override fun hashCode(): Int {
        return logicalExpression.hashCode()
    }
}
