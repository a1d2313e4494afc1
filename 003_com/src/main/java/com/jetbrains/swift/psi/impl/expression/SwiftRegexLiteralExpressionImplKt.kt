/*
 * Collapses a tuple type to its first item's type when SwiftTypeUtil reports the tuple
 * unnecessary, and otherwise returns the tuple unchanged.
 */
@file:JvmName("SwiftRegexLiteralExpressionImplKt")

package com.jetbrains.swift.psi.impl.expression

import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType

internal fun SwiftTupleType.unwrapIfContainsOnlyOne(): SwiftType = if (SwiftTypeUtil.isTupleUnnecessary(this))
  items.first().swiftType
else
  this
