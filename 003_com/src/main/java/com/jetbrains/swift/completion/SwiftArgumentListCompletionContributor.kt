/*
 * Offers completions for the argument list right after an opening parenthesis or bracket: whole
 * argument lists for calls and subscripts, and binding patterns for enum cases inside patterns.
 * The init block registers three caret locations, and each handler finds the enclosing PSI element
 * and collects candidate symbols. The candidates go through addResultsWithDefaultParams, which
 * filters them and turns each into lookup elements, one per default-parameter variant.
 * finishCompletion always runs last, and when an auto-popup was triggered by '(' or '[' it can
 * keep other contributors from adding items.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.jetbrains.swift.completion.isValueBindingAllowed
import com.jetbrains.swift.completion.generateSymbolsForDefaultParams
import com.jetbrains.swift.presentation.calculateFastIcon
import com.jetbrains.swift.codeinsight.resolve.processClassTypeMembers
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallableReferenceElement
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import icons.CidrLangIcons

import javax.swing.Icon

class SwiftArgumentListCompletionContributor : SwiftCompletionContributor() {
  init {
    // All three locations run in both smart and basic completion, and each one is skipped when the
    // token under the caret in the original file is a template placeholder.
    extendSmartAndBasic(SwiftCompletionLocations.IN_EMPTY_CALL_ARGUMENT_LIST) { parameters, _, result ->
      if (!isTemplate(parameters)) {
        addCallCompletions(parameters, result)
      }
    }

    extendSmartAndBasic(IN_ENUM_CASE_PATTERN) { parameters, _, result ->
      if (!isTemplate(parameters)) {
        addCompletionsFromEnumCasePattern(parameters, result)
      }
    }

    extendSmartAndBasic(SwiftCompletionLocations.IN_EMPTY_SUBSCRIPT_ARGUMENT_LIST) { parameters, _, result ->
      if (!isTemplate(parameters)) {
        addCompletionsFromSubscripts(parameters, result)
      }
    }
  }
  /**
   * The check runs against the original file rather than the completion copy, so it sees the text
   * as the user typed it. It yields false when there is no element at the offset.
   */
  private fun isTemplate(parameters: CompletionParameters) =
    parameters.originalFile.findElementAt(parameters.offset)?.text?.let { SwiftNameUtil.isTemplate(it) } ?: false

  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    // Every location shares one prefix matcher, built from the current prefix, in place of the
    // default matcher.
    super.fillCompletionVariants(parameters, result.withPrefixMatcher(
      SwiftWithParametersPrefixMatcher(result.prefixMatcher.prefix, false)))
  }

  private fun addCompletionsFromSubscripts(parameters: CompletionParameters, result: CompletionResultSet) {
    // The !! relies on the subscript location putting the caret inside a subscript expression.
    // Anywhere else it throws.
    val subscriptExpression = PsiTreeUtil.getParentOfType(parameters.position, SwiftSubscriptExpression::class.java)!!

    // Only smart completion computes expected types for subscripts, so basic completion leaves the
    // type filter out.
    val expectedType = if (parameters.completionType == CompletionType.SMART)
      SwiftExpectedTypeProvider.getExpectedTypes(subscriptExpression, true) else emptyList()

    val expressionTypeWithoutSelf = subscriptExpression.invokedExpression.type.resolveType()
    val isKeyPath = SwiftPsiUtil.getContainingKeyPathExpression(subscriptExpression) != null

    // In a key path the invoked expression can be a metatype. For example, a metatype of
    // Array<Int> becomes Array<Int>, so the element type's subscripts are looked up.
    val expressionType =
      if (isKeyPath && expressionTypeWithoutSelf is SwiftMetaType)
        expressionTypeWithoutSelf.component
      else
        expressionTypeWithoutSelf //we need to drop the .self metatype arg for keypaths

    // Types that are not class types produce no items, but finishCompletion still runs with false
    // so that restarting on no match is still registered.
    if (expressionType !is SwiftClassType) {
      finishCompletion(false, parameters, result)
      return
    }

    val callableInfo = SwiftCompletionCallInfo(subscriptExpression)
    // The declaration kinds are limited to subscript, so every result this processor gathers holds
    // a SwiftSubscriptSymbol. The cast in the key-path filter depends on that.
    val processor =
      SwiftCallableResolverProcessor<SwiftSymbol>(
        "subscript",
        SwiftPlace.of(subscriptExpression),
        SwiftDeclarationKind.subscript.asEnumSet(),
        callableInfo,
        0,
        false)

    processClassTypeMembers(expressionType, processor, ResolveState.initial())
    // also collect subscripts of the unwrapped type
    val type = expressionType.unwrapOptional()
    // A second pass runs only when unwrapping changed the type to a non-optional class type. Its
    // subscripts go into the same processor, so the wrapper's results and the wrapped type's
    // results end up in one list.
    if (type != expressionType && type !is SwiftOptionalType && type is SwiftClassType) {
      processClassTypeMembers(type, processor, ResolveState.initial())
    }
    // Key paths drop synthetic subscripts, and ordinary subscript expressions keep all of them.
    val processedResults = if (isKeyPath) processor.results.filter { !(it.symbol as SwiftSubscriptSymbol).isSynthetic }
    else processor.results
    addResultsWithDefaultParams(processedResults, parameters, expectedType, result)
  }

  private fun addCompletionsFromEnumCasePattern(parameters: CompletionParameters, result: CompletionResultSet) {
    val enumCasePattern = PsiTreeUtil.getParentOfType(parameters.position, SwiftEnumCasePattern::class.java)!!
    val referenceElement = enumCasePattern.referenceElement
    // Only callable reference elements can be resolved here. Any other reference adds nothing and
    // never calls finishCompletion.
    if (referenceElement is SwiftCallableReferenceElement<*>) {
      addCompletions(referenceElement, parameters, result)
    }
  }

  private fun addCallCompletions(parameters: CompletionParameters, result: CompletionResultSet) {
    val parentOfType = PsiTreeUtil.getParentOfType(parameters.position, SwiftCall::class.java)!!
    addCompletions(parentOfType, parameters, result)
  }

  private fun addCompletions(referenceElement: SwiftCallableReferenceElement<*>, parameters: CompletionParameters, result: CompletionResultSet) {
    // Calls and enum cases pass an empty expected-type list, so their candidates are never
    // filtered by type, even in smart completion.
    val results = referenceElement.multiResolveReference(false, 0, false)
    addResultsWithDefaultParams(results, parameters, emptyList<SwiftExpectedTypeInfo>(), result)
  }

  private fun addResultsWithDefaultParams(results: List<SwiftSymbolResult<out SwiftSymbol>>,
                                          parameters: CompletionParameters,
                                          expectedType: List<SwiftExpectedTypeInfo>,
                                          result: CompletionResultSet) {
    var hasResults = false
    // The first invocation shows only accessible symbols, and a repeated invocation (count 2 or
    // more) also shows inaccessible ones. Invalid results are always dropped.
    results.filter { it.isValidResult && (parameters.invocationCount > 1 || it.isAccessible) }
      .filter { expectedType.isEmpty() || SwiftExpectedTypeInfo.isAssignableAsFunctionImage(expectedType, it, SwiftPlace.of(parameters.position)) }
      .forEach {
        val symbol = it.symbol
        if (symbol is SwiftCallableSymbol || symbol is SwiftVariableSymbol || symbol is SwiftEnumCaseSymbol) {
          // A symbol is skipped unless its declared type, once any optional is unwrapped, is a
          // function type. A property of optional closure type therefore still qualifies.
          symbol.swiftDeclaredType?.unwrapOptional() as? SwiftFunctionType ?: return@forEach
          // The call returns true whenever it runs, so hasResults turns true as soon as one symbol
          // gets past all the filters.
          if (addWithDefaultParamVariants(it, result, parameters)) {
            hasResults = true
          }
        }
      }
    finishCompletion(hasResults, parameters, result)
  }

  private fun addWithDefaultParamVariants(original: SwiftSymbolResult<out SwiftSymbol>,
                                          result: CompletionResultSet,
                                          parameters: CompletionParameters): Boolean {
    // The icon is worked out once from the original symbol and shared by every generated variant.
    val fastIcon = calculateFastIcon(original.symbol, null, parameters.position.project, 0)
    generateSymbolsForDefaultParams(original) { generatedResult ->
      val functionType = generatedResult.substitutor.substitute(generatedResult.symbol.swiftDeclaredType!!).unwrapOptional() as SwiftFunctionType
      result.addAllElements(createLookupElements(generatedResult, functionType, fastIcon!!, parameters))
      true
    }
    return true
  }

  private fun finishCompletion(hasResults: Boolean, parameters: CompletionParameters, result: CompletionResultSet) {
    // The restart is registered every time, results or not.
    result.restartCompletionWhenNothingMatches()

    val autoPopupChar = parameters.editor.getUserData(SwiftAutoPopupCompletionHandler.SWIFT_AUTO_POPUP_COMPLETION_CHAR_KEY)

    // other contributors are stopped only when this contributor found something and the popup was
    // opened automatically by typing '(' or '['. Otherwise other contributors still add their
    // items.
    if (hasResults && autoPopupChar != null && (autoPopupChar == '(' || autoPopupChar == '[')) {
      result.stopHere()
    }
  }

  private fun createLookupElements(symbolResult: SwiftSymbolResult<*>,
                                   functionType: SwiftFunctionType,
                                   icon: Icon = CidrLangIcons.CodeAssistantMember,
                                   parameters: CompletionParameters): List<LookupElement> {
    val position = parameters.position
    val project = position.project
    val result = mutableListOf<LookupElement>()
    val symbol = symbolResult.symbol
    // A value binding element is added, when allowed, in front of the plain argument list element,
    // so each variant gives one or two items, both at argument-list priority.
    if (isValueBindingAllowed(position, symbol)) {
      // The flag passed on says whether the caret already sits inside a value binding pattern.
      // Because strict is true, the position itself does not count.
      val parentOfType = PsiTreeUtil.getParentOfType(position, SwiftValueBindingPattern::class.java, true)
      val argumentListText = SwiftArgumentPlaceholderBuilder.getValueBindingPatternListText(functionType, project, parentOfType != null, null).text
      result.add(SwiftCompletionPriority.withPriority(LookupElementBuilder.create(symbolResult, argumentListText)
                                .withIcon(icon)
                                .withPresentableText("($argumentListText)")
                                .withTypeText(functionType.image.presentableText)
                                .withInsertHandler(SwiftCallableInsertHandler.FOR_VALUE_BINDING_ARGUMENT_LIST), SwiftCompletionPriority.ARGUMENT_LIST_PRIORITY))
    }
    // Subscript symbols show their signature in brackets and all other symbols in parentheses.
    val inBrackets = symbolResult.symbol is SwiftSubscriptSymbol
    result.add(SwiftCompletionPriority.withPriority(LookupElementBuilder.create(symbolResult, SwiftArgumentPlaceholderBuilder.getArgumentListText(functionType, project).text)
                              .withIcon(icon)
                              .withPresentableText(SwiftCompletionUtil.printFunctionSignature(functionType.domain, inBrackets))
                              .withTypeText(functionType.image.presentableText)
                              .withInsertHandler(SwiftCallableInsertHandler.FOR_ARGUMENT_LIST), SwiftCompletionPriority.ARGUMENT_LIST_PRIORITY))
    return result
  }

  companion object {
    /**
     * The cast is sound because the condition is attached only to a SwiftTuplePattern pattern. It
     * accepts a tuple with exactly one item whose direct parent is an enum case pattern.
     */
    private val ONLY_ONE_ITEM = object : PatternCondition<PsiElement>("only one item") {
      override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
        val tuplePattern = t as SwiftTuplePattern
        if (tuplePattern.tuplePatternItemList.size == 1 && tuplePattern.parent is SwiftEnumCasePattern) {
          val tuplePatternItemList = tuplePattern.tuplePatternItemList
          return !joinedWithExistingArgument(tuplePatternItemList.toList())
        }
        return false
      }

      // The text starts with the platform's completion dummy identifier. When it is longer than
      // that identifier, the caret is joined to text that already exists, and that case is
      // rejected.
      private fun joinedWithExistingArgument(argumentList: List<SwiftTuplePatternItem>): Boolean {
        val text = argumentList.first().text
        return text.startsWith("IntellijIdeaRulezzz") && text != "IntellijIdeaRulezzz"
      }
    }
    /**
     * The pattern matches a caret identifier inside the only item of the tuple pattern that
     * directly follows an enum case pattern.
     */
    private val IN_ENUM_CASE_PATTERN = psiElement()
      .withParent(
        psiElement(SwiftIdentifierPattern::class.java)
          .withParent(psiElement(SwiftTuplePatternItem::class.java)
                        .withParent(psiElement(SwiftTuplePattern::class.java).with(ONLY_ONE_ITEM))))
  }
}
