/*
 * Project-level service that returns the logical-expression tree for a Swift complex operator
 * expression and memoizes it in a symbol-dependent cache keyed by that PSI expression. Trees are
 * built by SwiftLogicalExpressionBuilder. Entries live until invalidate removes them, which the
 * change listener does on edits.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.DummyHolder
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSymbolDependentCache
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression

@Service
class SwiftLogicalExpressionCache(project: Project) {
    private val cache = SwiftSymbolDependentCache<SwiftComplexOperatorExpression, SwiftLogicalExpression>(project)

    fun get(expression: SwiftComplexOperatorExpression): SwiftLogicalExpression {
        val file = expression.containingFile
        // Expressions in non-physical files or DummyHolder contexts skip the cache entirely, so
        // each call builds a fresh tree and nothing is stored for them.
        return if (!file.isPhysical || file is DummyHolder)
            build(expression)
        else
            cache.getOrPut(expression) { build(expression) }
    }

    private fun build(expression: SwiftComplexOperatorExpression): SwiftLogicalExpression =
        SwiftLogicalExpressionBuilder(expression).build()

    /**
     * Removes only this expression's entry; the next get for it rebuilds the tree.
     */
    internal fun invalidate(expression: SwiftComplexOperatorExpression) {
        cache.remove(expression)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): SwiftLogicalExpressionCache = project.service<SwiftLogicalExpressionCache>()
    }
}
