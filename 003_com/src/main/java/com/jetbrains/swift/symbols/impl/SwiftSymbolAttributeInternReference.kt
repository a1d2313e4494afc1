/*
 * Turns the companion's intern method into a bound one-argument function that maps one
 * SwiftSymbolAttributeImpl to the SwiftSymbolAttributeImpl that intern returns, so callers can
 * pass it as a plain Function1. The arity, name and JVM signature passed to FunctionReferenceImpl
 * describe the target method for reflection and equality checks.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeImpl
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to `intern` of [SwiftSymbolAttributeImpl.Companion].
 */
internal class SwiftSymbolAttributeInternReference(receiver: Any) : FunctionReferenceImpl(
  1, receiver, SwiftSymbolAttributeImpl.Companion::class.java,
  "intern", "intern(Lcom/jetbrains/swift/symbols/impl/attribute/SwiftSymbolAttributeImpl;)Lcom/jetbrains/swift/symbols/impl/attribute/SwiftSymbolAttributeImpl;", 0
), Function1<SwiftSymbolAttributeImpl, SwiftSymbolAttributeImpl> {
  /**
   * The receiver must be the SwiftSymbolAttributeImpl companion, or the cast throws
   * ClassCastException on each call.
   */
  override fun invoke(attribute: SwiftSymbolAttributeImpl): SwiftSymbolAttributeImpl = (receiver as SwiftSymbolAttributeImpl.Companion).intern(attribute)
}
