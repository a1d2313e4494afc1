/*
 * Offers whole argument lists as completion candidates when the caret sits in the only unlabeled
 * argument of a call, in a one-item tuple inside an enum case pattern, or in the only unlabeled
 * argument of a subscript. Three providers are registered for both basic and smart completion.
 * Each wraps the typed prefix in a SwiftWithParametersPrefixMatcher and then resolves candidates:
 * initializers and callable enum cases for calls and patterns, and the subscripts of the
 * subscripted class type for brackets. Each candidate becomes a lookup element that inserts the
 * argument list text, closes the list and selects its first placeholder range. After resolution,
 * an editor flag can stop other contributors.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.folding.CodeFoldingManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.util.Key
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftBracketArgumentList
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

import icons.CidrLangIcons

import javax.swing.Icon

/**
 * Contributor with no state of its own; all candidate work is done by the providers that init
 * registers.
 */
class SwiftPlaceholdersCompletionContributor : CompletionContributor() {

  /**
   * The three providers differ only in pattern and resolver. Each keeps the original prefix text
   * but matches it with SwiftWithParametersPrefixMatcher, built with false as its second argument.
   */
  init {
    extend(IN_CALL_EXPRESSION, object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext?, result: CompletionResultSet) {
        val prefix = result.prefixMatcher.prefix
        val set = result.withPrefixMatcher(SwiftWithParametersPrefixMatcher(prefix, false))
        addInitCompletions(parameters, set)
      }
    })
    extend(IN_ENUM_CASE_PATTERN, object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext?, result: CompletionResultSet) {
        val prefix = result.prefixMatcher.prefix
        val set = result.withPrefixMatcher(SwiftWithParametersPrefixMatcher(prefix, false))
        addCompletionsFromEnumCasePattern(parameters, set)
      }
    })
    extend(IN_SUBSCRIPT, object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext?, result: CompletionResultSet) {
        val prefix = result.prefixMatcher.prefix
        val set = result.withPrefixMatcher(SwiftWithParametersPrefixMatcher(prefix, false))
        addCompletionsFromSubscripts(parameters, set)
      }
    })
  }

  /**
   * One provider instance serves both BASIC and SMART completion, so any difference between them
   * must be checked inside the provider through completionType, as the subscript path does.
   */
  private fun extend(place: ElementPattern<PsiElement>, provider: CompletionProvider<CompletionParameters>) {
    extend(CompletionType.BASIC, place, provider)
    extend(CompletionType.SMART, place, provider)
  }

  /**
   * Resolves subscripts on the class type of the subscripted expression and offers one bracketed
   * element per valid subscript. In smart completion, subscripts whose result type does not fit
   * the expected types are skipped.
   */
  private fun addCompletionsFromSubscripts(parameters: CompletionParameters, result: CompletionResultSet) {
    var myResult: CompletionResultSet = result
    // A lone opening bracket is not a name prefix, so match everything
    if (result.prefixMatcher.prefix == "[") {
      myResult = result.withPrefixMatcher(CamelHumpMatcher(""))
    }

    // The non-null assertion relies on IN_SUBSCRIPT having matched, which guarantees a
    // SwiftSubscriptExpression above the caret.
    val subscriptExpression = PsiTreeUtil.getParentOfType(parameters.position, SwiftSubscriptExpression::class.java)!!

    val isSmart = parameters.completionType == CompletionType.SMART
    // Expected types are only computed in smart mode; in basic mode the empty list is never read,
    // because the filter in the loop is guarded by isSmart.
    val expectedTypes = if (isSmart) SwiftExpectedTypeProvider.getExpectedTypes(subscriptExpression, true) else emptyList()

    val type = subscriptExpression.invokedExpression.type.resolveType()
    // Only class types are searched for members. For any other resolved type, no element is added
    // and finishCompletion runs with false, which still clears the editor flag.
    if (type !is SwiftClassType) {
      finishCompletion(false, parameters, result)
      return
    }

    // Call info that supplies no argument types, no expected types and no generics, so candidates
    // are not narrowed by the arguments typed so far. It reports a qualified call placed at the
    // subscript expression and serves as its own cache key.
    val callInfo = object : SwiftCallableReferenceInfo {
      override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType? = null
      override fun getExpectedTypes(incomplete: Boolean): List<SwiftExpectedTypeInfo> = emptyList()
      override fun getGenerics(): List<SwiftType> = emptyList()
      override fun getPlace(): PsiElement = subscriptExpression

      override fun getCacheKey() = this

      override fun isQualified() = true
      override fun isCall() = true
    }

    val processor = SwiftCallableResolverProcessor("subscript", subscriptExpression, SwiftAbstractSymbolProcessor.SUBSCRIPTS, callInfo, 0,
                                                   false)
    SwiftResolveUtil.processClassTypeMembers(type, processor, ResolveState.initial())
    // Only results the processor marks as valid are kept. The cast to SwiftSymbolResult assumes
    // every processor result has that type.
    val results = processor.results.map { it as SwiftSymbolResult<*> }.filter { it.isValidResult }
    // If any valid subscript's containing type has an implementation declaration kind, only those
    // subscripts are offered; otherwise all valid ones are. For example, with three valid results
    // of which one qualifies, one element is added.
    val implementationMethods = results.filter {
      (it.symbol as SwiftSubscriptSymbol).containingTypeSymbol!!.declarationKind.isImplementationType
    }
    // Signatures are printed without default argument expressions or argument labels, in the
    // syntax of the Swift version configured for the subscript's file.
    val presentationKind = SwiftTypePresentationKind(includeDefaultArgumentExpressions = false,
                                                     includeArgumentLabel = false,
                                                     swiftVersion = SwiftCompilerSettings.getSwiftVersion(subscriptExpression))

    for (symbolResult in if (implementationMethods.isNotEmpty()) implementationMethods else results) {
      // In smart completion, a candidate whose result type does not fit the expected types is
      // skipped, and the loop goes on with the next one.
      if (isSmart && !SwiftExpectedTypeInfo.isAssignableAsFunctionImage(expectedTypes, symbolResult, parameters.originalFile)) continue
      // Applies the result's substitutor before the cast, so the signature and type text show the
      // substituted parameter and result types.
      val substituted = symbolResult.substitutor.substitute((symbolResult.symbol as SwiftSubscriptSymbol).swiftType as SwiftType)
          as SwiftFunctionType

      // The element name is empty, so the presentable text is just the bracketed parameter list.
      // inBrackets makes the insert handler close the list with ']'.
      myResult.addElement(createLookupElement(symbolResult, "", substituted, presentationKind, inBrackets = true))
    }
    // The count here is of valid results before the smart-type filter, and the original result set
    // is passed rather than myResult.
    finishCompletion(results.isNotEmpty(), parameters, result)
  }

  /**
   * The non-null assertion relies on IN_ENUM_CASE_PATTERN, whose tuple pattern must have an enum
   * case pattern as its direct parent. If the pattern has no reference element, nothing is added
   * and finishCompletion is not called.
   */
  private fun addCompletionsFromEnumCasePattern(parameters: CompletionParameters, result: CompletionResultSet) {
    val enumCasePattern = PsiTreeUtil.getParentOfType(parameters.position, SwiftEnumCasePattern::class.java)!!
    val referenceElement = enumCasePattern.referenceElement
    if (referenceElement != null) addCompletions(referenceElement, parameters, result, null)
  }

  /**
   * The SwiftReferenceExpression check comes first, so such a callee is also passed as
   * calledReference to default-parameter generation. Other reference elements get null. Any other
   * callee adds nothing and leaves the flag untouched.
   */
  private fun addInitCompletions(parameters: CompletionParameters, result: CompletionResultSet) {
    val callExpression = PsiTreeUtil.getParentOfType(parameters.position, SwiftCallExpression::class.java)!!
    val invokedExpression = callExpression.invokedExpression
    if (invokedExpression is SwiftReferenceExpression) {
      addCompletions(invokedExpression, parameters, result, invokedExpression)
    } else if (invokedExpression is SwiftReferenceElement<*>) {
      addCompletions(invokedExpression, parameters, result, null)
    }
  }

  /**
   * Resolves every candidate of the reference. An initializer whose substitutor has a self type
   * expands into one element per generated default-parameter variant, named after that type's
   * presentable name. A callable enum case with a function type gives one element named after the
   * case. All other symbols are ignored.
   */
  private fun addCompletions(referenceElement: SwiftReferenceElement<*>, parameters: CompletionParameters,
                             result: CompletionResultSet, calledReference: SwiftReferenceExpression?) {
    var hasResults = false
    val results = referenceElement.multiResolve(true)
    val presentationKind = SwiftTypePresentationKind(includeDefaultArgumentExpressions = false,
                                                     includeArgumentLabel = false,
                                                     swiftVersion = SwiftCompilerSettings.getSwiftVersion(referenceElement))
    for (each in results) {
      val symbol = each.symbol as SwiftSymbol
      val self = each.substitutor.self
      if (symbol is SwiftInitializerSymbol && self != null) {
        // Every generated variant gets its own substituted function type and argument text, but
        // all of them use the original resolve result as the lookup object.
        for (generatedResult in SwiftCompletionUtil.generateSymbolsForDefaultParams(each, calledReference)) {
          val substitutor = generatedResult.substitutor
          val swiftType = (generatedResult.symbol as SwiftSymbol).swiftType!!
          val symbolType = substitutor.substitute(swiftType) as SwiftFunctionType
          result.addElement(createLookupElement(each, self.presentableName, symbolType, presentationKind, CidrLangIcons.CodeAssistantMember))
          hasResults = true
        }
      } else if (symbol is SwiftEnumCaseSymbol) {
        val symbolType =  symbol.swiftType
        // Cases whose type is not a function type, or which are not callable, add nothing.
        if (symbolType is SwiftFunctionType && symbol.isCallable) {
          val substituted = each.substitutor.substitute(symbolType) as SwiftFunctionType
          result.addElement(createLookupElement(each, symbol.name, substituted, presentationKind, CidrLangIcons.CodeAssistantEnumConst))
          hasResults = true
        }
      }
    }
    finishCompletion(hasResults, parameters, result)
  }

  /**
   * Consumes the flag once: it is reset to null on each call whether or not candidates were found.
   * Only a value of true, combined with at least one result, calls stopHere, which keeps later
   * contributors from adding to this result set.
   */
  private fun finishCompletion(hasResults: Boolean, parameters: CompletionParameters, result: CompletionResultSet) {
    if (hasResults) {
      if (parameters.editor.getUserData(KEY_RPAREN_AFTER_CLASSNAME_TYPED) == true) {
        result.stopHere()
      }
    }
    parameters.editor.putUserData(KEY_RPAREN_AFTER_CLASSNAME_TYPED, null)
  }

  /**
   * The lookup string is the argument list text derived from functionType, and the wrapping prefix
   * matcher matches against it. The presentation shows the name plus the printed signature of the
   * function's domain, and the type text shows its image.
   */
  private fun createLookupElement(symbolResult: SwiftSymbolResult<*>, elementName: String, functionType: SwiftFunctionType,
                                  presentationKind: SwiftTypePresentationKind,
                                  icon: Icon = CidrLangIcons.CodeAssistantMember,
                                  inBrackets: Boolean = false): LookupElement {
    val argumentListText = SwiftCallableInsertHandler.getArgumentListText(functionType)
    return LookupElementBuilder.create(symbolResult, argumentListText.text)
        .withIcon(icon)
        .withPresentableText(elementName + SwiftCompletionUtil.printFunctionSignature(functionType.domain, presentationKind, inBrackets))
        .withTypeText(functionType.image.presentableText)
        .withInsertHandler(InsertHandler<LookupElement> { context, _ ->
          val document = context.document
          val editor = context.editor
          val tailOffset = context.tailOffset
          val startOffset = context.startOffset
          // Close the argument list unless the closing symbol is already there
          val endSymbol = if (inBrackets) ']' else ')'
          // The length check comes before indexing, so at the end of the document the closing
          // symbol is always inserted. If ')' or ']' already follows the tail, no second one is
          // added.
          if (document.textLength <= tailOffset || document.text[tailOffset] != endSymbol) {
            document.insertString(tailOffset, endSymbol.toString())
          }
          // A start of -1 means the text has no range to select. Otherwise the range is relative
          // to the inserted text, so it is shifted by context.startOffset. For example, with
          // startOffset 10 and a range of 1 to 6, document offsets 11 to 16 are selected and the
          // caret goes to 11.
          if (argumentListText.startOffset != -1) {
            editor.selectionModel.setSelection(startOffset + argumentListText.startOffset,
                                               startOffset + argumentListText.endOffset)
            editor.caretModel.moveToOffset(startOffset + argumentListText.startOffset)
            CodeFoldingManager.getInstance(context.project).updateFoldRegions(editor)
          }
          else {
            // tailOffset + 1 lands just past the closing symbol, whether it was just inserted or
            // was already there.
            editor.caretModel.moveToOffset(tailOffset + 1)
          }
        })
  }

  companion object {
    /**
     * Editor user-data flag read and reset by finishCompletion. Null and false both leave the
     * result set open.
     */
    val KEY_RPAREN_AFTER_CLASSNAME_TYPED = Key<Boolean>("RPAREN_AFTER_CLASSNAME_TYPED")

    /**
     * Accepts an argument list with exactly one argument and no colon, that is, no label. For
     * example, `Foo(ba` matches, but `Foo(x: ba` and `Foo(a, ba` do not. The unconditional cast
     * means it may only be attached to argument list patterns.
     */
    private val ONLY_ONE_ARGUMENT = object : PatternCondition<PsiElement>("only one argument label") {
      override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
        val argumentList = t as SwiftArgumentList
        if (argumentList.argumentList.size != 1) return false
        return argumentList.argumentList[0].colon == null
      }
    }

    /**
     * Matches a caret leaf under an identifier pattern, then a tuple pattern item, then a tuple
     * pattern with exactly one item whose parent is an enum case pattern, as in `case .foo(ba`.
     */
    private val IN_ENUM_CASE_PATTERN = psiElement()
        .withParent(psiElement(SwiftIdentifierPattern::class.java)
                        .withParent(psiElement(SwiftTuplePatternItem::class.java)
                                        .withParent(psiElement(SwiftTuplePattern::class.java)
                                                        .with(object : PatternCondition<PsiElement>("only one item") {
                                                          override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
                                                            val tuplePattern = t as SwiftTuplePattern
                                                            return tuplePattern.tuplePatternItemList.size == 1
                                                                   && tuplePattern.parent is SwiftEnumCasePattern
                                                          }
                                                        }))))

    /**
     * Matches a caret leaf in a reference that is the only unlabeled argument of a parenthesized
     * list sitting directly under a call expression, as in `Foo(ba`.
     */
    private val IN_CALL_EXPRESSION = psiElement()
        .withParent(psiElement(SwiftReferenceElement::class.java)
                        .withParent(psiElement(SwiftArgument::class.java)
                                        .withParent(psiElement(SwiftParenthesizedArgumentList::class.java)
                                                        .with(ONLY_ONE_ARGUMENT).withParent(SwiftCallExpression::class.java))))

    /**
     * Same shape as IN_CALL_EXPRESSION, but for a bracket argument list directly under a subscript
     * expression, as in `items[ba`.
     */
    private val IN_SUBSCRIPT: PsiElementPattern.Capture<PsiElement> = psiElement()
        .withParent(psiElement(SwiftReferenceElement::class.java)
                        .withParent(psiElement(SwiftArgument::class.java)
                                        .withParent(psiElement(SwiftBracketArgumentList::class.java)
                                                        .with(ONLY_ONE_ARGUMENT).withParent(SwiftSubscriptExpression::class.java))))
  }
}
