/*
 * Rewrites an Objective-C message send for a changed signature. process builds a call with `0` in
 * place of the receiver and of every typed argument, while appendSelector records, in the same
 * order, which old argument belongs in each slot. createNewElement parses that text and swaps each
 * placeholder for its recorded argument, or `nil` for a new parameter, then restores the original
 * receiver. For this reason appendSelector must run for the whole call before createNewElement.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.foreign

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.OCForeignSelectorInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo

abstract class OCForeignSendMessageUsage<Info: ChangeInfo>(
  element: OCSendMessageExpression,
  ocForeignChangeInfo: OCForeignChangeInfo
): OCForeignUsageInfo<Info, OCSendMessageExpression>(element, ocForeignChangeInfo, SwiftUsageInfo.CALL_RANK) {

  /**
   * Holds one entry per typed selector part, in text order. A null entry means the part has no old
   * argument.
   */
  private val expressions = mutableListOf<OCExpression?>()

  override fun appendPrefix(
    builder: StringBuilder,
    changeInfo: OCForeignChangeInfo,
    element: OCSendMessageExpression) {
    // 0 is a placeholder receiver; the original receiver is put back in createNewElement
    builder.append("[ 0 ")
  }

  override fun appendSuffix(builder: StringBuilder, changeInfo: OCForeignChangeInfo, element: OCSendMessageExpression) {
    builder.append("]")
  }

  override fun appendSelector(
    builder: StringBuilder,
    selectorInfo: OCForeignSelectorInfo,
    element: OCSendMessageExpression) {
    // 0 is a placeholder argument; createNewElement replaces it with the old argument or nil
    builder.append(" 0 ")
    // An oldIndex past the end of the old argument list also records null.
    expressions.add(selectorInfo.oldIndex?.let { oldIndex ->
      element.argumentExpressions.getOrNull(oldIndex)
    })
  }

  override fun createNewElement(
    text: String,
    element: OCSendMessageExpression,
    changeInfo: Info): OCSendMessageExpression {
    val newCall = OCElementFactory.expressionFromText(text, element) as OCSendMessageExpression
    // Placeholders and recorded arguments pair up by position, and zip stops at the shorter list.
    // For example, `[obj foo:x bar:y]` reordered to bar, foo yields `[ 0 bar: 0 foo: 0 ]` with
    // recorded [y, x], which becomes `[obj bar:y foo:x]`.
    newCall.argumentExpressions.zip(expressions).forEach { (stub, newArgument) ->
      if (newArgument != null) {
        OCChangeUtil.replaceHandlingMacros(stub, newArgument)
      }
      else {
        // If `nil` does not parse, the placeholder stays in place.
        OCElementFactory.expressionFromText("nil", element)?.let { stub.replace(it) }
      }
    }
    OCChangeUtil.replaceHandlingMacros(
      newCall.receiverExpression, element.receiverExpression)
    return newCall
  }

}
