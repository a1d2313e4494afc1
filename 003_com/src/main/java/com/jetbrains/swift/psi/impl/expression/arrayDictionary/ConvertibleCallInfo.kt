package com.jetbrains.swift.psi.impl.expression.arrayDictionary

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.asyncThrows.isInAsyncContext
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAbstractCallInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol

/**
 * Creates the call info of the convertible initializer, that should be called by the short
 * array/dictionary syntax.
 */
internal class ConvertibleCallInfo(
  private val myExpression: SwiftArrayDictionaryExpressionImpl,
  private val myExpectedTypeVariable: GenericVariable,
  private val myProtocolInitializer: SwiftInitializerSymbol
) : SwiftAbstractCallInfo() {
  override fun getPlace(): PsiElement = myExpression

  /**
   * Callers never get a cache key from this call info; the equation that creates it passes its own
   * fresh key.
   */
  override fun getCacheKey(): Any = throw UnsupportedOperationException("inapplicable")

  override fun isQualified() = false

  override fun isCall() = true

  /**
   * The short literal syntax writes no argument labels, so there are none to report.
   */
  override fun getArgumentLabels(): List<String?>? = null

  override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType {
    // An empty array or dictionary literal passes no arguments, so the argument tuple is VOID.
    if (myExpression.isDictionary && myExpression.dictionaryItems.isEmpty()
        || !myExpression.isDictionary && myExpression.arrayItems.isEmpty()
    ) return SwiftType.VOID as SwiftTupleType
    // When types are not being inferred, the argument is SOFT. Otherwise a dictionary passes its
    // key/value pair type and an array passes its element type.
    val item =
      if (!inferTypes) SwiftType.SOFT else if (myExpression.isDictionary) myExpression.dictionaryKeyValuePair else myExpression.arrayItemType
    // the initializer of the protocol should be one-argument
    val externalName = myProtocolInitializer.swiftDeclaredType.domain[0].externalName
    // The name "0" is the fallback when the first parameter has no external name. The assertion
    // below then logs the containing type's qualified name.
    val name = externalName ?: "0"
    // should not be possible, but better save than sorry
    OCLog.LOG.assertTrue(externalName != null, myProtocolInitializer.containingTypeSymbol!!.getQualifiedName(myExpression.project))
    val props = SwiftResolveUtil.props(name, myExpression)
    // The single argument is wrapped as a tuple expression, mirroring a call with one argument.
    val argumentSymbol = SwiftArgumentSymbol(
      props, externalName, null, item)
    return SwiftTypeFactory.getInstance().createTupleTypeOfItems(listOf(argumentSymbol),
                                                                 SwiftTupleType.Producer.TupleExpression)
  }

  /**
   * The incomplete flag and the partial substitutor are ignored; there is always exactly one
   * expectation.
   */
  override fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo> {
    // we are passing the the correct argument type of the initializer, that should be called according to
    // short ones of the literals, and are returning its return type
    val info = SwiftExpectedTypeInfo.contravariant(myExpectedTypeVariable.swiftType)
    return listOf(info)
  }

  override val explicitGenericArguments: List<SwiftType>
    get() = emptyList()

  override val hasExplicitGenerics: Boolean
    get() = false

  override fun isInAsyncContext(): Boolean = myExpression.isInAsyncContext()
}
