/*
 * Offers argument-label completions in Swift calls, subscripts and enum case patterns. Two PSI
 * patterns pick the caret positions, and init binds each to a provider for both basic and smart
 * completion. For calls, the argument's resolved variants are either function domains or tuple
 * types. From a function domain, the current parameter and the optional or variadic ones after it
 * are offered. From a tuple type, the element names not yet used are offered. Every suggestion is
 * built by createParameterLookupElement with one shared priority.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.AutoCompletionContext
import com.intellij.codeInsight.completion.AutoCompletionDecision
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftTaggedEnumCase
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import icons.CidrLangIcons

class SwiftFunctionCallArgumentsCompletionContributor : SwiftCompletionContributor() {
  /**
   * Matches the identifier inside an argument's reference element when a colon follows it or when
   * the argument has no label yet; the dot and empty-list exclusions are chained inside the andOr,
   * so they limit only the second branch.
   */
  private val IN_ARGUMENT_LABEL: ElementPattern<PsiElement> = psiElement()
    .withParent(
      psiElement(SwiftReferenceElement::class.java)
        .withParent(SwiftArgument::class.java))
    .andOr(
      psiElement().beforeLeaf(":"),
      // An argument whose label hasn't been typed yet, except after a dot or in an empty argument list
      psiElement().with(object : PatternCondition<PsiElement>("without name") {
        override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
          val parent = PsiTreeUtil.getParentOfType(element, SwiftArgument::class.java, true)
          return parent != null && SwiftPsiUtil.isArgumentNameEmpty(parent)
        }
      }
    ).andNot(
      psiElement().afterLeaf(psiElement(SwiftParserTypes.DOT))
    ).andNot(
      SwiftCompletionLocations.IN_EMPTY_SUBSCRIPT_ARGUMENT_LIST
    ).andNot(
      SwiftCompletionLocations.IN_EMPTY_CALL_ARGUMENT_LIST
    )
    )


  /**
   * Matches a bare identifier whose third ancestor is a tuple pattern item and whose fifth is an
   * enum case pattern; an identifier right after a colon is the bound value, not a label, so it is
   * excluded.
   */
  private val IN_TAGGED_ENUM_ARGUMENT_LABEL: ElementPattern<PsiElement> = psiElement()
    .withParent(SwiftReferenceElement::class.java)
    .andNot(
      psiElement().afterLeaf(":")
    ).withSuperParent(3,
      psiElement(SwiftTuplePatternItem::class.java)
    ).withSuperParent(5,
      SwiftEnumCasePattern::class.java
    )

  /**
   * Both providers run for basic and smart completion, and the pattern decides which one fires at
   * a given caret.
   */
  init {
    extendSmartAndBasic(IN_ARGUMENT_LABEL) { parameters, _, result ->
      addLabelCompletions(parameters, result)
    }
    extendSmartAndBasic(IN_TAGGED_ENUM_ARGUMENT_LABEL) { parameters, _, result ->
      addLabelCompletionsForTaggedEnum(parameters, result)
    }
  }

  /**
   * Always returns SHOW_LOOKUP, so even a single label variant is shown in the popup rather than
   * inserted automatically.
   */
  override fun handleAutoCompletionPossibility(context: AutoCompletionContext): AutoCompletionDecision? = AutoCompletionDecision.SHOW_LOOKUP

  private fun addLabelCompletions(parameters: CompletionParameters, result: CompletionResultSet) {
    // Yields nothing when the test helper forces keyword-only completion.
    if (SwiftCompletionTestHelper.getForcedCompletionKind(parameters, SwiftCompletionTestHelper.CompletionKind.Keyword)) return
    val parent = PsiTreeUtil.getParentOfType(parameters.position, SwiftArgument::class.java, true) ?: return
    // The first invocation respects access modifiers; invoking completion again (invocationCount 2
    // or more) drops that check.
    val checkAccessModifiers = parameters.invocationCount <= 1
    // Variants of any other type fall through the when and add nothing.
    SwiftResolveUtil.getArgumentVariants(parent, true, checkAccessModifiers, parent.index).forEach {
      when(it) {
        is SwiftFunctionDomainType -> processFunctionDomain(it, parent, result)
        is SwiftTupleType -> processTupleType(it, parameters, result)
      }
    }
  }

  private fun processFunctionDomain(domain: SwiftFunctionDomainType, current: SwiftArgument, result: CompletionResultSet) {
    val argumentIndex = SwiftResolveUtil.getFunctionParameterIndexByArgument(current, domain)
    // -1 means the argument maps to no parameter of this domain.
    if (argumentIndex == -1) return
    // The count works as a budget: it starts at 1, each optional or variadic parameter adds one,
    // and each parameter not skipped spends one, so the loop ends at zero. For parameters (a = 0,
    // b, c) at index 0, a raises it to 2 and spends it back to 1, then b spends it to 0, so a and
    // b are offered but not c.
    var alternativeParametersCount = 1
    val parameters = domain.items.drop(argumentIndex)
    parameters.forEachIndexed { index, it ->
      if (it.isVariadic || it.isOptional) alternativeParametersCount++
      if (it.isVariadic) {
        // Check if parameter is already entered
        val prev = PsiTreeUtil.getPrevSiblingOfType(current, SwiftArgument::class.java)
        // A variadic parameter already taken by the previous argument is skipped after its
        // increment but before the decrement, so it leaves one extra unit of budget for the
        // parameters after it.
        if (prev != null && SwiftResolveUtil.getFunctionParameterIndexByArgument(prev, domain) == argumentIndex + index) return@forEachIndexed
      }
      // A parameter without an external name adds no element but still spends budget.
      it.externalName?.let { name ->
        result.addElement(createParameterLookupElement(current.project, it, name))
      }
      alternativeParametersCount--
      if (alternativeParametersCount <= 0) return
    }
  }

  private fun processTupleType(domain: SwiftSequencedType<*>, parameters: CompletionParameters, result: CompletionResultSet) {
    // Labels already written by other arguments in the same list are filtered out, so a used label
    // is not offered again.
    val parameterNames = collectPresentParameterNames(parameters) as MutableList<String>
    domain.items
      .mapNotNull { it.externalName?.let { name -> it to name } }
      .filter { (_, name) -> !parameterNames.contains(name) }
      .forEach { (item, name) ->
        result.addElement(createParameterLookupElement(parameters.position.project, item, name))
      }
  }


  private fun addLabelCompletionsForTaggedEnum(parameters: CompletionParameters, result: CompletionResultSet) {
    if (SwiftCompletionTestHelper.getForcedCompletionKind(parameters, SwiftCompletionTestHelper.CompletionKind.Keyword)) return
    val tuplePatternItem = PsiTreeUtil.getParentOfType(parameters.position, SwiftTuplePatternItem::class.java, true) ?: return
    val tuplePattern = PsiTreeUtil.getParentOfType(tuplePatternItem, SwiftTuplePattern::class.java, true) ?: return
    val tuplePatternItems = tuplePattern.tuplePatternItemList ?: return
    // The item's position in the pattern is the index into the enum case's associated-value tuple.
    val currentArgumentIndex = tuplePatternItems.indexOf(tuplePatternItem)
    if (currentArgumentIndex == -1) return
    val enumCasePattern = PsiTreeUtil.getParentOfType(tuplePatternItem, SwiftEnumCasePattern::class.java, true)
    val taggedEnumCase = enumCasePattern?.referenceElement?.resolve() as? SwiftTaggedEnumCase ?: return
    val arguments = taggedEnumCase.tupleTypeElement.items
    // Pattern items beyond the case's declared elements get no suggestion.
    if (currentArgumentIndex >= arguments.size) return
    // Only the element at the same position is offered, and only if it has an external name.
    val possibleParameter = (taggedEnumCase.tupleTypeElement.type as? SwiftTupleType)?.get(currentArgumentIndex) ?: return
    val name = possibleParameter.externalName ?: return
    result.addElement(createParameterLookupElement(parameters.position.project, possibleParameter, name))
  }

  private fun createParameterLookupElement(project: Project, item: SwiftSequencedType.Item, name: String): LookupElement {
    // The tail text shows the colon the label needs, the type text comes from the parameter's
    // Swift type, and insertion is left to the shared handler.
    val lookupElement = LookupElementBuilder
      .create(name)
      .withTailText(":")
      .withTypeText(item.swiftType.presentableText)
      .withIcon(CidrLangIcons.CodeAssistantParameter)
      .withInsertHandler(SwiftCompletionUtil.createParameterNameInsertHandler(project, item))
    // All labels get ARGUMENT_LABEL_PRIORITY, so they rank alike against other suggestions.
    return SwiftCompletionPriority.withPriority(lookupElement, SwiftCompletionPriority.ARGUMENT_LABEL_PRIORITY)
  }

  private fun collectPresentParameterNames(parameters: CompletionParameters): List<String> {
    // The non-strict lookups also accept the element itself; with no enclosing argument or list
    // the result is empty, and nothing is filtered.
    val currentArgument = SwiftPsiUtil.nonStrictParentOfType(parameters.position, SwiftArgument::class) ?: return emptyList()
    val argumentList = SwiftPsiUtil.nonStrictParentOfType(currentArgument, SwiftArgumentList::class) ?: return emptyList()
    return argumentList.argumentList?.mapNotNull { argument ->
      if (argument != currentArgument && argument.isNamed) {
        argument.name
      }
      else {
        null
      }
    } ?: emptyList()
  }
}
