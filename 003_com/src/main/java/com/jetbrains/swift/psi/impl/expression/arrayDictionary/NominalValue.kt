/*
 * Builds the solver view of an array or dictionary literal as Array<item> or Dictionary<key,
 * value> over fresh synthetic variables. The constructor picks the shape from
 * expression.isDictionary and creates the variables. It then puts one lazy constraint per
 * contributing item into equations. It puts the contextual expected-type constraint and the ANY
 * fallbacks into additionalEquations. inferResult rebuilds the same shape from the solved
 * variables, reading them in the order they were added to genericVariables.
 */
package com.jetbrains.swift.psi.impl.expression.arrayDictionary

import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftAdditionalExpectedTypeEquation
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftImplicitSelfExpression
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType

internal class NominalValue(private val expression: SwiftArrayDictionaryExpressionImpl) : GenericValue<SwiftType, SwiftType> {

  override val genericVariables: Set<GenericVariable>
  private val myValue: SwiftClassType
  override val equations: List<Equation>
  override val additionalEquations: List<Equation>
  /**
   * Declared before the init block, so it is already set when the block passes it to every type
   * and equation it builds.
   */
  private val myContext = SwiftContext.of(expression)

  /**
   * Each branch assigns genericVariables before calling any helper, because createItemEquation and
   * createExpectedTypeEquation both read it.
   */
  init {
    val equations = mutableListOf<Equation>()
    val additionalEquations = mutableListOf<Equation>()
    if (expression.isDictionary) {
      val keyVariable = GenericVariable.createSyntheticVariable("key", expression)
      val valueVariable = GenericVariable.createSyntheticVariable("value", expression)
      genericVariables = setOf(keyVariable, valueVariable)

      val keyType = keyVariable.swiftType
      val valueType = valueVariable.swiftType

      // The dictionary type is built from the still-unsolved key and value variables, so the
      // expected-type equation lets the surrounding context constrain both at once.
      myValue = SwiftDictionaryTypeImpl.createMaybeDictionaryType(keyType, valueType, myContext)
      additionalEquations += createExpectedTypeEquation(myValue, "Dictionary expression expected type")

      val dictionaryItems = expression.dictionaryItems
      // The ANY fallbacks are added only when there is at least one entry, so an empty literal
      // such as [:] gets none and depends on the expected type alone.
      if (dictionaryItems.isNotEmpty()) {
        additionalEquations += ConcreteTypeEquation(
          keyType,
          SwiftExpectedTypeInfo.contravariant(SwiftType.ANY),
          setOf(keyVariable),
          myContext,
          "key fallback type"
        )
        additionalEquations += ConcreteTypeEquation(
          valueType,
          SwiftExpectedTypeInfo.contravariant(SwiftType.ANY),
          setOf(valueVariable),
          myContext,
          "value fallback type"
        )
      }
      // Each key and each value gets its own equation labelled with its index. Parts that
      // canAffectType rejects, such as an implicit member, add no equation.
      for ((dictIdx, item) in dictionaryItems.withIndex()) {
        item.key.let {
          if (it.canAffectType())
            equations += createItemEquation(keyType, it, "Dictionary expression key type at index $dictIdx")
        }
        // An entry with no value constrains only the key variable.
        item.value?.let {
          if (it.canAffectType())
            equations += createItemEquation(valueType, it, "Dictionary expression value type at index $dictIdx")
        }
      }
    } else {
      val itemVariable = GenericVariable.createSyntheticVariable("item", expression)
      val itemType = itemVariable.swiftType
      genericVariables = setOf(itemVariable)

      myValue = SwiftArrayTypeImpl.createMaybeArrayType(itemType, myContext)
      additionalEquations += createExpectedTypeEquation(myValue, "Array expression expected type")

      val arrayItems = expression.arrayItems
      // As with dictionaries, an empty [] gets no fallback equation.
      if (arrayItems.isNotEmpty()) {
        additionalEquations += ConcreteTypeEquation(
          itemType,
          SwiftExpectedTypeInfo.contravariant(SwiftType.ANY),
          setOf(itemVariable),
          myContext,
          "item fallback type"
        )
      }
      // For [1, .zero] only index 0 yields an equation, since the implicit member at index 1 is
      // filtered out by canAffectType.
      for ((arrayIdx, item) in arrayItems.withIndex()) {
        if (item.canAffectType())
          equations += createItemEquation(itemType, item, "Array expression value type at index $arrayIdx")
      }
    }
    this.equations = equations
    this.additionalEquations = additionalEquations
  }

  /**
   * The item type is read inside a lambda, so it is computed only when the solver evaluates the
   * equation. An UNKNOWN type, compared by identity, becomes ANY before being wrapped as covariant
   * expected-type info.
   */
  private fun createItemEquation(variableType: SwiftType, expression: SwiftExpression, comment: String): LazyTypeEquation =
    LazyTypeEquation(
      variableType,
      { SwiftExpectedTypeInfo.covariant(expression.type.takeIf { it !== SwiftType.UNKNOWN } ?: SwiftType.ANY) },
      genericVariables,
      myContext,
      comment
    )

  // Implicit member and implicit self expressions (also as callees) don't contribute to the inferred type
  private fun SwiftExpression.canAffectType(): Boolean =
    when (this) {
      is SwiftImplicitMemberExpression, is SwiftImplicitSelfExpression -> false
      is SwiftCallExpression -> invokedExpression?.canAffectType() ?: true
      else -> true
    }

  /**
   * Passes the whole Array or Dictionary type, so the contextual type constrains every variable in
   * genericVariables together.
   */
  private fun createExpectedTypeEquation(
    value: SwiftClassType,
    comment: String,
  ): Equation = SwiftAdditionalExpectedTypeEquation(
    value,
    genericVariables,
    expression,
    comment,
  )

  override val value: SwiftType
    get() = myValue

  override fun inferResult(substitutor: SwiftSubstitutor): SwiftType {
    // setOf keeps insertion order, so for a dictionary the first variable is the key and the
    // second the value. The array case has only the item variable.
    val iterator = genericVariables.iterator()
    if (expression.isDictionary) {
      val key = substitutor.substitute(iterator.next())
      val value = substitutor.substitute(iterator.next())
      return SwiftDictionaryTypeImpl.createMaybeDictionaryType(key, value, myContext)
    }
    else {
      val item = substitutor.substitute(iterator.next())
      return SwiftArrayTypeImpl.createMaybeArrayType(item, myContext)
    }
  }
}
