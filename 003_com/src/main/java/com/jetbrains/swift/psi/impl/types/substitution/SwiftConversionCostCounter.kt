package com.jetbrains.swift.psi.impl.types.substitution

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.psi.impl.types.unwrapAndCountOptional

/**
 * Tracks the cost of conversions as the recursive resolver descends
 * a constraint system. Each different kind of inexact conversion is
 * tracked in a separate counter.
 * When comparing two conversion costs the costs are compared directly for
 * most cases. Upcast is treated specially when comparing to nil and any conversion as described:
 *
 * Examples:
 * U? to nil to U?? for U? argument:
 *      when arg type is U? -> param type is U?? perform Optional increment
 *      when arg type is U -> nil -> U? perform upcast
 * nil to U?? or U??? for argument of type nil:
 *      perform nil_to_optional(count -1) and one upcast
 * nil to U you get:
 *      perform nil_to_any_optional_base, and upcast - 1 count
 *
 * any is more costly then nil_to_optional because it's at least extracting an optional
 * any to Any? costs 1 upcast + 1Optional
 * U? to any costs 1 anyconversion + 1 upcast + 1 optional
 * optional to optional is more costly than nil so: U? to U?? costs 1 Optional
 *
 * Compare independent of level in recursion :(
 *
 * Result:
 * order, the more costly:
 * Any:
 *      U? to Any
 * Optional: `NonAnyType`? to nil
 *           `NonAnyType`? to `NonAnyType`?
 * NR: optional add some nil ambiguity which may lead to warning
 * Upcast: Type to protocol
 * Literal conversion: Literal over SwiftType.defaultLiteralTypes, order doesn't matter
 */
class SwiftConversionCostCounter : SwiftConversionCost {


  constructor()

  /**
   * Starts from the same counts as other; later adds on either counter do not affect the other.
   */
  constructor(other: SwiftConversionCostCounter) {
    other.cost.copyInto(cost)
  }

  override operator fun get(index: SwiftConversionCost.Index): Int {
    return cost[index.ordinal].toInt()
  }

  fun copy(): SwiftConversionCostCounter {
    return SwiftConversionCostCounter(this)
  }

  /**
   * Overwrites every count in original with this counter's counts rather than adding them
   * together.
   */
  fun mergeCopyBackInto(original: SwiftConversionCostCounter) {
    cost.copyInto(original.cost)
  }

  /**
   * Amount may be negative, so a count can drop below zero. Only the upper end is clamped, at 127,
   * so a long run of conversions saturates instead of wrapping.
   */
  private fun add(index: SwiftConversionCost.Index, amount: Int = 1) {
    val newAmount = cost[index.ordinal] + amount
    cost[index.ordinal] = if (newAmount >= Byte.MAX_VALUE) Byte.MAX_VALUE else newAmount.toByte()
  }

  fun addAnyConversion() = add(SwiftConversionCost.Index.ANY)

  fun addOptionalConversion() = add(SwiftConversionCost.Index.OPTIONAL)

  fun addUpcast() = add(SwiftConversionCost.Index.UPCAST)

  /**
   * A parameter that is AnyObject is counted as an upcast, not as an AnyHashable conversion.
   */
  fun addImplicitAnyHashableConversion(paramSymbol: SwiftTypeSymbol, project: Project) {
    add(if (SwiftResolveUtil.isAnyObject(paramSymbol, project)) SwiftConversionCost.Index.UPCAST else SwiftConversionCost.Index.IMPLICIT_ANYHASHABLE_CONVERSION)
  }

  fun addImplicitCGFloatToDoubleConversion() = add(SwiftConversionCost.Index.CGFLOAT_TO_DOUBLE)

  fun addImplicitDoubleToCGFloatConversion() = add(SwiftConversionCost.Index.DOUBLE_TO_CGFLOAT)

  fun addImplicitPointerConversion() = add(SwiftConversionCost.Index.IMPLICIT_POINTER_CONVERSION)

  fun addLiteralConversion() = add(SwiftConversionCost.Index.LITERAL_CONVERSION)

  fun addVariadicUse() = add(SwiftConversionCost.Index.VARIADIC_USE)

  fun addVariadicUseWithDifferentArgumentCount() = add(SwiftConversionCost.Index.VARIADIC_USE_WITH_DIFFERENT_ARGUMENT_COUNT)

  fun addGenericCall() = add(SwiftConversionCost.Index.GENERIC_CALL)

  /**
   * The arg is unwrapped to its root type, and argLevel counts the optional layers removed. For a
   * root of Any, only the level difference counts: Any? passed to a parameter with paramLevel 2
   * adds 1 OPTIONAL. For any other root, equal levels add ANY plus UPCAST. Otherwise it adds ANY
   * plus paramLevel OPTIONAL.
   */
  fun addAnyOptionalConversion(paramLevel: Int, arg: SwiftType) {

    val (argParamComponent, argLevel) = arg.unwrapAndCountOptional()
    when {
      SwiftType.ANY == argParamComponent -> add(SwiftConversionCost.Index.OPTIONAL, paramLevel - argLevel)
      argLevel == paramLevel -> {
        add(SwiftConversionCost.Index.ANY)
        add(SwiftConversionCost.Index.UPCAST)
      }
      else -> {
        add(SwiftConversionCost.Index.ANY)
        add(SwiftConversionCost.Index.OPTIONAL, paramLevel)
      }
    }
  }

  fun addNilToOptionalConversion(param: SwiftOptionalType) {

    // paramLevel starts at 1 for param's own layer; U?? gives 2. Only the inner components are
    // resolved before the check.
    var rootParamComponent : SwiftType = param.component
    var paramLevel = 1
    while (rootParamComponent is SwiftOptionalType) {
      rootParamComponent = rootParamComponent.component.resolveType()
      paramLevel++
    }
    // For Any??, this adds one NIL_TO_ANY_OPTIONAL_BASE and UPCAST -1. For U?? it adds
    // NIL_TO_OPTIONAL 1, and for U? it adds nothing.
    if (SwiftType.ANY == rootParamComponent) {
      add(SwiftConversionCost.Index.NIL_TO_ANY_OPTIONAL_BASE)
      // -1 level
      add(SwiftConversionCost.Index.UPCAST, 1 - paramLevel)
    } else add(SwiftConversionCost.Index.NIL_TO_OPTIONAL, paramLevel - 1)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    return cost.contentEquals((other as SwiftConversionCostCounter).cost)
  }

  override fun hashCode(): Int {
    return cost.contentHashCode()
  }

  /**
   * The comparison is lexicographic in Index declaration order. The first differing count decides,
   * so an earlier index outweighs any amount of a later one, and reordering Index changes the
   * ranking.
   */
  override operator fun compareTo(other: SwiftConversionCost): Int {
    for (i in SwiftConversionCost.Index.values()) {
      val compared = get(i).compareTo(other[i])
      if (compared != 0) return compared
    }
    return 0
  }

  override fun toString(): String {
    return SwiftConversionCost.Index.values().mapNotNull(::describeCost).joinToString(" + ")
  }

  private fun describeCost(index: SwiftConversionCost.Index): String? {
    val multiplier = get(index)
    // A negative UPCAST count comes only from nil-to-Any-optional conversions, so it is shown as a
    // positive increment.
    return if (index == SwiftConversionCost.Index.UPCAST && multiplier < 0)
      describeCost(-multiplier, "NIL_TO_ANY_OPTIONAL_INCREMENT")
    else
      describeCost(multiplier, index.name)
  }

  private fun describeCost(multiplier: Int, name: String): String? {
    return when (multiplier) {
      0 -> null
      1 -> name
      else -> "$multiplier * $name"
    }
  }

  /**
   * Holds one byte per Index, addressed by ordinal.
   */
  private val cost = ByteArray(SwiftConversionCost.Index.values().size)
}
