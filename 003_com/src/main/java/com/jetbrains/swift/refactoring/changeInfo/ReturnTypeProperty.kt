/*
 * Hand-built mutable property reference to a SwiftChangeInfoDialog's returnType. It lets the
 * dialog's returnType be passed anywhere a KMutableProperty0 is expected.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.jetbrains.swift.psi.types.SwiftType
import kotlin.jvm.internal.MutablePropertyReference0Impl

class ReturnTypeProperty(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  SwiftChangeInfoDialog::class.java, "returnType", "getReturnType()Lcom/jetbrains/swift/psi/types/SwiftType;", 0) {

  override fun get(): Any? {
    return (receiver as SwiftChangeInfoDialog).returnType
  }

  /**
   * The receiver must be a SwiftChangeInfoDialog and the value a SwiftType or null, or the casts
   * throw.
   */
  override fun set(value: Any?) {
    (receiver as SwiftChangeInfoDialog).returnType = value as SwiftType?
  }
}
