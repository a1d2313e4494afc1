/*
 * Computes a common supertype (least upper bound) for Swift types. The public entry folds a
 * collection pairwise. Each pair step handles ANY and NIL, strips optional layers, merges the bare
 * types and wraps the result again. Bare types are tried in a fixed order: assignability, then
 * opaque types resolved to their component, then shared superclass chains, metatype components,
 * function images with equal domains, and finally a composition of common super protocols. A null
 * from any step means no bound exists and ends the whole fold.
 */
@file:JvmName("SwiftTypeBoundUtil")

package com.jetbrains.swift.psi.impl.types

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftSubstitutionCache
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOpaqueType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

fun <T> getLeastUpperBoundType(items: Collection<T>, typeFunction: (T) -> SwiftType, context: SwiftContext): SwiftType? {
  // Empty input yields UNKNOWN rather than null, so "nothing to merge" stays distinct from "no
  // common type".
  if (items.isEmpty()) return SwiftType.UNKNOWN

  // Folds left: for [X, Y, Z] this computes lub(lub(X, Y), Z), and a single item comes back
  // unchanged. The inline reduce lets `return null` leave the whole function at the first pair
  // without a bound.
  return items.asSequence().map(typeFunction).reduce { a, b ->
    getLeastUpperBoundType(a, b, context) ?: return null
  }
}

private fun getLeastUpperBoundType(a: SwiftType, b: SwiftType, context: SwiftContext): SwiftType? {
  // ANY absorbs every other type, so it is returned before any unwrapping.
  if (a == SwiftType.ANY) return a
  if (b == SwiftType.ANY) return b

  // Each side is split into an unwrapped type and an optional count, and the counts decide how
  // many optional layers the result gets.
  val (unwrappedA, optionalCountA) = a.unwrapAndCountOptional()
  val (unwrappedB, optionalCountB) = b.unwrapAndCountOptional()

  // nil merged with a non-optional type gives an optional of that type
  if (a === SwiftType.NIL) {
    // An operand that is already optional, or also NIL, is returned as is. For example, lub(nil,
    // Int?) is Int? and lub(nil, Int) is Int?.
    return if (b !== SwiftType.NIL && optionalCountB <= 0) wrapInOptional(b, context, 1) else b
  }

  if (b === SwiftType.NIL) {
    return if (a !== SwiftType.NIL && optionalCountA <= 0) wrapInOptional(a, context, 1) else a
  }

  // When neither side had optional layers, this bare result is returned directly below.
  val unwrap = getUnwrappedLeastUpperBoundType(unwrappedA, unwrappedB, context)
  if (unwrap != null && (optionalCountA > 0 || optionalCountB > 0)) {
    // the result keeps the deepest optional nesting of both types
    var level = maxOf(optionalCountA, optionalCountB)
    // Example: with counts 12 and 3, the level 12 exceeds 10, so the result is wrapped only 3
    // times.
    if (level > 10) {
      // unusually deep nesting: report it and fall back to the common depth
      val app = ApplicationManager.getApplication()
      // The error is logged only in unit-test or internal mode. Otherwise the fallback happens
      // silently.
      if (app.isUnitTestMode || app.isInternal) {
        OCLog.LOG.error("Possible infinite loop")
      }
      level = minOf(optionalCountA, optionalCountB)
    }

    return wrapInOptional(unwrap, context, level)
  }

  return unwrap
}

/**
 * Calls createOptionalType once per level, so a level of 0 returns the type unchanged.
 */
private fun wrapInOptional(type: SwiftType, context: SwiftContext, level: Int): SwiftType {
  val typeFactory = SwiftTypeFactory.getInstance()
  var result: SwiftType = type
  repeat(level) {
    result = typeFactory.createOptionalType(result, context)
  }
  return result
}

/**
 * Assignability is checked first, so a subtype pair returns the wider side without resolving any
 * symbols. Opaque types are replaced by their resolved component and tried again.
 */
private fun getUnwrappedLeastUpperBoundType(a: SwiftType, b: SwiftType, context: SwiftContext): SwiftType? {
  return when {
    a.isAssignableFrom(b, context) -> a
    b.isAssignableFrom(a, context) -> b
    a is SwiftOpaqueType -> getUnwrappedLeastUpperBoundType(a.component.resolveType(), b, context)
    b is SwiftOpaqueType -> getUnwrappedLeastUpperBoundType(a, b.component.resolveType(), context)

    a is SwiftClassType && b is SwiftClassType -> {
      // If either class type resolves to no symbol result, no bound exists.
      val advancedA = a.advancedResolve().asSymbolResult() ?: return null
      val advancedB = b.advancedResolve().asSymbolResult() ?: return null

      // The superclass-chain search is used only when both symbols are classes. Any other symbol
      // kind falls back to the protocol intersection.
      if (advancedA.symbol is SwiftClassSymbol && advancedB.symbol is SwiftClassSymbol) {
        getUnwrappedLeastUpperBoundClass(advancedA, advancedB, context)
      }
      else getUnwrappedLeastUpperBoundProtocol(a, b, context)
    }

    a is SwiftMetaType || b is SwiftMetaType -> {
      when {
        // Special rule for metatypes: lub(T.Type, T2.Type) = lub(T, T2).Type.
        a is SwiftImplementationMetaType && b is SwiftImplementationMetaType -> {
          val lubComponent = getUnwrappedLeastUpperBoundType(a.component, b.component, context) ?: return null
          SwiftTypeFactory.getInstance().createImplementationMetaType(lubComponent)
        }
        else -> null
      }
    }

    a is SwiftFunctionType || b is SwiftFunctionType -> {
      when {
        // Only functions with equal domains are merged, by merging their images.
        a is SwiftFunctionType && b is SwiftFunctionType && a.domain == b.domain -> {
          val lubImage = getLeastUpperBoundType(a.image, b.image, context) ?: return null
          a.substitute(a.domain, lubImage)
        }
        else -> null
      }
    }

    else ->
      // Remaining types are merged through their common super protocols.
      getUnwrappedLeastUpperBoundProtocol(a, b, context)
  }
}

/**
 * Finds the shared ancestor nearest the start of a's chain whose generic arguments agree for both
 * sides. It then substitutes that ancestor's type using a's substitutor.
 */
fun getUnwrappedLeastUpperBoundClass(a: SwiftSymbolResult<out SwiftTypeSymbol>, b: SwiftSymbolResult<out SwiftTypeSymbol>, context: SwiftContext): SwiftType? {
  val chainA = getSuperTypeChain(a.symbol, context)
  val chainB = getSuperTypeChain(b.symbol, context)
  val commonParent = findCommonClassAncestor(chainA, chainB) { checkGenericParameters(it, a, b, context) } ?: return null
  val substitutionCache = SwiftSubstitutionCache.getInstance(context.project)
  val substitutor = substitutionCache.get(a.symbol, commonParent, a.substitutor, context)
  return substitutor.substitute(commonParent.swiftType)
}

/**
 * Collects every symbol the walker reports, in walk order. The processor returns true so the walk
 * never stops early.
 */
private fun getSuperTypeChain(receiver: SwiftTypeSymbol, context: SwiftContext) = buildList {
  val processor = SymbolStateProcessor { it, _ -> add(it); true }
  SwiftSuperTypesWalker.withRawTypes(context, processor).limitWalking(receiver.declarationKind).walkUnsubstituted(receiver)
}

private fun findCommonClassAncestor(
  chainA: List<SwiftTypeSymbol>,
  chainB: List<SwiftTypeSymbol>,
  where: (SwiftTypeSymbol) -> Boolean
): SwiftTypeSymbol? {
  val sizeA = chainA.size
  val sizeB = chainB.size
  // The chains are aligned at their ends, with i counting positions from the tail and entries
  // compared by identity. Example: for [C, B, R] and [D, R], i=2 compares B with D and fails, then
  // i=1 matches R.
  for (i in minOf(sizeA, sizeB) downTo 1) {
    val commonParent = chainA[sizeA - i]
    if (commonParent !== chainB[sizeB - i]) continue
    // A matching symbol that the predicate rejects does not end the search. The loop moves on
    // toward the tail.
    if (where(commonParent)) return commonParent
  }
  return null
}

private fun checkGenericParameters(commonParent: SwiftTypeSymbol, a: SwiftSymbolResult<out SwiftTypeSymbol>, b: SwiftSymbolResult<out SwiftTypeSymbol>, context: SwiftContext): Boolean {
  // A non-generic ancestor is always acceptable.
  if (commonParent.genericParameters.isEmpty()) return true
  val substitutionCache = SwiftSubstitutionCache.getInstance(context.project)
  val substitutorA = substitutionCache.get(a.symbol , commonParent, a.substitutor, context)
  val substitutorB = substitutionCache.get(b.symbol , commonParent, b.substitutor, context)
  // Each generic parameter must map to equal types under both substitutors. For example, Base<Int>
  // and Base<String> reject Base.
  return commonParent.genericParameters.all { substitutorA.substitute(it) == substitutorB.substitute(it) }
}

fun getUnwrappedLeastUpperBoundProtocol(a: SwiftType, b: SwiftType, context: SwiftContext): SwiftType? {
  // check that both types resolve to protocols only
  if (containsNonProtocol(a)) return null
  if (containsNonProtocol(b)) return null

  // find the set of super protocols of the first type
  val superProtocolsOfA = collectSuperProtocols(a, context)

  // find the set of super protocols of the second type
  val superProtocolsOfB = collectSuperProtocols(b, context)

  // intersect two sets of super protocols, keeping only those whose type is a class type
  val superProtocolsIntersection = superProtocolsOfA
    .intersect(superProtocolsOfB)
    .mapNotNull { it.swiftType as? SwiftClassType }
    .toList()

  // there must be some common super protocols
  return if (superProtocolsIntersection.isNotEmpty()) {
    // create a protocol composition type using computed intersection of super protocols
    SwiftTypeFactory.getInstance().createProtocolCompositionType(superProtocolsIntersection).resolveType()
  }
  else null
}

private fun containsNonProtocol(type: SwiftType): Boolean =
  !SwiftTypeUtil.resolveSymbolResults(type) { it -> it.symbol is SwiftProtocolSymbol }

private fun collectSuperProtocols(type: SwiftType, context: SwiftContext): Set<SwiftTypeSymbol> {
  // The LinkedHashSet keeps walk order, so the later intersection lists the composition members in
  // the order they appear for the first type.
  val superProtocols = LinkedHashSet<SwiftTypeSymbol>()

  // find the set of super protocols of the type
  val processor = SymbolStateProcessor { it, _ ->
    superProtocols.add(it)
    true
  }
  // Superclasses and extensions without a super type are skipped. Every symbol the walker still
  // reports is added to the set.
  SwiftSuperTypesWalker.withRawTypes(context, processor).skipSuperClasses().skipExtensionsWithoutSuperType().walk(type)

  return superProtocols
}
