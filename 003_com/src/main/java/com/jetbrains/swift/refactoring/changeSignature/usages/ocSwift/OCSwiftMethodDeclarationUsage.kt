/*
 * Handles an Objective-C method declaration during a signature change described by a
 * SwiftChangeInfo. It accepts no other change kind, and its updateSwiftName hook writes the Swift
 * name onto the rebuilt method.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.ocSwift

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCCallable
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.OCSwiftNameAttributeType
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.refactoring.changeSignature.usages.foreign.OCForeignMethodDeclarationUsage

class OCSwiftMethodDeclarationUsage(element: OCMethod, ocForeignChangeInfo: OCForeignChangeInfo) :
  OCForeignMethodDeclarationUsage<SwiftChangeInfo>(element, ocForeignChangeInfo) {
  override fun takeIfAccepts(changeInfo: ChangeInfo): SwiftChangeInfo? = changeInfo as? SwiftChangeInfo

  /**
   * The name and parameters come from the Swift change. The attribute kind is read from the old
   * element rather than newMethod, so the declaration keeps the kind it already had.
   */
  override fun updateSwiftName(newMethod: OCMethod, element: OCMethod, changeInfo: SwiftChangeInfo) {
    SwiftObjcChangeSignatureUtils.updateSwiftName(
      newMethod as OCCallable<*>,
      changeInfo.newName,
      changeInfo.methodInfo.parameters,
      OCSwiftNameAttributeType.fromCallable(element as OCCallable<*>)
    )
  }
}
