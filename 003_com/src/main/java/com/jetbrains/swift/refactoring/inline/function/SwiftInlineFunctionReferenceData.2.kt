package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.Conditions
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.search.searches.ReferencesSearch
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap
import com.jetbrains.swift.codeinsight.resolve.searchScope.SwiftScopeUtil
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.getSingleExplicitReturnExpression
import com.jetbrains.swift.psi.implicitReturnExpression
import com.jetbrains.swift.psi.isImplicitlyReturningExpression
import com.jetbrains.swift.psi.impl.types.isInout
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilder
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilderImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance
import com.jetbrains.swift.refactoring.inline.SwiftInlineError

private const val FALLBACK_QUALIFIER_NAME = "caller"

/**
 * A parameter counts as used only if a reference to it is found in the local scope of the
 * control-flow owner, extended with its doc comment scope. Parameters without an identifier
 * pattern are never used, and a missing parameter list yields an empty set.
 */
private val SwiftInlineFunctionSubject.usedParametersNames: Set<String>
  get() {
    return parameterList?.mapNotNull { param ->
      val scope = SwiftScopeUtil.getLocalScopeExtendedWithDocCommentScope(controlFlowOwner)
      val identifier = param.nameIdentifier as? SwiftIdentifierPattern
      val used = identifier?.let { ReferencesSearch.search(it, scope, false).count().let { count -> count > 0 } } ?: false
      if (used) param.name else null
    }?.toSet() ?: emptySet()
  }

private fun mapTupleArguments(
  call: SwiftInlineFunctionReference.CallExpression,
  domain: SwiftFunctionDomainType,
  swiftContext: SwiftContext,
): SwiftCallArgumentMap<SwiftSubstitutorBuilder>? {
  val arguments = call.expression.getArgumentType(-1, true)
  return domain.mapTupleArguments(
    arguments,
    swiftContext,
    SwiftSubstitutorInferenceHelper(
      swiftContext,
      SwiftCovariance.covariant,
      false,
      Conditions.alwaysTrue(),
    ) as SwiftTypeCheckerWithVariance,
    SwiftSubstitutorBuilderImpl(call.resolveResult.substitutor, call.project),
    false,
  )
}

private fun getVariadicTypeExpression(
  call: SwiftInlineFunctionReference.CallExpression,
  mapping: ArgumentResult,
  itemType: SwiftType,
  swiftContext: SwiftContext,
): Pair<SwiftType, SwiftExpression>? {
  val arrayExpression = SwiftPsiElementFactory.getInstance(call.expression)
    .createArrayDictionaryExpression(call.expression)
  // Every mapped argument is appended in order, so f(1, 2, 3) gives [1, 2, 3]. If any argument
  // lacks an expression, the whole variadic is rejected.
  mapping.arguments.forEach {
    arrayExpression.add(call.expression.getArgument(it).expression ?: return null)
  }
  // The parameter type T... becomes [T] to match the array literal. A non-ellipsis type yields
  // null.
  return (itemType as? SwiftEllipsisType)?.let {
    SwiftTypeFactory.getInstance().createArrayType(it.component, swiftContext) to arrayExpression
  }
}

private fun getEmptyDefaultTypeExpression(
  item: SwiftFunctionDomainType.ParameterItem,
  itemType: SwiftType,
) : Pair<SwiftType, SwiftExpression>? {
  // A defaulted parameter with no argument takes the declaration's initializer. Without an
  // initializer the result is null and the caller reports invalid arguments.
  return item.initializer?.let { itemType to it }
}

private fun getSingleTypeExpression(
  call: SwiftInlineFunctionReference.CallExpression,
  mapping: ArgumentResult,
  itemType: SwiftType,
): Pair<SwiftType, SwiftExpression>? {
  // The caller has already checked that exactly one argument maps here.
  return call.expression.getArgument(mapping.arguments[0]).expression?.let {
    itemType to it
  }
}

private fun createFunctionArgument(
  name: String?,
  type: SwiftType,
  expression: SwiftExpression,
  usedParametersNames: Set<String>,
  context: PsiElement,
): SwiftInlineFunctionArgument {
  // Only parameters referenced in the body get a named binding, inout-typed ones as Inout. Unused
  // or unnamed parameters carry just the expression.
  return if (name != null && usedParametersNames.contains(name)) {
    if (type.isInout()) {
      SwiftInlineFunctionArgument.Inout(name, type, expression, context)
    } else {
      SwiftInlineFunctionArgument.Named(name, type, expression, context)
    }
  } else SwiftInlineFunctionArgument.Expression(type, expression, context)
}

private fun argumentsError(): Nothing = SwiftInlineError.InvalidArguments.exit()

/**
 * A bare function reference has no arguments. A call yields one entry per domain item, in
 * declaration order.
 */
internal fun SwiftInlineFunctionReference.getCallArguments(subject: SwiftInlineFunctionSubject): List<SwiftInlineFunctionArgument> {
  return when (this) {
    is SwiftInlineFunctionReference.FunctionReference -> emptyList()
    is SwiftInlineFunctionReference.CallExpression -> {
      val swiftContext = SwiftContext.of(expression)
      val functionType = subject.functionType ?: SwiftInlineError.CannotResolveSymbol.exit()
      val domain = functionType.domain ?: SwiftInlineError.CannotResolveSymbol.exit()
      val mapping = mapTupleArguments(this, domain, swiftContext) ?: argumentsError()
      val usedParametersNames = subject.usedParametersNames
      (0 until domain.itemCount()).map { index ->
        val currentMap = mapping.getMapping(index)
        val item = domain[index] as SwiftFunctionDomainType.ParameterItem
        // Substituting with the call's substitutor makes generic parameter types concrete for this
        // call site.
        val type = resolveResult.substitutor.substitute(item.swiftType)
        val (expectedType, expression) = when {
          item.isVariadic -> getVariadicTypeExpression(
            this,
            currentMap,
            type,
            swiftContext,
          ) ?: argumentsError()
          // Variadics are checked first, so a variadic with no arguments becomes an empty array
          // rather than its default.
          item.isOptional && currentMap.arguments.isEmpty() -> getEmptyDefaultTypeExpression(
            item,
            type,
          ) ?: argumentsError()
          else -> {
            // A regular parameter must map exactly one argument; zero or several are invalid.
            if (currentMap.arguments.size != 1) {
              argumentsError()
            }
            getSingleTypeExpression(this, currentMap, type) ?: argumentsError()
          }
        }
        createFunctionArgument(
          item.internalName,
          expectedType,
          expression,
          usedParametersNames,
          this.expression,
        )
      }
    }
  }
}

/**
 * Only named arguments with a literal expression can be substituted directly.
 */
internal fun SwiftInlineFunctionArgument.toSubstitutedLiteralExpression(): Pair<String, SwiftExpression>? =
  when (this) {
    is SwiftInlineFunctionArgument.Named -> literalExpression?.let { name to it }
    is SwiftInlineFunctionArgument.Inout -> null
    is SwiftInlineFunctionArgument.Expression -> null
  }

/**
 * When the call is the returned expression, the whole return statement is handed back so replacing
 * it replaces the return.
 */
internal fun SwiftCallExpression.reReturnStatement(): SwiftStatement? =
  when {
    isImplicitlyReturningExpression() -> this
    else -> (parent as? SwiftReturnStatement)?.let { if (it.expression == this) it else this }
  }

internal fun PsiElement.deleteWithPrevWhitespace() {
  (prevSibling as? PsiWhiteSpace)?.delete()
  delete()
}

/**
 * Returns an expression that is necessary for substitution instead of a complex body closure
 */
internal fun SwiftClosureExpression.extractSingleReturnedExpression(isVoid: Boolean): SwiftExpression? {
  val self = let {
    // Only single-statement closures qualify; anything longer gives null.
    if (statements.size == 1) it else null
  } ?: return null
  // An implicit return is preferred over a single explicit return.
  return self.implicitReturnExpression ?: self.getSingleExplicitReturnExpression(isVoid)
}
