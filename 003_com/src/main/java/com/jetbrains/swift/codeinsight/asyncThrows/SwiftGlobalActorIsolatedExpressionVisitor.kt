/*
 * Walks a PSI subtree and reports each call, subscript, reference, unary operator, logical binary
 * and interpolation expression for which inferInvokedGlobalActor returns a non-null actor symbol.
 * That symbol goes to the subclass through one of the two abstract visit overloads. Callers start
 * the walk with process on a root element. The inner recursive visitor does the traversal and the
 * abstract callbacks receive the matches. SwiftControlFlowOwner elements act as boundaries: a root
 * of that kind is entered, but nested ones that reach visitElement are not descended.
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
import com.jetbrains.swift.symbols.SwiftActorSymbol

abstract class SwiftGlobalActorIsolatedExpressionVisitor {
    private val visitor = object : SwiftRecursiveLogicalExpressionAndPsiVisitor() {
        override fun visitElement(element: PsiElement) {
            // Descent stops at any SwiftControlFlowOwner that reaches this method, so expressions
            // inside it produce no callbacks.
            if (!shouldSkip(element))
                super.visitElement(element)
        }

        override fun visitCallExpression(o: SwiftCallExpression) {
            // The super call runs before the check, so any descent it performs reports inner
            // expressions before this enclosing call.
            super.visitCallExpression(o)
            o.inferInvokedGlobalActor()?.let {
                visit(o, it)
            }
        }

        override fun visitSubscriptExpression(o: SwiftSubscriptExpression) {
            super.visitSubscriptExpression(o)
            o.inferInvokedGlobalActor()?.let {
                visit(o, it)
            }
        }

        override fun visitReferenceExpression(o: SwiftReferenceExpression) {
            super.visitReferenceExpression(o)
            o.inferInvokedGlobalActor()?.let {
                visit(o, it)
            }
        }

        override fun visitUnaryOperatorExpression(o: SwiftUnaryOperatorExpression) {
            super.visitUnaryOperatorExpression(o)
            o.inferInvokedGlobalActor()?.let {
                visit(o, it)
            }
        }

        override fun visitBinaryExpression(expression: SwiftLogicalBinaryExpression) {
            // Logical binary expressions go to the second visit overload, not the SwiftExpression
            // one.
            super.visitBinaryExpression(expression)
            expression.inferInvokedGlobalActor()?.let {
                visit(expression, it)
            }
        }

        override fun visitInterpolationExpression(o: SwiftInterpolationExpression) {
            super.visitInterpolationExpression(o)
            o.inferInvokedGlobalActor()?.let {
                visit(o, it)
            }
        }
    }

    fun process(element: PsiElement) {
        // If element is a SwiftControlFlowOwner, element.accept would stop at once in
        // visitElement, while acceptChildren still walks each child.
        if (shouldSkip(element))
            element.acceptChildren(visitor)
        else element.accept(visitor)
    }

    private fun shouldSkip(element: PsiElement): Boolean {
        return element is SwiftControlFlowOwner
    }

    protected abstract fun visit(expression: SwiftExpression, globalActor: SwiftActorSymbol)
    protected abstract fun visit(expression: SwiftLogicalBinaryExpression, globalActor: SwiftActorSymbol)
}
