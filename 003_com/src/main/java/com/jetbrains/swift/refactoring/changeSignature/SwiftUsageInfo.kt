/*
 * Base class for Swift change-signature usages, each carrying a rank. process(ChangeInfo) first
 * lets the subclass accept or reject the change through takeIfAccepts. It then fetches the usage's
 * element, hands both to the typed process overload, and reports whether any work was done.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.intellij.usageView.UsageInfo
import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCRankedUsageInfo

abstract class SwiftUsageInfo<out Change : ChangeInfo, Element : PsiElement>(
    element: Element, val rank: Int
) : UsageInfo(element), OCRankedUsageInfo {
    fun process(changeInfo: ChangeInfo): Boolean {
        val info = this.takeIfAccepts(changeInfo) ?: return false
        // Returns false when the usage no longer resolves to an element.
        val element = this.element ?: return false
        @Suppress("UNCHECKED_CAST")
        process(info, element as Element)
        return true
    }

    /**
     * The rank is negated: DECLARATION_RANK 2 reports -2, CALL_RANK 1 reports -1, and
     * SIMPLE_EXPRESION_RANK reports 0.
     */
    override fun getUsageRank() =
        -rank

    abstract fun process(changeInfo: @UnsafeVariance Change, element: Element)
    abstract fun takeIfAccepts(changeInfo: ChangeInfo): Change?

    companion object {
        // Rank values passed to the constructor by subclasses in the same package.
        const val SIMPLE_EXPRESION_RANK = 0
        const val CALL_RANK = 1
        const val DECLARATION_RANK = 2
    }
}
