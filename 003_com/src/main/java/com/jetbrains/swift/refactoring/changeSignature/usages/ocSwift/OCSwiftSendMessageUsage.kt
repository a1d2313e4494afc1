/*
 * Marks an Objective-C message send as a usage to update during a change described by a
 * SwiftChangeInfo. The rewriting comes from OCForeignSendMessageUsage; this class only narrows the
 * accepted change and gives null for other kinds.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.ocSwift

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.foreign.OCForeignSendMessageUsage

class OCSwiftSendMessageUsage(element: OCSendMessageExpression, ocForeignChangeInfo: OCForeignChangeInfo)
  : OCForeignSendMessageUsage<SwiftChangeInfo>(element, ocForeignChangeInfo) {
  override fun takeIfAccepts(changeInfo: ChangeInfo): SwiftChangeInfo? = changeInfo as? SwiftChangeInfo
}
