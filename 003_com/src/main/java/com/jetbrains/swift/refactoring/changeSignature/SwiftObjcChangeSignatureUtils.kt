package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftCall

/**
 * Helpers of the change-signature usages shared by the Swift and the Swift/Objective-C sides.
 */
object SwiftObjcChangeSignatureUtils {
  /**
   * The call a usage makes: the usage itself when it is a call, else the call whose invoked expression the usage is
   * (`foo` in `foo(1)`, `a.foo` in `a.foo(1)`); null for a usage that is not called.
   */
  @JvmStatic
  fun getSwiftCallFromUsage(element: PsiElement): SwiftCall<*>? {
    if (element is SwiftCall<*>) return element
    val call = element.parent as? SwiftCall<*> ?: return null
    return if (call.invokedExpression == element) call else null
  }
}
