/*
 * Rewrites one Objective-C usage of a changed Swift callable by rebuilding its text and swapping
 * it in. process picks the change info to apply, lets the subclass write a prefix, then each
 * selector piece (with argument text for typed pieces) and then a suffix into one string. It then
 * asks the subclass to parse that string into a new element of the same type, which replaces the
 * old one while handling macros.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCElement
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftSelectorInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo

abstract class OCSwiftUsageInfo<T : OCElement>(
  element: T,
  val ocSwiftChangeInfo: OCSwiftChangeInfo,
  rank: Int
) : SwiftUsageInfo<SwiftChangeInfo, T>(element, rank) {

  override fun process(changeInfo: SwiftChangeInfo, element: T) {
    // For subscript declarations, usages that are subscript setters take setterInfo and all other
    // usages take ocSwiftChangeInfo; for other callables it is always ocSwiftChangeInfo.
    val elementChangeInfo = if (changeInfo.callable is SwiftSubscriptDeclaration)
      if (SwiftObjcChangeSignatureUtils.isSubscriptSetter(element)) ocSwiftChangeInfo.setterInfo else ocSwiftChangeInfo
    else
      ocSwiftChangeInfo
    val text = buildString {
      // buildString is inline, so this return leaves process itself when setterInfo is null, and
      // the element is left unchanged.
      elementChangeInfo ?: return
      appendPrefix(elementChangeInfo, element)
      elementChangeInfo.selectors.forEach { selectorInfo ->
        append(selectorInfo.selector)
        // A selector piece with a null type is written bare, with no argument appended.
        if (selectorInfo.type != null)
          appendSelector(selectorInfo, element)
      }
      appendSuffix(elementChangeInfo, element)
    }
    val newElement = createNewElement(text, element, changeInfo)
    OCChangeUtil.replaceHandlingMacros(element, newElement)
  }

  abstract fun StringBuilder.appendPrefix(changeInfo: OCSwiftChangeInfo, element: T)

  abstract fun StringBuilder.appendSuffix(changeInfo: OCSwiftChangeInfo, element: T)

  abstract fun StringBuilder.appendSelector(selectorInfo: OCSwiftSelectorInfo, element: T)

  abstract fun createNewElement(text: String, element: T, changeInfo: SwiftChangeInfo): T

  override fun takeIfAccepts(changeInfo: ChangeInfo): SwiftChangeInfo? = changeInfo as? SwiftChangeInfo
}
