package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

/**
 * A processor encapsulating other processors of a given type.
 * Information is primarily gathered from sub-processors.
 */
open class SwiftMergingProcessor<T : SwiftSymbol> : SwiftAbstractResolverProcessor<T> {
  private val processors: Iterable<SwiftAbstractResolverProcessor<out T>>

  /**
   * The accepted kinds are the union of the sub-processors' kinds, so a symbol is offered if any
   * sub-processor accepts its kind.
   */
  constructor(name: String?,
              context: SwiftPlace,
              processors: List<SwiftAbstractResolverProcessor<out T>>)
    : this(name, context, processors.unionSets(), processors)

  constructor(name: String?,
              context: SwiftPlace,
              vararg processors: SwiftAbstractResolverProcessor<out T>)
    : this(name, context, processors.toList())

  /**
   * The iterable is kept as passed, and every query walks it again.
   */
  constructor(name: String?,
              context: SwiftPlace,
              kinds: EnumSet<SwiftDeclarationKind>,
              processors: Iterable<SwiftAbstractResolverProcessor<out T>>)
    : super(name, context, kinds) {
    this.processors = processors
  }

  /**
   * `all` stops at the first sub-processor that returns false, so later ones never see this
   * symbol. It returns true only if every sub-processor asks for more; with no sub-processors it
   * returns true.
   */
  override fun processImpl(symbol: T, state: ResolveState) =
    processors.all { processor -> processor.process(symbol, state) } // yes, all, just all

  override fun hasValidResults() = processors.any { it.hasValidResults() }
  override fun hasAccessibleResults() = processors.any { it.hasAccessibleResults() }
  override fun hasInaccessibleResults() = processors.any { it.hasInaccessibleResults() }
  override fun hasInvalidResults() = processors.any { it.hasInvalidResults() }

  override fun hasAnyResults() = processors.any(SwiftAbstractResolverProcessor<*>::hasAnyResults)
  override fun hasAnyAccessibleResults() = processors.any(SwiftAbstractResolverProcessor<*>::hasAnyAccessibleResults)

  /**
   * Returns any of:
   *
   * 1) results of sub-processors with accessible results if such sub-processors exist
   *
   * 2) results of sub-processors with valid results if such sub-processors exist
   *
   * 3) results of sub-processors with any accessible results if such sub-processors exist
   *
   * 4) all results from all sub-processors
   */
  override val results: List<SwiftSymbolResult<out T>>
    get() = when {
      // Only the first matching tier contributes, so accessible results hide valid-only ones. With
      // no sub-processors every `any` is false and the result is empty.
      hasAccessibleResults() -> processors.filter(SwiftAbstractResolverProcessor<out T>::hasAccessibleResults)
      hasValidResults() -> processors.filter(SwiftAbstractResolverProcessor<out T>::hasValidResults)
      hasAnyAccessibleResults() -> processors.filter(SwiftAbstractResolverProcessor<out T>::hasAnyAccessibleResults)
      else -> processors
    }.flatMap(SwiftAbstractResolverProcessor<out T>::results)

  // only process does merging
  override val filteringStrategy: SwiftFilteringStrategy<in T> get() = SwiftFilteringStrategy.ID
}

/**
 * Duplicate kinds collapse in the set, and an empty input gives an empty set.
 */
internal fun (Iterable<SwiftAbstractResolverProcessor<*>>).unionSets() =
  EnumSet.noneOf(SwiftDeclarationKind::class.java).also {
    forEach { processor ->
      it.addAll(processor.kinds)
    }
  }
