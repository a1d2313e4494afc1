/*
 * Walks a PSI subtree and passes each call, subscript and reference expression whose resolved
 * symbol is an isolated member to the abstract visit callback. Await expressions get an empty
 * handler, so nothing beneath an await is reported. Control flow owners bound the walk: a root one
 * is entered through its children, and nested ones that reach visitElement are skipped.
 */
package com.jetbrains.swift.codeinsight.asyncThrows

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftRecursiveLogicalExpressionAndPsiVisitor
import com.jetbrains.swift.psi.SwiftAwaitExpression
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

abstract class SwiftIsolatedExpressionVisitor {
    private val visitor = object : SwiftRecursiveLogicalExpressionAndPsiVisitor() {
        override fun visitElement(element: PsiElement) {
            if (!shouldSkip(element))
                super.visitElement(element)
        }

        override fun visitCallExpression(o: SwiftCallExpression) {
            // Super runs first, so matches nested inside the call reach visit before the call
            // itself.
            super.visitCallExpression(o)
            if (isNeedsIsolation(o.resolveToSymbol())) {
                visit(o)
            }
        }

        override fun visitSubscriptExpression(o: SwiftSubscriptExpression) {
            super.visitSubscriptExpression(o)
            if (isNeedsIsolation(o.resolveToSymbol())) {
                visit(o)
            }
        }

        override fun visitReferenceExpression(o: SwiftReferenceExpression) {
            super.visitReferenceExpression(o)
            if (isNeedsIsolation(o.resolveToSymbol())) {
                visit(o)
            }
        }

        // Awaited expressions are not descended into
        override fun visitAwaitExpression(o: SwiftAwaitExpression) {
        }
    }

    private fun isNeedsIsolation(symbol: SwiftSymbol?): Boolean {
        // This is false for a null resolve result or for any non-member symbol. Only members whose
        // isIsolated() is true qualify.
        return (symbol is SwiftMemberSymbol)
                && symbol.isIsolated()
    }

    fun process(element: PsiElement) {
        // acceptChildren lets a control flow owner passed as the root still be walked, since
        // visitElement would refuse it.
        if (shouldSkip(element))
            element.acceptChildren(visitor)
        else element.accept(visitor)
    }

    private fun shouldSkip(element: PsiElement): Boolean {
        return element is SwiftControlFlowOwner
    }

    protected abstract fun visit(isolatedExpression: SwiftExpression)
}
