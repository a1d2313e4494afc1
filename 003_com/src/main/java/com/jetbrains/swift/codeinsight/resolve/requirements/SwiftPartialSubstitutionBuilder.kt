/*
 * Builds a tree of partial substitutions for Swift generic requirements. Each builder keeps
 * conformances plus child builders for associated types (keyed by name) and generic parameters
 * (keyed by symbol), which are reached by walking qualified type references. An exact type from a
 * same-type requirement replaces a child's collected children. propagateConformances merges in the
 * children of each conformance's own builder, obtained from the inferrer session, and links a
 * nested associated type that repeats an ancestor back to that ancestor. build then turns the tree
 * into a SwiftSubstitutor whose values are exact types or SwiftPartialType instances, with a depth
 * limit guarding against recursion.
 */
package com.jetbrains.swift.codeinsight.resolve.requirements

import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftPartialType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal abstract class SwiftPartialSubstitutionBuilder(private val session: SwiftRequirementSubstitutionInferrer) {
  val conformances = mutableSetOf<SwiftClassType>()
  /**
   * Keyed by name, so distinct associated-type symbols that share a name also share one builder.
   */
  val associatedTypes = mutableMapOf<String, PartialTypeBuilder>()
  val genericParameters = mutableMapOf<SwiftGenericParameterSymbol, PartialTypeBuilder>()
  /**
   * Becomes true in propagateConformances once every conformance's builder was already complete.
   * After that, addConformances logs an error and ignores its input.
   */
  internal var fullyConstructed = false
    private set

  abstract val symbol: SwiftSymbol
  abstract val parent: SwiftPartialSubstitutionBuilder?

  fun addConformances(conformances: Collection<SwiftClassType>) {
    if (fullyConstructed) {
      return OCLog.LOG.error("Unexpected recursion")
    }
    this.conformances.addAll(conformances)
  }

  /**
   * Walks the qualifiers from index, creating child builders as needed, and sets the exact type
   * only at the last qualifier. For example, qualifiers [T, Element] from index 0 give T's builder
   * a child Element with that exact type. A qualifier that does not resolve to a generic symbol
   * ends the walk silently.
   */
  fun setChildType(type: SwiftType, qualifiers: List<SwiftTypeReference>, index: Int) {
    val symbol = qualifiers[index].resolve() as? SwiftGenericSymbol ?: return
    val builder = getChildBuilder(symbol)
    if (index == qualifiers.size - 1) {
      builder.setExactType(type)
    }
    else {
      builder.setChildType(type, qualifiers, index + 1)
    }
  }

  fun addChildConformances(child: SwiftGenericSymbol, conformances: Collection<SwiftClassType>) {
    if (conformances.isEmpty()) return
    getChildBuilder(child).addConformances(conformances)
  }

  /**
   * Same walk as setChildType, but it adds conformances at the last qualifier. An empty collection
   * returns before any child builder is created.
   */
  fun addChildConformances(
    conformances: Collection<SwiftClassType>, childQualifiers: List<SwiftTypeReference>,
    index: Int
  ) {
    if (conformances.isEmpty()) return
    val symbol = childQualifiers[index].resolve() as? SwiftGenericSymbol ?: return
    val builder = getChildBuilder(symbol)
    if (index == childQualifiers.size - 1) {
      builder.addConformances(conformances)
    }
    else {
      builder.addChildConformances(conformances, childQualifiers, index + 1)
    }
  }

  /**
   * getOrPut makes repeated lookups return the same builder. Any other kind of generic symbol
   * throws.
   */
  private fun getChildBuilder(symbol: SwiftGenericSymbol) = when (symbol) {
    is SwiftAssociatedTypeSymbol -> associatedTypes.getOrPut(symbol.name) { PartialTypeBuilder(symbol, this) }
    is SwiftGenericParameterSymbol -> genericParameters.getOrPut(symbol) { PartialTypeBuilder(symbol, this) }
    else -> throw IllegalArgumentException("unknown generic symbol $symbol")
  }

  fun propagateConformances(limit: Int) {
    // limit drops by one per nesting level. Reaching zero, or re-entering a builder that is
    // already complete, logs an error and stops.
    if (fullyConstructed || limit == 0) return OCLog.LOG.error("Unhandled recursion")
    // Merging runs before the children are visited, so the merged entries are propagated in this
    // same pass.
    fullyConstructed = applyConformancesToChildren()

    for (builder in genericParameters.values) {
      builder.propagateConformances(limit - 1)
    }

    for ((name, builder) in associatedTypes) {
      val recursiveReference = builder.findAssociatedTypeRecursion()
      if (recursiveReference != null) {
        // Assigning to an existing key does not change the map's structure, so the iteration
        // continues. The entry now points at the ancestor builder, which ends the nesting.
        associatedTypes[name] = recursiveReference
      }
      else {
        builder.propagateConformances(limit - 1)
      }
    }
  }

  private fun applyConformancesToChildren(): Boolean {
    // applyConformanceToChild is evaluated before &&, so every conformance is applied even after
    // one fails. An empty set yields true.
    return conformances.fold(true) { hasResult, conformance ->
      applyConformanceToChild(conformance) && hasResult
    }
  }

  private fun applyConformanceToChild(conformance: SwiftClassType): Boolean {
    // A conformance that cannot be resolved counts as applied.
    val conformanceSymbol = SwiftTypeUtil.resolveClassTypeSymbol(conformance) ?: return true
    val builder = session.inferBuilder(conformanceSymbol)

    // The conformance's children can only be merged once its builder is complete
    if (!builder.fullyConstructed) return false
    mergeChildren(builder)
    return true
  }

  /**
   * Associated types are always merged. Generic parameters are merged only when this builder
   * belongs to an extension.
   */
  private fun mergeChildren(builder: SubstitutionBuilder) {
    for (other in builder.associatedTypes.values) {
      mergeChild(other)
    }
    if (symbol is SwiftExtensionSymbol) {
      // `SELF` generic parameters from protocols should not be merged here
      for (other in builder.genericParameters.values) {
        mergeChild(other)
      }
    }
  }

  private fun mergeChild(other: PartialTypeBuilder) {
    val builder = getChildBuilder(other.symbol)
    // An exact type already present wins. Otherwise the other builder's exact type is copied, or
    // else its conformances are added; its nested children are not copied.
    builder.exactType?.let { return }
    other.exactType?.let { builder.setExactType(it) } ?: builder.addConformances(other.conformances)
  }

  protected fun <Key> buildChildren(
    target: MutableMap<Key, SwiftType>,
    originalMap: MutableMap<Key, PartialTypeBuilder>,
    limit: Int
  ) {
    // Each level down passes limit - 1, so deep or cyclic trees stop with an error.
    if (limit <= 0) {
      OCLog.LOG.error("Unexpected recursion")
      return
    }
    for ((key, partialBuilder) in originalMap) {
      target[key] = partialBuilder.build(limit - 1)
    }
  }

  class SubstitutionBuilder(
    override val symbol: SwiftGenericOwnerSymbol,
    session: SwiftRequirementSubstitutionInferrer
  ) : SwiftPartialSubstitutionBuilder(session) {
    override val parent: SubstitutionBuilder? = null

    /**
     * Fresh maps are built on each call from the current child builders.
     */
    fun build(limit: Int): SwiftSubstitutor {
      val genericParameters = mutableMapOf<SwiftGenericParameterSymbol, SwiftType>()
      val associatedTypes = mutableMapOf<String, SwiftType>()
      buildChildren(genericParameters, this.genericParameters, limit)
      buildChildren(associatedTypes, this.associatedTypes, limit)
      return SwiftSubstitutorImpl.create(genericParameters, associatedTypes, null, null)
    }
  }

  class PartialTypeBuilder(
    override val symbol: SwiftGenericSymbol,
    override val parent: SwiftPartialSubstitutionBuilder
  ) : SwiftPartialSubstitutionBuilder(parent.session) {
    /**
     * Set only through setExactType, which also drops the collected children.
     */
    var exactType: SwiftType? = null
      private set
    private var partialType: SwiftPartialType? = null

    internal fun setExactType(type: SwiftType) {
      exactType = type

      // An exact type replaces any collected children
      associatedTypes.clear()
      genericParameters.clear()
    }

    /**
     * Checked in order: the exact type, then the cached partial type, and only then a new one is
     * created.
     */
    fun build(limit: Int): SwiftType = exactType
                                       ?: partialType
                                       ?: run {
                                         if (genericParameters.isNotEmpty()) {
                                           OCLog.LOG.error("No generic parameters expected for partial type")
                                         }
                                         if (conformances.isEmpty() && associatedTypes.isEmpty()) {
                                           OCLog.LOG.error("Builder should not exist")
                                         }
                                         val associatedTypes = mutableMapOf<String, SwiftType>()
                                         val created = SwiftPartialType(symbol, conformances.toList(), associatedTypes)
                                         // The result is cached before the children are built, so
                                         // a child that links back to this builder through
                                         // findAssociatedTypeRecursion returns this same instance
                                         // instead of recursing.
                                         partialType = created
                                         buildChildren(associatedTypes, this.associatedTypes, limit)
                                         created
                                       }

    @Suppress("ReturnCount")
    fun findAssociatedTypeRecursion(): PartialTypeBuilder? {
      // Builder with generic parameters and associated types could not be matched with same one from the outer builder
      if (associatedTypes.isNotEmpty() || genericParameters.isNotEmpty()) return null

      // Climbs only through PartialTypeBuilder parents and stops at the root SubstitutionBuilder.
      // For example, an inner Element under an outer Element with equal conformances resolves to
      // the outer builder.
      var currentParent = parent
      while (currentParent is PartialTypeBuilder) {
        if (currentParent.symbol is SwiftAssociatedTypeSymbol &&
            currentParent.symbol.name == symbol.name &&
            currentParent.conformances == conformances
        ) {
          return currentParent
        }
        currentParent = currentParent.parent
      }
      return null
    }
  }
}
