/*
 * Accumulates type bindings for generic parameters, associated types and Self, then turns them
 * into a SwiftSubstitutor. The builder is seeded from an existing substitutor, with every entry
 * marked invariant. Each call to addSubstitution or addSelfSubstitution narrows a binding through
 * Value.update and reports whether the binding failed, stayed the same or changed. copy and
 * mergeCopyBackInto let a caller try bindings on a scratch builder and write the whole state back
 * only if it keeps them. buildSubstitutor reads the maps as they stand when it is called.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol

class SwiftSubstitutorBuilderImpl(originalSubstitutor: SwiftSubstitutor, private val project: Project) :
  SwiftSubstitutorBuilder {

  /**
   * Carried along by copy and mergeCopyBackInto, so cost recorded on a scratch copy reaches the
   * original only when the copy is merged back.
   */
  override val conversionCostCounter = SwiftConversionCostCounter()

  private val map = mutableMapOf<SwiftGenericParameterSymbol, Value>()

  /**
   * Keyed by name rather than by symbol, so associated-type symbols with the same name share one
   * binding.
   */
  private val associatedTypeMap = mutableMapOf<String, Value>()

  private var self : Value? = null

  init {
    for ((generic, substitution) in originalSubstitutor.genericParameterSubstitutionMap) {
      map[generic] = SimpleValue(substitution, SwiftCovariance.invariant)
    }
    for ((associatedType, substitution) in originalSubstitutor.associatedTypeSubstitutionMap) {
      associatedTypeMap[associatedType] = SimpleValue(substitution, SwiftCovariance.invariant)
    }

    val originalSelf = originalSubstitutor.self
    if (originalSelf != null) self = SimpleValue(originalSelf.swiftType, SwiftCovariance.invariant)
  }

  /**
   * Starts from an empty substitutor so the init block adds nothing, then takes this builder's
   * whole state.
   */
  override fun copy() = SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY, project).also { copyInto(it) }

  override fun mergeCopyBackInto(original: SwiftSubstitutorBuilder) {
    // Merging a builder into itself would clear its maps before copying from them and wipe every
    // binding, so it returns early.
    if (this === original) return

    // Throws ClassCastException if the original is another SwiftSubstitutorBuilder implementation.
    original as SwiftSubstitutorBuilderImpl
    copyInto(original)
  }

  /**
   * Replaces the target's bindings rather than merging with them; the target's maps stay its own,
   * but they hold the same Value references.
   */
  private fun copyInto(builder: SwiftSubstitutorBuilderImpl) {
    builder.map.apply {
      clear()
      putAll(map)
    }
    builder.associatedTypeMap.apply {
      clear()
      putAll(associatedTypeMap)
    }
    builder.self = self

    conversionCostCounter.mergeCopyBackInto(builder.conversionCostCounter)
  }

  override fun addEquation(left: SwiftType, right: SwiftType, kind: SwiftCovariance, context: SwiftContext, comment: String) {
    // Equations are ignored by this builder
  }
  override fun addSubstitution(genericSymbol: SwiftGenericSymbol,
                               substitution: SwiftType,
                               covariance: SwiftCovariance,
                               context: SwiftContext): SwiftSubstitutorBuilder.Result {
    val existingValue = getExistingValue(genericSymbol)
    // With no prior binding, the symbol's supertypes, composed into one protocol type and marked
    // contravariant, act as the starting bound; a symbol with no supertypes starts from nothing
    // and the new value is taken as is.
    val initial = existingValue ?: getInitialValue(genericSymbol)

    val newValue = SimpleValue(substitution, covariance)

    val finalValue = updateValue(initial, newValue, context) ?: return SwiftSubstitutorBuilder.Result.Failed
    // Compared by identity: update handing back the existing instance means the new value added
    // nothing.
    if (finalValue === existingValue) return SwiftSubstitutorBuilder.Result.NothingChanged

    addValue(genericSymbol, finalValue)

    return SwiftSubstitutorBuilder.Result.Updated
  }

  override fun addSelfSubstitution(substitution : SwiftClassType, covariance: SwiftCovariance, context: SwiftContext): SwiftSubstitutorBuilder.Result {
    val substitutionValue = SimpleValue(substitution, covariance)
    if (self != null) {
      val finalValue = self!!.update(substitutionValue, context) ?: return SwiftSubstitutorBuilder.Result.Failed
      if (finalValue === self) return SwiftSubstitutorBuilder.Result.NothingChanged
      self = finalValue
    } else {
      self = substitutionValue
    }
    return SwiftSubstitutorBuilder.Result.Updated;
  }

  fun getValue(symbol: GenericVariable) = map[symbol]

  private fun getInitialValue(symbol: SwiftGenericSymbol): Value? {
    val base = symbol.getSuperTypes(project)
    if (base.isEmpty()) return null

    val composition = SwiftTypeFactory.getInstance().createProtocolCompositionType(base).resolveType()
    return SimpleValue(composition, SwiftCovariance.contravariant)
  }

  override fun buildSubstitutor(): SwiftSubstitutor {
    // When nothing is bound at all, this returns the shared EMPTY substitutor instead of building
    // a new one.
    if (map.isEmpty() && associatedTypeMap.isEmpty() && self == null) return SwiftSubstitutor.EMPTY

    val types = getTypeMap(map)
    val associatedTypes = getTypeMap(associatedTypeMap)
    val selfType = self?.type
    val selfSymbol = SwiftTypeUtil.resolveClassTypeSymbol(selfType)
    return SwiftSubstitutorImpl.createWithoutCopying(types, associatedTypes, selfSymbol, selfSymbol)
  }

  private fun addValue(variable: SwiftGenericSymbol, value: Value) {
    when (variable) {
      is SwiftGenericParameterSymbol -> map[variable] = value
      else -> associatedTypeMap[variable.name] = value
    }
  }

  private fun getExistingValue(variable: SwiftGenericSymbol): Value? =
    when (variable) {
      is SwiftGenericParameterSymbol -> map[variable]
      else -> associatedTypeMap[variable.name]
    }

  private fun <K> getTypeMap(originalMap: Map<K, Value>): Map<K, SwiftType> {
    val result = mutableMapOf<K, SwiftType>()
    for ((k, v) in originalMap) {
      // Values whose type is still null are left out of the built substitutor.
      val type = v.type
      if (type != null) result[k] = type
    }
    return result
  }

  private fun updateValue(current: Value?, newValue: SimpleValue, context: SwiftContext) = when (current) {
    null -> newValue
    else -> current.update(newValue, context)
  }

}
