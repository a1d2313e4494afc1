/*
 * Rebuilds an Objective-C message send for a changed signature. The text uses "0" as a placeholder
 * for the receiver and for each argument. While the text is written, appendSelector records, in
 * order, the original argument each new slot should hold. createNewElement parses the text, fills
 * the placeholder slots from that list, or with nil where nothing was recorded, and then copies in
 * the original receiver. The appendSelector calls must therefore come before createNewElement, in
 * argument order.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftSelectorInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo

internal class OCSwiftSendMessageUsage(
    element: OCSendMessageExpression,
    ocSwiftChangeInfo: OCSwiftChangeInfo
) : OCSwiftUsageInfo<OCSendMessageExpression>(element, ocSwiftChangeInfo, PRIORITY) {
    /**
     * Each entry is one selector part in order. It holds the original argument to reuse, or null
     * for a parameter with no old position.
     */
    private val expressions = mutableListOf<OCExpression?>()

    override fun StringBuilder.appendPrefix(changeInfo: OCSwiftChangeInfo, element: OCSendMessageExpression) {
        append("[ 0 ")
    }

    override fun StringBuilder.appendSuffix(changeInfo: OCSwiftChangeInfo, element: OCSendMessageExpression) {
        append("]")
    }

    override fun StringBuilder.appendSelector(selectorInfo: OCSwiftSelectorInfo, element: OCSendMessageExpression) {
        append(" 0 ")
        // If oldIndex is null or out of range, null is recorded, and that slot later becomes nil.
        val arg = selectorInfo.oldIndex?.let {
            element.argumentExpressions.getOrNull(it)
        }
        expressions.add(arg)
    }

    override fun createNewElement(
        text: String,
        element: OCSendMessageExpression,
        changeInfo: SwiftChangeInfo
    ): OCSendMessageExpression {
        val expression = OCElementFactory.expressionFromText(text, element)
        val newCall = expression as OCSendMessageExpression
        // zip pairs slots and recorded expressions by position. For example, recorded [y, null]
        // turns the placeholders into y and nil. Extra entries on either side are ignored.
        for (pair in newCall.argumentExpressions.zip(expressions)) {
            val (expr, newExpr) = pair
            if (newExpr != null) {
                OCChangeUtil.replaceHandlingMacros(expr, newExpr)
            } else OCElementFactory.expressionFromText("nil", element)?.let {
                expr.replace(it)
            }
        }
        // This replaces the "0" receiver placeholder with the original receiver. Both calls must
        // have a receiver.
        OCChangeUtil.replaceHandlingMacros(newCall.receiverExpression!!, element.receiverExpression!!)
        return newCall
    }

    companion object {
        internal const val PRIORITY = 1
    }

}
