/*
 * Base class for change-signature usages. process(ChangeInfo) narrows the change through
 * takeIfAccepts, casts the stored element, and only then calls the typed process. It returns false
 * if either step fails. Each usage reports a fixed rank chosen from the companion constants.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages

import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.intellij.usageView.UsageInfo
import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCRankedUsageInfo
import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCUsageRank

abstract class SwiftUsageInfo<Change : ChangeInfo, Element : PsiElement>(element: Element, private val rank: OCUsageRank) : UsageInfo(element), OCRankedUsageInfo {

  abstract fun takeIfAccepts(changeInfo: ChangeInfo): Change?

  abstract fun process(changeInfo: Change, element: Element)

  @Suppress("UNCHECKED_CAST")
  fun process(changeInfo: ChangeInfo): Boolean {
    val realInfo = takeIfAccepts(changeInfo) ?: return false
    // Element is erased, so this as? check only rejects a null element; the element's real type is
    // not tested at runtime.
    val element = this.element as? Element ?: return false
    process(realInfo, element);
    return true
  }

  override fun getUsageRank(): OCUsageRank {
    return rank
  }

  companion object {
    @JvmField
    val SIMPLE_EXPRESSION_RANK = OCUsageRank.neutral

    /**
     * Calls rank -1 and declarations -2, relative to the neutral rank given to simple expressions.
     */
    @JvmField
    val CALL_RANK = OCUsageRank(-1)

    @JvmField
    val DECLARATION_RANK = OCUsageRank(-2)
  }
}
