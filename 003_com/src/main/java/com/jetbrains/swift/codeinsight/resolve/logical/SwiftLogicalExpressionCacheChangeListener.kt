/*
 * Preprocesses PSI tree change events in Swift files and evicts cached logical expressions whose
 * source an edit may have altered. Generic changes, non-Swift files and events without a code are
 * ignored. Add, replace and remove events clear the complex operator expressions on the changed
 * parent's ancestor chain. CHILDREN_CHANGED also clears every one inside the parent. A move clears
 * the chains of both the old and the new parent.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiTreeChangeEventImpl
import com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType
import com.intellij.psi.impl.PsiTreeChangePreprocessor
import com.intellij.psi.util.parents
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftRecursiveVisitor

class SwiftLogicalExpressionCacheChangeListener : PsiTreeChangePreprocessor {

    override fun treeChanged(event: PsiTreeChangeEventImpl) {
        if (event.isGenericChange) {
            return
        }
        if (event.file !is SwiftFile) {
            return
        }
        // A null event code makes the whole handler return without invalidating anything.
        when(event.code ?: return) {
            PsiEventType.CHILD_ADDED -> invalidateParentLogicalExpressions(event.parent)
            PsiEventType.CHILD_REPLACED -> {
                invalidateParentLogicalExpressions(event.parent)
            }
            PsiEventType.CHILDREN_CHANGED -> {
                invalidateParentLogicalExpressions(event.parent)
                // This event does not say which children changed, so all complex operator
                // expressions below the parent are dropped as well as those above it.
                invalidateChildLogicalExpressions(event.parent)

            }
            PsiEventType.CHILD_REMOVED -> invalidateParentLogicalExpressions(event.parent)
            PsiEventType.CHILD_MOVED -> {
                invalidateParentLogicalExpressions(event.oldParent)
                invalidateParentLogicalExpressions(event.newParent)
            }
            else -> {
            }
        }
    }

    private fun invalidateParentLogicalExpressions(element: PsiElement?) {
        val element = element ?: return
        val cache = element.project.let { SwiftLogicalExpressionCache.getInstance(it) }
        // parents(true) starts with the element itself. The return leaves the whole function at
        // the first SwiftControlFlowOwner, so operator expressions above that owner keep their
        // cached trees.
        element.parents(true).forEach {
            when (it) {
                is SwiftControlFlowOwner -> return
                is SwiftComplexOperatorExpression -> cache.invalidate(it)
            }
        }
    }

    private fun invalidateChildLogicalExpressions(element: PsiElement?) {
        val element = element ?: return
        val cache = element.project.let { SwiftLogicalExpressionCache.getInstance(it) }
        // The recursive visitor walks the entire subtree of the parent and invalidates each
        // complex operator expression it reaches.
        element.accept(object: SwiftRecursiveVisitor() {
            override fun visitComplexOperatorExpression(expression: SwiftComplexOperatorExpression) {
                cache.invalidate(expression)
            }
        })
    }
}
