/*
 * Rewrites the Swift name of an Objective-C callable during a change described by an OCChangeInfo.
 * The accepted change only gates the work: the new name and parameters come from the
 * SwiftForeignChangeInfo given at construction.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.ocSwift

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCCallable
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftForeignChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.OCSwiftNameAttributeType
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo

class OCSwiftNameUsage(element: OCCallable<*>, private val swiftObjcChangeInfo: SwiftForeignChangeInfo)
  : SwiftUsageInfo<OCChangeInfo, OCCallable<*>>(element, CALL_RANK) {
  /**
   * Read once at construction, before process edits the element, so the kind reflects the
   * declaration as it was found.
   */
  private val nameType = OCSwiftNameAttributeType.fromCallable(element)
  override fun takeIfAccepts(changeInfo: ChangeInfo): OCChangeInfo? = changeInfo as? OCChangeInfo

  override fun process(changeInfo: OCChangeInfo, element: OCCallable<*>) {
    SwiftObjcChangeSignatureUtils.updateSwiftName(element, swiftObjcChangeInfo.name, swiftObjcChangeInfo.parameters, nameType)
  }
}
