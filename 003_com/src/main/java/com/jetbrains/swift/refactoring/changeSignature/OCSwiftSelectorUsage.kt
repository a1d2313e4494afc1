/*
 * Rebuilds an @selector(...) expression for a changed signature and parses the result back into an
 * OCSelectorExpression.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.jetbrains.cidr.lang.psi.OCSelectorExpression
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftSelectorInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo

internal class OCSwiftSelectorUsage(element: OCSelectorExpression, ocSwiftChangeInfo: OCSwiftChangeInfo) :
    OCSwiftUsageInfo<OCSelectorExpression>(element, ocSwiftChangeInfo, PRIORITY) {
    override fun StringBuilder.appendPrefix(changeInfo: OCSwiftChangeInfo, element: OCSelectorExpression) {
        append("@selector(")
    }

    override fun StringBuilder.appendSuffix(changeInfo: OCSwiftChangeInfo, element: OCSelectorExpression) {
        append(")")
    }

    /**
     * This writes nothing for each selector part. The declaration and message-send usages add a
     * type and name, or a placeholder, here.
     */
    override fun StringBuilder.appendSelector(selectorInfo: OCSwiftSelectorInfo, element: OCSelectorExpression) {

    }

    override fun createNewElement(
        text: String,
        element: OCSelectorExpression,
        changeInfo: SwiftChangeInfo
    ): OCSelectorExpression {
        val expression = OCElementFactory.expressionFromText(text, element)
        // The `as` cast throws ClassCastException if the parsed text is not a selector expression.
        return expression as OCSelectorExpression
    }

    companion object {
        internal const val PRIORITY = 1
    }
}
