/*
 * Resolves calls on values that are not themselves callable by searching the callee's class types,
 * first for `callAsFunction` methods and then, on `@dynamicCallable` types, for `dynamicallyCall`
 * methods. Those methods are rewritten into synthetic symbols whose parameter list matches the
 * call's arguments. `processCallableObjectMethods` runs both passes through resolver processors,
 * and the private helpers build the rewritten function types. `isDynamicCall` checks the same two
 * method shapes at the declaration level, by syntax alone.
 */
@file:JvmName("SwiftDynamicCallableResolveUtil")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDynamicCallableResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.impl.types.SwiftDynamicDomain
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.impl.SwiftDynamicCallableSymbol
import com.jetbrains.swift.codeinsight.attributes.isDynamicCallableType

/**
 * Searches for either `callAsFunction` method or
 * `@dynamicCallable` interpretation on the [callableResults].
 *
 * If `callAsFunction` as directly found with viable argument list,
 * `@dynamicCallable` interpretation is not considered.
 *
 * @param callableResults currently resolved call candidates.
 * @param otherResults other symbol results, that are not currently callable.
 * @param checkUpToArgument check applicability criteria only for the first n arguments (for incomplete call analysis).
 * @param checkTypes check argument types (for incomplete call analysis).
 * @param context context, i.e. place where method call is
 *
 * @return list of new symbol results:
 *           - result list contains found SwiftSymbolResult objects
 *           - result list is empty if current resolution state is considered good enough
 *           - result is missing (i.e. `null`) if there are no new results found
 */
fun processCallableObjectMethods(callableResults: List<SwiftSymbolResult<out SwiftSymbol>>,
                                 otherResults: List<SwiftSymbolResult<out SwiftSymbol>>,
                                 callInfo: SwiftCallableReferenceInfo,
                                 checkUpToArgument: Int,
                                 checkTypes: Boolean,
                                 context: SwiftPlace): List<SwiftSymbolResult<out SwiftCallableSymbol>>? {
  // If nothing is marked not-callable and there are no other results, the call already resolved
  // normally, so the empty list tells the caller to keep its current results.
  if (otherResults.isEmpty() && callableResults.none { it.validity.isNotCallable() }) {
    // completely not interesting
    return emptyList()
  }

  // 1. callAsFunction method
  val methodProcessor = SwiftCallableResolverProcessor<SwiftFunctionSymbol>(
    "callAsFunction", context, SwiftDeclarationKind.method.asEnumSet(), callInfo, checkUpToArgument, checkTypes
  )
  // Only results marked not-callable, plus every other result, supply callee types. Types that do
  // not resolve to a class are dropped, and duplicates are removed so each class is scanned once.
  // The sequence is lazy, so step 2 evaluates it again.
  val calleeTypes = (callableResults.asSequence().filter { it.validity.isNotCallable() } + otherResults.asSequence())
    .map { it.symbol.swiftType?.resolveType() }
    .filterIsInstance<SwiftClassType>()
    .distinct()
  // `all` stops at the first class whose member processing returns false. The overall boolean is
  // discarded.
  calleeTypes.all {
    processClassTypeMembers(it, methodProcessor, ResolveState.initial())
  }

  // A viable `callAsFunction` match takes precedence, so the dynamic interpretation is never
  // tried.
  if (methodProcessor.hasAnyResults()) {
    return methodProcessor.results
  }

  // 2. @dynamicCallable interpretation
  val dynamicProcessor = SwiftDynamicCallableResolverProcessor(
    context, callInfo, checkUpToArgument, checkTypes
  )
  // The delegate lets through only methods and turns each one into a dynamic-callable symbol
  // before passing it to `dynamicProcessor`. Methods that cannot be wrapped return true, which
  // skips them and keeps the enumeration going.
  val dynamicProcessorDelegate =
    object : SwiftDelegatingProcessor<SwiftFunctionSymbol>(dynamicProcessor, SwiftDeclarationKind.method.asEnumSet()) {
      override fun processImpl(token: SwiftFunctionSymbol, state: ResolveState): Boolean {
        val wrappedToken = token.wrapDynamicCallableMethod(methodProcessor.place) ?: return true
        return super.processImpl(wrappedToken, state)
      }
    }
  calleeTypes
    .filter { it.isDynamicCallableType(context) }
    .all {
      processClassTypeMembers(it, dynamicProcessorDelegate, ResolveState.initial())
    }

  if (dynamicProcessor.hasAnyResults()) {
    // The dynamic processor's results are cast to the declared return type of this function.
    return dynamicProcessor.results as List<SwiftSymbolResult<out SwiftCallableSymbol>>
  }

  // Neither pass produced a candidate, so the caller keeps its original results.
  return null
}

/**
 * Both not-callable variants count, whatever the accessibility part of the validity says.
 */
private fun SwiftResolveResult.Validity.isNotCallable(): Boolean {
  return this === SwiftResolveResult.Validity.NOT_CALLABLE_AND_INACCESSIBLE || this === SwiftResolveResult.Validity.NOT_CALLABLE
}

private fun SwiftFunctionSymbol.wrapDynamicCallableMethod(context: SwiftPlace): SwiftDynamicCallableSymbol? {
  val ft = swiftDeclaredType

  val domain = ft.domain
  // Only one-parameter methods qualify. For example, `dynamicallyCall(withArguments: [Int])` has a
  // domain of one item.
  if (domain.itemCount() != 1) {
    return null
  }

  // The single domain item is cast to a parameter item, and its external label picks the
  // conversion. Any other label, or a failed keyword conversion, yields null.
  val parameterName = (domain[0] as SwiftFunctionDomainType.ParameterItem).externalName
  val dynamicMethodType = when (parameterName) {
    "withKeywordArguments" -> ft.convertKeywordArgumentCallableType(context)
    "withArguments" -> ft.convertUnnamedCallableType(context)
    else -> null
  } ?: return null

  // The boolean records whether the keyword form applies. The symbol's declared type is replaced
  // by the converted type, and its generics are set to empty.
  val result = SwiftDynamicCallableSymbol(this, parameterName == "withKeywordArguments")
  result.setDeclaredType(dynamicMethodType)
  result.setGenerics(SwiftGenericParametersInfo.EMPTY)
  return result
}

private fun SwiftFunctionType.convertKeywordArgumentCallableType(context: SwiftPlace): SwiftFunctionType? {
  val f = SwiftTypeFactory.getInstance()
  // The keyword form applies only when the parameter type's dictionary-literal `Key` is assignable
  // to `ExpressibleByStringLiteral`. For example, `KeyValuePairs<String, Int>` gives `Key` String
  // and `Value` Int.
  val swiftExpressibleByStringLiteralType = f.createClassType(SwiftCommonClassNames.swiftExpressibleByStringLiteral, context)
  val argsLiteralType = domain[0].swiftType
  val firstDictKeyType =
    SwiftTypeUtil.substituteAssociatedType(argsLiteralType, SwiftCommonClassNames.swiftExpressibleByDictionaryLiteral, "Key", context)
  if (swiftExpressibleByStringLiteralType.isAssignableFrom(firstDictKeyType, context)) {
    val firstDictValueType =
      SwiftTypeUtil.substituteAssociatedType(argsLiteralType, SwiftCommonClassNames.swiftExpressibleByDictionaryLiteral, "Value", context)
    // The dictionary `Value` type and the original parameter item feed a dynamic domain. The
    // result type, async/throws kind and attributes are copied over.
    return f.createFunctionType(SwiftDynamicDomain(firstDictValueType, domain[0] as SwiftFunctionDomainType.ParameterItem),
                                image, asyncThrowsKind, attributes)
  }
  return null
}

private fun SwiftFunctionType.convertUnnamedCallableType(context: SwiftPlace): SwiftFunctionType {
  val f = SwiftTypeFactory.getInstance()
  val firstArrayElementType =
    SwiftTypeUtil.substituteAssociatedType(domain[0].swiftType, SwiftCommonClassNames.swiftExpressibleByArrayLiteral,
                                           "ArrayLiteralElement", context)
  // The array-literal element becomes a variadic element. For example, a `[Int]` parameter yields
  // the domain `(Int...)`, so each call argument is checked against Int.
  val ed = f.createEllipsisType(firstArrayElementType)
  return f.createFunctionType(f.createDomainType(ed), image, asyncThrowsKind, attributes)
}

/**
 * Checks whether the function is `dynamicallyCall(withArguments:)` or `dynamicallyCall(withKeywordArguments:)`.
 */
fun SwiftFunctionDeclaration.isDynamicCall(): Boolean {
  // Only the name and the external label are compared as text. Parameter types are not examined.
  if (name != "dynamicallyCall") return false

  val parameterList = parameterClause?.parameterList ?: return false
  // Methods without a parameter clause, or with any count other than one, are rejected.
  if (parameterList.size != 1) return false

  val parameterName = parameterList[0].externalNameIdentifier?.text
  return parameterName == "withKeywordArguments" || parameterName == "withArguments"
}
