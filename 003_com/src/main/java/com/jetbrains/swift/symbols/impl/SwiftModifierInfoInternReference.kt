/*
 * Exposes the companion's intern method as a bound one-argument function, usable wherever a
 * Function1 from SwiftModifierInfo to SwiftModifierInfo is required. The name and JVM signature
 * passed up identify the target method for reflection and equality checks.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftModifierInfo
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to `intern` of [SwiftModifierInfo.Companion].
 */
internal class SwiftModifierInfoInternReference(receiver: Any) : FunctionReferenceImpl(
  1, receiver, SwiftModifierInfo.Companion::class.java,
  "intern", "intern(Lcom/jetbrains/swift/symbols/SwiftModifierInfo;)Lcom/jetbrains/swift/symbols/SwiftModifierInfo;", 0
), Function1<SwiftModifierInfo, SwiftModifierInfo> {
  /**
   * The receiver must be the SwiftModifierInfo companion, or the cast throws ClassCastException on
   * each call.
   */
  override fun invoke(modifier: SwiftModifierInfo): SwiftModifierInfo = (receiver as SwiftModifierInfo.Companion).intern(modifier)
}
