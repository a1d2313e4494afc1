/*
 * Updates a Swift declaration seen from Objective-C when an OCChangeInfo changes the signature.
 * Through newObjcName it supplies the Objective-C name, built from the selector pieces of the new
 * parameters.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.swiftObjc

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.refactoring.changeInfo.SwiftForeignChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.foreign.SwiftForeignMethodDeclarationUsage

class SwiftObjcMethodDeclarationUsage(
  info: SwiftForeignChangeInfo,
  element: SwiftCallableDeclaration<*>,
  isAncestor: Boolean
) : SwiftForeignMethodDeclarationUsage<OCChangeInfo>(info, element, isAncestor) {
  override fun takeIfAccepts(changeInfo: ChangeInfo): OCChangeInfo? = changeInfo as? OCChangeInfo

  override fun newObjcName(changeInfo: OCChangeInfo): String {
    val ocParameters = changeInfo.newParameters
    // A single unnamed parameter gives a selector without a trailing colon
    val postfix = if (ocParameters.size == 1 && ocParameters.first().name == null) "" else ":"
    // Pieces doFoo and with give doFoo:with:, and a sole unnamed piece foo gives foo. An empty
    // list gives just a colon.
    return ocParameters.joinToString(":", postfix = postfix) { it.selector }
  }
}
