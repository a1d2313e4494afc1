/*
 * Supplies goto-target presentations for Swift PSI elements and returns null for all other
 * elements. When the target names do not differ, a member is shown through its containing class.
 * Otherwise the element is shown through its Swift symbol.
 */
package com.jetbrains.swift.search

import com.intellij.codeInsight.navigation.GotoTargetPresentationProvider
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol

class SwiftGotoTargetPresentationProvider : GotoTargetPresentationProvider {
    override fun getTargetPresentation(element: PsiElement, differentNames: Boolean): TargetPresentation? {
        if (element !is SwiftPsiElement) return null

        // Recursing with differentNames set to true means the containing class is presented
        // through its symbol, so the recursion ends after one step.
        if (!differentNames) {
            val containingClass = SwiftPsiUtil.getContainingClass(element)
            if (containingClass != null) return getTargetPresentation(containingClass, true)
        }

        // Elements that cannot be turned into a Swift symbol get no presentation.
        val symbol = element.asSwiftSymbol() ?: return null
        return SwiftSymbolPresentation(symbol, element.project)
    }
}
