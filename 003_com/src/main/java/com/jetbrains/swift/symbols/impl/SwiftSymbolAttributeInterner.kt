/*
 * Wraps an OCInterner as a one-argument Kotlin function over SwiftSymbolAttributeImpl, so
 * attributes can be interned wherever a Function1 is expected.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.cidr.lang.OCInterner
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeImpl

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to OCInterner.intern, typed for symbol attributes
internal class SwiftSymbolAttributeInterner(interner: OCInterner) :
  FunctionReferenceImpl(1, interner, OCInterner::class.java, "intern", "intern(Ljava/lang/Object;)Ljava/lang/Object;", 0),
  Function1<SwiftSymbolAttributeImpl, SwiftSymbolAttributeImpl> {
  /**
   * Calls intern on the interner held as the bound receiver, then casts the result back. A result
   * of any other type throws ClassCastException.
   */
  override fun invoke(p1: SwiftSymbolAttributeImpl): SwiftSymbolAttributeImpl = (receiver as OCInterner).intern(p1) as SwiftSymbolAttributeImpl
}
