/*
 * Follows a type alias through chains of further aliases, breadth-first, and gathers the non-alias
 * types they end in. The constructor seeds the queue and visited set with the starting alias, and
 * resolve() drains the queue. Class types and protocol members that name other aliases are queued
 * again, and everything else is substituted and added to Result. Result holds one type of any
 * kind, merges several class types into a protocol composition, or turns Invalid on any other mix,
 * which ends the loop and yields null.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.ArrayDeque
import com.jetbrains.swift.psi.impl.types.substitution.recursionSafeSubstitution

class SwiftTypeAliasResolver(typeAliasSymbol: SwiftTypeAliasSymbol, originalSubstitutor: SwiftSubstitutor) {
  private val queue = ArrayDeque<SwiftSymbolResult<SwiftTypeAliasSymbol>>()
  private val visited = HashSet<SwiftTypeAliasSymbol>()
  /**
   * It starts as Initial with a null value, so a chain that adds nothing resolves to null.
   */
  private var result: Result = Result.Initial

  init {
    queue.add(SwiftSymbolResult.create(typeAliasSymbol, originalSubstitutor))
    visited.add(typeAliasSymbol)
  }

  fun resolve(): SwiftType? {
    // Invalid absorbs every later addition, so there is no point draining the rest of the queue.
    while (queue.isNotEmpty() && result != Result.Invalid) {
      val symbolResult = queue.removeFirst()
      val targetType = SwiftTypeUtil.simplify(symbolResult.symbol.targetType)
      when (targetType) {
        is SwiftClassType -> processClassType(targetType, symbolResult.substitutor)
        is SwiftProtocolCompositionType -> processProtocolComposition(targetType, symbolResult.substitutor)
        else -> result += recursionSafeSubstitution(symbolResult.substitutor, targetType)
      }
    }
    return result.value
  }

  private fun processProtocolComposition(targetType: SwiftProtocolCompositionType, substitutor: SwiftSubstitutor) {
    // ANY is added whole rather than expanded; since it is not a class type, it survives only as
    // the sole result.
    if (targetType !== SwiftType.ANY) {
      for (protocol in targetType.protocols) {
        // Stop at the first member that invalidates the result.
        processClassType(protocol as SwiftClassType, substitutor)
        if (result == Result.Invalid) return
      }
    }
    else {
      result += targetType
    }
  }

  private fun processClassType(targetType: SwiftClassType, substitutor: SwiftSubstitutor) {
    val symbolResult = targetType.advancedResolve().asSymbolResult()
    // A type that does not resolve to an alias is an end point and is added after substitution.
    if (symbolResult == null || symbolResult.symbol !is SwiftTypeAliasSymbol) {
      result += recursionSafeSubstitution(substitutor, targetType)
    }
    else if (visited.add(symbolResult.symbol as SwiftTypeAliasSymbol)) {
      queue.addLast(substitute(symbolResult, substitutor))
    }
  }

  private fun substitute(symbolResult: SwiftSymbolResult<out SwiftTypeSymbol>,
                         substitutor: SwiftSubstitutor): SwiftSymbolResult<SwiftTypeAliasSymbol> {
    // With no outer substitution, the alias keeps its own substitutor unchanged.
    if (substitutor == SwiftSubstitutor.EMPTY) return symbolResult as SwiftSymbolResult<SwiftTypeAliasSymbol>

    val symbol = symbolResult.symbol as SwiftTypeAliasSymbol
    val aliasSubstitutor = symbolResult.substitutor
    return SwiftSymbolResult.create(symbol, SwiftSubstitutionUtil.compose(aliasSubstitutor, substitutor, true))
  }

  private sealed class Result {
    abstract operator fun plus(type: SwiftType) : Result
    abstract val value: SwiftType?

    object Initial : Result() {
      override fun plus(type: SwiftType): Result = Single(type)
      override val value: SwiftType? = null
    }

    object Invalid : Result() {
      override fun plus(type: SwiftType) = this
      override val value: SwiftType? = null
    }

    private class Single(val type: SwiftType) : Result() {
      override fun plus(type: SwiftType): Result {
        // Example: with B and C as class types, Single(B) + C becomes Multiple[B, C], and its
        // value is the composition of B and C.
        return if (type is SwiftClassType && this.type is SwiftClassType) Multiple(mutableListOf(this.type, type))
        else Invalid
      }

      override val value = type
    }

    private class Multiple(val types: MutableList<SwiftClassType>) : Result() {
      override fun plus(type: SwiftType): Result {
        if (type is SwiftClassType) {
          // Further class types extend the list; any other type drops the result to Invalid.
          types.add(type)
        }
        else return Invalid
        return this
      }

      override val value: SwiftType
        get() = SwiftTypeFactory.getInstance().createProtocolCompositionType(types)
    }
  }

  private fun recursionSafeSubstitution(substitutor: SwiftSubstitutor, type: SwiftType): SwiftType {
    // The set of visited aliases is passed to the substitutor's recursion-safe substitution.
    return substitutor.recursionSafeSubstitution(type, visited)
  }
}
