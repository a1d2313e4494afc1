/*
 * Solves for the initializer that a candidate type offers in place of the protocol's required
 * array or dictionary literal initializer. resolveMember maps the protocol initializer to the
 * candidate's own initializer, and wraps the literal in a ConvertibleCallInfo that presents its
 * elements as one argument. It then runs recursive generic inference on that initializer. The
 * literal's type is the image of the resulting function type.
 */
package com.jetbrains.swift.psi.impl.expression.arrayDictionary

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.TypeMemberEquation
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftInitializerSymbol

internal class ExpressibleByArrayDictionaryLiteral(
  private val myExpression: SwiftArrayDictionaryExpressionImpl,
  expectedTypeVariable: GenericVariable,
  private val myProtocolInitializer: SwiftInitializerSymbol
) : TypeMemberEquation<SwiftInitializerSymbol>(myExpression, expectedTypeVariable) {

  /**
   * Returns false, so this search does not unwrap an optional qualifier type.
   */
  override fun isOptionalUnwrappingAllowed(): Boolean = false

  override val comment: String
    get() = "ExpressibleBy(Array/Dictionary)Literal's required initializer searching equation"

  override fun resolveMember(qualifierType: SwiftType): List<SwiftSymbolResult<out SwiftInitializerSymbol>> {
    // A candidate type without a counterpart initializer yields no results rather than an error.
    val initializer = myExpression.findActualInitializer(qualifierType, myProtocolInitializer) ?: return emptyList()
    // The call info expects the same variable this equation solves, passed contravariantly, so the
    // initializer is checked against it.
    val callInfo = ConvertibleCallInfo(myExpression, variable, myProtocolInitializer)
    val value: GenericValue<SwiftType, SwiftSymbolResult<SwiftInitializerSymbol>> = myExpression.newInitializerValue(
      initializer, callInfo)
    // Inference may return null, which listOfNotNull turns into an empty list.
    val resolveContext = myExpression.symbolsManager.resolveContext
    // a fresh object serves as the cache key of this inference
    return listOfNotNull(resolveContext.tryRecursiveGenericInference(Any(), value, CacheKind.Type, myExpression.project))
  }

  // the inferred type is the initializer's function type; the literal gets its image
  override fun inferReturnType(symbolResult: SwiftSymbolResult<out SwiftInitializerSymbol>): SwiftType =
    (super.inferReturnType(symbolResult) as SwiftFunctionType).image
}
