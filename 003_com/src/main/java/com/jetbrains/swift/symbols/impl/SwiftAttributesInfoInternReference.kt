/*
 * Wraps the companion's intern method as a one-argument Kotlin function bound to a receiver, so it
 * can be passed anywhere a Function1 is expected. The arity, name and JVM signature that are
 * passed up describe the target method to reflection and equality checks.
 */
package com.jetbrains.swift.symbols.impl

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to `intern` of [SwiftAttributesInfoImpl.Companion].
 */
internal class SwiftAttributesInfoInternReference(receiver: Any) : FunctionReferenceImpl(
    1, receiver, SwiftAttributesInfoImpl.Companion::class.java,
    "intern",
    "intern(Lcom/jetbrains/swift/symbols/impl/SwiftAttributesInfoImpl;)Lcom/jetbrains/swift/symbols/impl/SwiftAttributesInfoImpl;", 0
), Function1<SwiftAttributesInfoImpl, SwiftAttributesInfoImpl> {
    /**
     * The receiver must be the SwiftAttributesInfoImpl companion, or this cast throws
     * ClassCastException on each call.
     */
    override fun invoke(info: SwiftAttributesInfoImpl):SwiftAttributesInfoImpl {
        return (receiver as SwiftAttributesInfoImpl.Companion).intern(info)
    }
}
