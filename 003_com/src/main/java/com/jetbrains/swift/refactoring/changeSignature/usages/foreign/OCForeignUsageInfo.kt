/*
 * Drives the rewriting of an Objective-C usage of a Swift declaration whose signature changed.
 * process picks the change info, then asks the subclass hooks to build replacement source text in
 * a fixed order: prefix, each selector part with its typed argument or parameter, then suffix. The
 * subclass parses that text into a new element, which replaces the old one through the macro-aware
 * replace.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.foreign

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCElement
import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCUsageRank
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.OCForeignSelectorInfo
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo

abstract class OCForeignUsageInfo<Info: ChangeInfo, T: OCElement>(
  element: T,
  val ocForeignChangeInfo: OCForeignChangeInfo,
  rank: OCUsageRank
): SwiftUsageInfo<Info, T>(element, rank){

  abstract fun appendPrefix(builder: StringBuilder, changeInfo: OCForeignChangeInfo, element: T)

  abstract fun appendSuffix(builder: StringBuilder, changeInfo: OCForeignChangeInfo, element: T)

  /**
   * Called only for selector parts that have a type.
   */
  abstract fun appendSelector(builder: StringBuilder, selectorInfo: OCForeignSelectorInfo, element: T)

  abstract fun createNewElement(text: String, element: T, changeInfo: Info): T

  override fun process(changeInfo: Info, element: T) {
    // subscript setters are described by a separate change info
    val ocChangeInfo = if (changeInfo.method is SwiftSubscriptDeclaration && SwiftObjcChangeSignatureUtils.isSubscriptSetter(element)) {
      ocForeignChangeInfo.setterInfo
    } else ocForeignChangeInfo
    // This return is reached only when the usage is a subscript setter and setterInfo is null, and
    // it leaves the usage untouched.
    if (ocChangeInfo == null) return

    val builder = StringBuilder().apply {
      appendPrefix(this, ocChangeInfo, element)
      // Every selector part's name is written, but only parts with a type reach appendSelector. A
      // part whose type is null contributes its name alone.
      for (selectorInfo in ocChangeInfo.selectors) {
        append(selectorInfo.selector)
        if (selectorInfo.type != null) {
          appendSelector(this, selectorInfo, element)
        }
      }
      appendSuffix(this, ocChangeInfo, element)
    }
    // createNewElement receives the original changeInfo, while the text above came from
    // ocChangeInfo.
    val newElement = createNewElement(builder.toString(), element, changeInfo)

    OCChangeUtil.replaceHandlingMacros(element, newElement)
  }

}
