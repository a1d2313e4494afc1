package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * A tuple item seen through a substitution: its type (and the result it resolves to) substituted when asked, the
 * rest as in the item it wraps.
 */
class DelegatingTupleItem(private val item: SwiftSequencedType.Item, private val substitutor: SwiftSubstitutor) : SwiftSequencedType.Item {
  override fun getSwiftType(): SwiftType = substitutor.substitute(item.swiftType)

  override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> = DelegatingSymbolResult.create(item.resolveResult, substitutor)

  override fun getExternalName(): String? = item.externalName

  override fun isNamed(): Boolean = item.isNamed

  override fun getInitializer(): SwiftExpression? = item.initializer

  override fun equals(other: Any?): Boolean =
    this === other || other is DelegatingTupleItem && item == other.item && substitutor == other.substitutor

  override fun hashCode(): Int = 31 * item.hashCode() + substitutor.hashCode()
}
