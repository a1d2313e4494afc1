package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * An item of a tuple seen as a parameter of a function domain: a closure that takes a single tuple gets one
 * parameter per tuple element. Type, label and resolve result are the tuple item's; it is never optional or variadic.
 */
class UnwrappedTupleDomainItem(private val item: SwiftSequencedType.Item) : SwiftFunctionDomainType.ParameterItem {
  override fun getSwiftType(): SwiftType = item.swiftType

  override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> = item.resolveResult

  override fun getExternalName(): String? = item.externalName

  override fun getInitializer(): SwiftExpression? = item.initializer

  override fun isOptional(): Boolean = false

  override fun getInternalName(): String? = null

  override fun isVariadic(): Boolean = false

  override fun equals(other: Any?): Boolean = this === other || other is UnwrappedTupleDomainItem && item == other.item

  override fun hashCode(): Int = item.hashCode()
}
