/*
 * Rewrites an Objective-C `@selector(...)` expression for a changed signature. appendPrefix and
 * appendSuffix wrap the selector parts that process appends, so parts `a:` and `b:` give
 * `@selector(a:b:)`.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.foreign

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCSelectorExpression
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.OCForeignSelectorInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo

abstract class OCForeignSelectorUsage<Info: ChangeInfo>(
  element: OCSelectorExpression,
  ocForeignChangeInfo: OCForeignChangeInfo
): OCForeignUsageInfo<Info, OCSelectorExpression>(element, ocForeignChangeInfo, SwiftUsageInfo.CALL_RANK) {
  override fun appendPrefix(builder: StringBuilder,
                            changeInfo: OCForeignChangeInfo,
                            element: OCSelectorExpression) {
    builder.append("@selector(")
  }

  override fun appendSuffix(builder: StringBuilder, changeInfo: OCForeignChangeInfo, element: OCSelectorExpression) {
    builder.append(")")
  }

  /**
   * A selector expression holds only selector names, so a typed part adds nothing beyond its own
   * text.
   */
  override fun appendSelector(
    builder: StringBuilder,
    selectorInfo: OCForeignSelectorInfo,
    element: OCSelectorExpression) {/* nop */}

  override fun createNewElement(
    text: String,
    element: OCSelectorExpression,
    changeInfo: Info): OCSelectorExpression {
    // The cast throws ClassCastException if the generated text does not parse to a selector
    // expression.
    return OCElementFactory.expressionFromText(text, element) as OCSelectorExpression
  }
}
