/*
 * Helpers for the explicit-type intention: a test for whether a type is known, and the type of a
 * tuple pattern.
 */
@file:JvmName("SwiftAddExplicitTypeIntentionKt")

package com.jetbrains.swift.codeinsight.intention

import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.impl.SwiftPatternInitializerGenImpl
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

/**
 * Both UNKNOWN and SOFT count as not known, compared by identity.
 */
internal val SwiftType.isKnown: Boolean
  get() = this !== SwiftType.UNKNOWN && this !== SwiftType.SOFT

/**
 * A tuple bound directly in a pattern initializer takes the initializer expression's type, which
 * is null when the initializer or expression is absent. Otherwise a tuple type is built from the
 * types of its identifier patterns.
 */
internal fun SwiftTuplePattern.getSwiftType(): SwiftType? {
  return when (val parent = parent) {
    is SwiftPatternInitializerGenImpl -> parent.initializer?.expression?.type
    else -> SwiftTypeFactory.getInstance().createTupleType(
        variables.map { (it as SwiftIdentifierPattern).swiftType }
      )
  }
}
