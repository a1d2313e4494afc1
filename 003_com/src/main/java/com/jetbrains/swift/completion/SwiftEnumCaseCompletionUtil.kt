/*
 * Provides Swift code completion of enum cases and implicitly qualified static members when the
 * expected type resolves to an enum. For a switch, getExpectedTypeInfo builds the expected type
 * from the switch subject. addEnumMembers passes each contravariant enum type to
 * processExpectedType, which fills two resolver processors that share one duplicate-name map. It
 * then drops labels the switch already covers and wraps the rest as prioritized lookup elements.
 * isValueBindingAllowed decides how callable cases are presented, and
 * extractExpressionFromCasePattern returns the expression of the nearest pattern or call.
 */
@file:JvmName("SwiftEnumCaseCompletionUtil")

package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftStaticMemberResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftStaticMemberResolverProcessor.ProcessedName
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftImplicitlyQualifiedResolveUtils.processImplicitlyQualifiableMembers
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCaseCondition
import com.jetbrains.swift.psi.SwiftCaseLabel
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionPattern
import com.jetbrains.swift.psi.SwiftForInStatement
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftTaggedEnumCase
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.nonStrictParentOfType
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil.isExplicitOptional
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil.resolveSymbolResult
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftEnumSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTaggedEnumCaseSymbol
import java.util.EnumSet

/**
 * Collects the text of every case item across case labels, with one leading dot removed, so `case
 * .a, .b:` yields ["a", "b"]; default labels are not SwiftCaseLabel and add nothing. Only the dot
 * is stripped, so `.x(let y)` is kept as `x(let y)`.
 */
fun SwiftSwitchStatement.getCoveredCaseLabels(): List<String> =
  switchCaseList
    .asSequence()
    .mapNotNull { it.switchLabel as? SwiftCaseLabel }
    .flatMap { it.caseItemList }
    .mapNotNull { it.pattern.text.removePrefix(".") }
    .toList()

/**
 * Strips redundant parentheses around the subject before reading its type; null when the switch
 * has no subject or the type is unknown.
 */
fun SwiftSwitchStatement.getSwitchExpressionType(): SwiftType? = expression?.let { SwiftPsiUtil.unwrapUnnecessaryParentheses(it) }?.type

/**
 * Wraps the subject type as one contravariant expected type, the only covariance addEnumMembers
 * processes; null when the switch or its subject type is missing.
 */
fun getExpectedTypeInfo(swiftSwitchStatement: SwiftSwitchStatement?): List<SwiftExpectedTypeInfo>? =
  swiftSwitchStatement
    ?.getSwitchExpressionType()
    ?.let { _switchExpressionType: SwiftType -> listOf(SwiftExpectedTypeInfo.contravariant(_switchExpressionType)) }

fun addEnumMembers(
  parameters: CompletionParameters,
  result: CompletionResultSet,
  types: List<SwiftExpectedTypeInfo>,
  completionType: CompletionType,
  addCasePrefix: Boolean
) {
  // Without expected types there is nothing to resolve, so no elements are added.
  if (types.isEmpty()) return

  // Shared by both processors so that a name found more than once is flagged as a duplicate on its
  // lookup element.
  val duplicatedNames = mutableMapOf<String, ProcessedName>()
  // Receives every implicitly qualifiable declaration kind.
  val staticMemberProcessor =
    SwiftStaticMemberResolverProcessor<SwiftMemberSymbol>(
      SwiftPlace.of(parameters.position), SwiftDeclarationKind.IMPLICITLY_QUALIFIABLE, SwiftCompletionCallInfo(parameters.position), duplicatedNames
    )
  // Receives only enum cases; processExpectedType uses it inside a switch case or when a case
  // prefix is requested.
  val enumCaseProcessor =
    SwiftStaticMemberResolverProcessor<SwiftMemberSymbol>(SwiftPlace.of(parameters.position), EnumSet.of(SwiftDeclarationKind.enumCase), SwiftCompletionCallInfo(parameters.position), duplicatedNames)

  // Only contravariant infos whose type resolves to an enum symbol are resolved; all others are
  // skipped.
  for (info in types.filter { it.covariance == SwiftCovariance.contravariant }) {
    if (info.type.resolveClassTypeSymbol() !is SwiftEnumSymbol) continue
    processExpectedType(
      info.type, isInSwitchCase(parameters.position), addCasePrefix, staticMemberProcessor, enumCaseProcessor, SwiftPlace.of(parameters.position)
    )
  }

  // Labels already written in the enclosing switch are left out; outside a switch nothing is
  // excluded.
  val coveredCases = PsiTreeUtil.getParentOfType(parameters.position, SwiftSwitchStatement::class.java, true)?.getCoveredCaseLabels() ?: emptyList()
  val elements = mutableListOf<LookupElement>()
  val isValueBinding = SwiftCompletionLocations.VALUE_BINDING_ID.accepts(parameters.position)
  for (staticMember in staticMemberProcessor.results + enumCaseProcessor.results) {
    if (staticMember.symbol.name in coveredCases) continue
    val enumCaseIsCallable = staticMember.symbol.isCallable
    val isValueBindingAllowed = isValueBindingAllowed(parameters.position.originalElement, staticMember.symbol)
    // In a value-binding identifier position, only callable members are offered.
    if (isValueBinding && !enumCaseIsCallable) continue
    // The fourth argument is true only for a callable member at a position where
    // isValueBindingAllowed returns false; the last one adds the case keyword text when
    // addCasePrefix is set.
    val item = SwiftImplicitReferenceLookupElement(
      staticMember,
      SwiftPlace.of(parameters.position),
      duplicatedNames[staticMember.symbol.name]?.isDuplicate ?: false,
      enumCaseIsCallable && !isValueBindingAllowed,
      if (addCasePrefix) SwiftParserTypes.CASE.toString() else null
    )
    val classSymbol = staticMember.symbol.containingTypeSymbol
    // Basic completion always uses the switch-case priority; otherwise members whose containing
    // type is Optional get the optional priority, and all other members get the enum-case
    // priority.
    val priority = when {
      completionType === CompletionType.BASIC -> SwiftCompletionPriority.SWITCH_CASE_PRIORITY
      classSymbol != null -> if (classSymbol.hasQualifiedName(SwiftCommonClassNames.swiftOptional, parameters.position.project)) SwiftCompletionPriority.OPTIONAL_ENUM_CASE_PRIORITY
      else SwiftCompletionPriority.ENUM_CASE_PRIORITY
      else -> SwiftCompletionPriority.ENUM_CASE_PRIORITY
    }
    elements.add(SwiftCompletionPriority.withPriority(item, priority))
  }
  result.addAllElements(elements)
}

private fun isInSwitchCase(element: PsiElement) = PsiTreeUtil.getParentOfType(element, SwiftSwitchCase::class.java, true) != null

/**
 * A non-optional type sends its members to staticMemberProcessor. For an explicit optional `T?`,
 * the members of T go to staticMemberProcessor in a plain expression, or to caseProcessor inside a
 * switch case or after a case prefix. The Optional type's own members are also added to
 * staticMemberProcessor unless there is a case prefix. If either type fails to resolve to a valid
 * symbol, the method returns early.
 */
fun processExpectedType(
  type: SwiftType,
  inSwitchCase: Boolean,
  hasCasePrefix: Boolean,
  staticMemberProcessor: SwiftStaticMemberResolverProcessor<SwiftMemberSymbol>,
  caseProcessor: SwiftStaticMemberResolverProcessor<SwiftMemberSymbol>,
  context: SwiftContext
) {
  val symbolResult = resolveSymbolResult(type).asValidSymbolResult() ?: return
  if (isExplicitOptional(type)) {
    val unwrappedSymbolResult = resolveSymbolResult(type.unwrapOptional()).asValidSymbolResult() ?: return
    if (!inSwitchCase && !hasCasePrefix) {
      processImplicitlyQualifiableMembers(unwrappedSymbolResult, staticMemberProcessor, context)
    }
    else {
      processImplicitlyQualifiableMembers(unwrappedSymbolResult, caseProcessor, context)
    }
    if (!hasCasePrefix) processImplicitlyQualifiableMembers(symbolResult, staticMemberProcessor, context)
  }
  else {
    processImplicitlyQualifiableMembers(symbolResult, staticMemberProcessor, context)
  }
}

/**
 * Example passing cases:
 * {
 *  switch enumCase {
 *      case .myCase(...) // -> position is inside a CaseCondition
 *      // or
 *      case let .myCase(...) // -> position is inside a CaseLabel
 *   }
 * }
 * A position inside an Initializer does not allow value binding.
 */
fun isValueBindingAllowed(position: PsiElement?, symbol: SwiftSymbol): Boolean {
  // Only tagged enum case symbols can bind values.
  if (symbol !is SwiftTaggedEnumCaseSymbol) return false

  val parentInitializer = position?.let { PsiTreeUtil.getParentOfType(it, SwiftInitializer::class.java, true) }
  // An enclosing initializer rules out binding even when a case condition encloses the position.
  if (parentInitializer != null) return false

  // The position must lie within a switch statement or case condition, or in a for-in statement
  // whose text begins with "for case", e.g. `for case .some(let x) in xs`.
  if(position?.nonStrictParentOfType(SwiftSwitchStatement::class, SwiftCaseCondition::class) == null &&
     position?.nonStrictParentOfType(SwiftForInStatement::class)?.text?.startsWith("for case") != true) return false

  // Every enclosing call up the tree must resolve to a tagged enum case: `.a(.b(|))` passes when
  // both resolve to cases, while `.a(f(|))` fails at f.
  var surroundingCall = PsiTreeUtil.getParentOfType(position, SwiftCallExpression::class.java, true)
  while (surroundingCall != null) {
    if (surroundingCall.resolve() !is SwiftTaggedEnumCase) return false
    surroundingCall = PsiTreeUtil.getParentOfType(surroundingCall, SwiftCallExpression::class.java, true)
  }

  return true
}

/**
 * The search includes the element itself; the nearest enclosing pattern or call supplies its
 * expression, and the result is null when none encloses it.
 */
fun extractExpressionFromCasePattern(element: PsiElement): SwiftExpression? {
   return when (val expressionOwner = element.nonStrictParentOfType(
     SwiftExpressionPattern::class,
     SwiftEnumCasePattern::class,
     SwiftCallExpression::class
   )) {
     null -> null
     is SwiftExpressionPattern -> expressionOwner.expression
     is SwiftEnumCasePattern -> expressionOwner.expression
     is SwiftCallExpression -> expressionOwner.expression
     else -> null
   }
}
