/*
 * Packs enum sets into bit masks keyed by ordinal and back, and stores common values in a compact
 * untyped slot: a simple reference type as its bare reference, a one-element type list as that
 * element, a type annotation as its type, and an external-internal parameter name as its external
 * name. Each inline function has a matching getInlined function that rebuilds the full object, so
 * a slot written by one must be read by its partner.
 */
@file:JvmName("SwiftInlineUtils")

package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.impl.types.SwiftSimpleReferenceClassTypeImpl
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftParameterNameInfo
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftExternalInternalParameterName
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo
import org.jetbrains.annotations.Contract
import java.util.EnumSet

/**
 * Walks the set bits from lowest to highest: mask 0b1010 has one trailing zero and adds values[1],
 * then shifts by 2 to 0b10 with offset 2 and adds values[3].
 */
internal fun <E : Enum<E>> Long.toEnumSet(values: Array<E>): EnumSet<E> {
  assert(values.size <= Long.SIZE_BITS)

  // values.first() throws on an empty array, even when the mask is zero.
  val result = EnumSet.noneOf(values.first().declaringJavaClass)

  var mask = this
  var ordinalOffset = 0
  while (mask != 0L) {
    val trailingZeros = mask.countTrailingZeroBits()
    result.add(values[ordinalOffset + trailingZeros])

    mask = mask.ushr(trailingZeros + 1)
    ordinalOffset += trailingZeros + 1
  }
  return result
}

internal fun <E : Enum<E>> Int.toEnumSet(values: Array<E>): EnumSet<E> {
  assert(values.size <= Int.SIZE_BITS)
  return this.toLong().toEnumSet(values)
}

internal fun <E : Enum<E>> EnumSet<E>.toLong(): Long {
  var mask = 0L
  for (modifier in this) {
    // Adding instead of OR-ing gives the same mask because an EnumSet holds each ordinal once.
    mask += 1L.shl(modifier.ordinal)
  }
  return mask
}

internal fun <E : Enum<E>> EnumSet<E>.toInt(): Int {
  return toLong().toInt()
}

internal fun <E : Enum<E>> E.toLong(): Long {
  return 1L.shl(ordinal)
}

internal fun <E : Enum<E>> Long.contains(e: E): Boolean {
  return 1L.and(this.ushr(e.ordinal)) == 1L
}

internal fun <E : Enum<E>> Int.contains(e: E): Boolean {
  return 1.and(this.ushr(e.ordinal)) == 1
}

// A simple reference type is stored as its bare reference; getInlinedSwiftType restores it.
internal fun SwiftType.inline(): Any {
    return (this as? SwiftSimpleReferenceClassTypeImpl)?.reference ?: this
}

internal fun Any.getInlinedSwiftType(): SwiftType = when (this) {
    is SwiftType -> this
    else -> SwiftSimpleReferenceClassTypeImpl(this as SwiftTypeReference)
}

@Contract(value = "!null -> !null; null -> null", pure = true)
internal fun SwiftVariableTypeInfo?.inline(): Any? {
    return when (this) {
        is TypeAnnotationInfo -> this.type?.inline() ?: this
        else -> this
    }
}

internal fun Any.getInlinedVariableTypeInfo(): SwiftVariableTypeInfo = when (this) {
  is SwiftVariableTypeInfo -> this
  else -> TypeAnnotationInfo(getInlinedSwiftType())
}

/**
 * A null slot yields SwiftType.UNKNOWN, and any value that is not a SwiftVariableTypeInfo is
 * treated as an inlined type.
 */
fun Any?.getInlinedVariableTypeInfoType(symbol: SwiftSymbol): SwiftType =
    when (this) {
        is SwiftVariableTypeInfo -> this.getType(symbol)
        null -> SwiftType.UNKNOWN
        else -> getInlinedSwiftType()
    }

fun Any?.getInlinedVariableTypeInfoDeclaredType(symbol: SwiftSymbol): SwiftType? =
    when (this) {
        is SwiftVariableTypeInfo -> this.getDeclaredType(symbol)
        null -> SwiftType.UNKNOWN
        else -> getInlinedSwiftType()
    }

/**
 * Empty lists share SwiftType.EMPTY_ARRAY, single-element lists store the inlined element and
 * longer lists a typed array; getInlinedListOfSwiftType reverses this.
 */
internal fun List<SwiftType>.inline() : Any =
    when (size) {
        0 -> SwiftType.EMPTY_ARRAY
        1 -> first().inline()
        else -> toTypedArray()
    }

@Suppress("UNCHECKED_CAST")
internal fun Any.getInlinedListOfSwiftType(): List<SwiftType> = when (this) {
  is Array<*> -> listOf(*(this as Array<SwiftType>))
  else -> listOf(getInlinedSwiftType())
}

/**
 * Arrays compare by content and single inlined values by ordinary equals;
 * inlinedListOfTypeHashCode hashes the same way so both stay consistent.
 */
internal fun Any?.equalToInlinedListOfSwiftType(other: Any?) = when {
  this is Array<*> && other is Array<*> -> this.contentEquals(other)
  else -> this == other
}

internal fun Any?.inlinedListOfTypeHashCode() = when (this) {
  is Array<*> -> this.contentHashCode()
  else -> this?.hashCode() ?: 0
}

internal fun SwiftParameterNameInfo.inline(): Any =
    when (this) {
        is SwiftExternalInternalParameterName -> this.externalName ?: this
        else -> this
    }

internal fun Any.getInlinedParameterNameInfo(): SwiftParameterNameInfo =
    when (this) {
        is SwiftParameterNameInfo -> this
        else -> SwiftExternalInternalParameterName(this as String)
    }
