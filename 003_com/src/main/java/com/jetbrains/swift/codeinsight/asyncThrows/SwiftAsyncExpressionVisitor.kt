/*
 * Walks a Swift PSI subtree and passes every async expression it finds to the abstract visit
 * callbacks, which subclasses implement. The private recursive visitor handles each supported
 * expression kind and checks that kind's isAsync extension. It does not descend into nested
 * control flow owners such as closures or functions. Because each override calls super first,
 * async subexpressions are reported before the expression that encloses them.
 */
package com.jetbrains.swift.codeinsight.asyncThrows

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftRecursiveLogicalExpressionAndPsiVisitor
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftInterpolationExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression

abstract class SwiftAsyncExpressionVisitor {
    private val visitor = object : SwiftRecursiveLogicalExpressionAndPsiVisitor() {
        override fun visitElement(element: PsiElement) {
            // Prunes nested closures and functions here. The root never reaches this check,
            // because process handles the root separately.
            if (!shouldSkip(element)) super.visitElement(element)
        }

        override fun visitCallExpression(o: SwiftCallExpression) {
            // Recursing before the check means an async argument inside an async call is reported
            // first, and the call is reported after it.
            super.visitCallExpression(o)
            if (o.isAsync) visit(o)
        }

        override fun visitSubscriptExpression(o: SwiftSubscriptExpression) {
            super.visitSubscriptExpression(o)
            if (o.isAsync) visit(o)
        }

        override fun visitReferenceExpression(o: SwiftReferenceExpression) {
            super.visitReferenceExpression(o)
            if (o.isAsync) visit(o)
        }

        override fun visitUnaryOperatorExpression(o: SwiftUnaryOperatorExpression) {
            super.visitUnaryOperatorExpression(o)
            if (o.isAsync) visit(o)
        }

        override fun visitBinaryExpression(expression: SwiftLogicalBinaryExpression) {
            super.visitBinaryExpression(expression)
            // Logical binary expressions are reported through their own visit overload rather than
            // the SwiftExpression one.
            if (expression.isAsync) visit(expression)
        }

        override fun visitInterpolationExpression(o: SwiftInterpolationExpression) {
            super.visitInterpolationExpression(o)
            if (o.isAsync) visit(o)
        }
    }

    protected abstract fun visit(asyncExpression: SwiftExpression)
    protected abstract fun visit(asyncExpression: SwiftLogicalBinaryExpression)

    fun process(element: PsiElement) {
        // When the root is itself a control flow owner, such as the function being checked, its
        // body is walked. Otherwise visitElement would prune the whole tree at the root.
        if (shouldSkip(element)) element.acceptChildren(visitor) else element.accept(visitor)
    }

    // Nested control flow owners (closures, functions) have their own async context
    private fun shouldSkip(element: PsiElement) = element is SwiftControlFlowOwner
}
