/*
 * Offers basic completion of Swift trailing closures after a call or a reference expression. A
 * pattern picks the caret positions, and the handler checks for braces typed around the caret
 * before passing control to addTrailingClosures. That method finds which argument the closure
 * fills, resolves the function variants that have a parameter there, and turns each parameter type
 * into an expected closure signature. It registers every signature with one closure completer
 * before adding a lookup element for each.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns.or
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.util.elementType
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType

class SwiftTrailingClosureCompletionContributor : SwiftCompletionContributor() {

  // Argument list that is already closed by a parenthesis or bracket
  private val completeArgumentList: PsiElementPattern.Capture<SwiftArgumentList> = psiElement(SwiftArgumentList::class.java).with(
    object : PatternCondition<SwiftArgumentList>("complete-argument-list") {
      override fun accepts(element: SwiftArgumentList, context: ProcessingContext): Boolean {
        // The list is complete only when its last child is a closing parenthesis or bracket, so an
        // unfinished `foo(a` is rejected.
        val type = PsiUtilCore.getElementType(element.lastChild)
        return type == SwiftParserTypes.R_PAREN || type == SwiftParserTypes.R_BRACKET
      }
    }
  )

  /**
   * Accepts a caret whose previous leaf is inside a reference expression, or inside a call that
   * has no argument list or a complete one. The andNot part excludes any caret inside an argument
   * list.
   */
  private val trailingClosure: ElementPattern<PsiElement> = psiElement().afterLeaf(
    psiElement().inside(
      or(
        psiElement(SwiftCall::class.java).andOr(
          psiElement().withoutChild(psiElement(SwiftArgumentList::class.java)),
          psiElement().withChild(completeArgumentList)
        ),
        psiElement(SwiftReferenceExpression::class.java)
      )
    )

  ).andNot(psiElement().inside(SwiftArgumentList::class.java))

  init {
    extend(CompletionType.BASIC,
      trailingClosure
    ) { parameters, _, result ->
      val skipClosingBrace = SwiftPsiUtil.getNextLeaf(parameters.position)?.elementType == SwiftParserTypes.R_CURLY
      // A `{` typed just before the caret is prepended to the prefix so that lookup strings
      // starting with the brace still match.
      val resultToAdd = if (SwiftPsiUtil.getPrevLeaf(parameters.position)?.elementType == SwiftParserTypes.L_CURLY)
        SwiftCompletionUtil.prependPrefix(result, "{") else result
      addTrailingClosures(resultToAdd, parameters, skipClosingBrace)
    }
  }

  private fun addTrailingClosures(
    resultSet: CompletionResultSet,
    parameters: CompletionParameters,
    skipClosingBrace: Boolean
  ) {
    val prevVisibleLeaf = PsiTreeUtil.prevVisibleLeaf(parameters.position) ?: return

    var closureIndex: Int
    val functionVariants: List<SwiftSequencedType<*>>
    var argumentLabels: List<String?>? = null
    val swiftCall = PsiTreeUtil.getParentOfType(prevVisibleLeaf, SwiftCall::class.java)
    if (swiftCall != null) {
      // If the previous leaf is `{`, the closure being typed is already in the list, so it is not
      // counted as an earlier one.
      val previousClosures = swiftCall.trailingClosureArgumentList.size -
              if (prevVisibleLeaf.elementType == SwiftParserTypes.L_CURLY) 1 else 0
      // Example: in `foo(a, b) {}` followed by `{`, the list holds 2 closures, so 2 - 1 = 1
      // earlier closure and closureIndex = 2 + 1 = 3.
      closureIndex = (swiftCall.argumentList?.argumentList?.size ?: 0) + previousClosures
      // The filter keeps only variants that have an item at closureIndex, so `it[closureIndex]`
      // below stays in range.
      functionVariants = SwiftResolveUtil.getCalledFunctionVariants(swiftCall, swiftCall.invokedExpression, true, true, closureIndex).filter { it.itemCount() > closureIndex }.toList()
      // After an earlier trailing closure, labels are gathered only when the version check passes;
      // otherwise nothing is offered.
      if (previousClosures > 0) {
        if (SwiftCompilerSettings.isCompilerVersion(5, 3)) {
          argumentLabels = functionVariants.map {
            // The label is taken from the variant's item at closureIndex.
            it[closureIndex].externalName
          }
        }
        else {
          return
        }
      }
    }
    else {
      val swiftReference = PsiTreeUtil.getParentOfType(prevVisibleLeaf, SwiftReferenceExpression::class.java) ?: return
      // A bare reference has no arguments, so the closure fills the first parameter.
      closureIndex = 0
      functionVariants = SwiftResolveUtil.getCalledFunctionVariants(swiftReference, swiftReference, true, true, closureIndex).filter { it.itemCount() > closureIndex }.toList()
    }

    if (functionVariants.isEmpty()) return
    // The signatures list has the same indices as functionVariants and argumentLabels. A null
    // signature means the parameter expects no closure, so both loops skip it.
    val signatures = functionVariants
      .map { SwiftCompletionUtil.getExpectedClosureSignature(SwiftExpectedTypeInfo.contravariant(it[closureIndex].swiftType).type) }

    val argumentSignatureCompleter = SwiftClosureCompleter(parameters.position, true)
    for (i in signatures.indices) {
      val signature = signatures[i]
      if (signature != null) {
        argumentSignatureCompleter.addSignature(argumentLabels?.get(i), signature)
      }
    }

    // This second loop runs only after every signature has been registered, so element creation
    // sees the full set.
    for (i in signatures.indices) {
      val signature = signatures[i]
      if (signature != null) {
        resultSet.addElement(argumentSignatureCompleter.createClosureLookupElement(argumentLabels?.get(i), signature, skipClosingBrace))
      }
    }
  }
}
