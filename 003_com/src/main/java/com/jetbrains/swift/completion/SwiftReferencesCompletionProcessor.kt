/*
 * Receives batches of resolved symbols during Swift reference completion, filters each one and
 * turns the survivors into lookup elements added through a batching result set. Each batch is
 * split by where the symbol lives. Symbols of the edited file are handled at once, then symbols of
 * other project files, then library module symbols, with a flush after each group. Every symbol
 * must pass completionShouldContinue, the optional-binding shorthand check and a prefix match.
 * Assignability inference then picks which kind of lookup, if any, is built. The added set is
 * shared across all batches, so a symbol accepted earlier is skipped later.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.jetbrains.swift.completion.generateSymbolsForDefaultParams
import com.jetbrains.swift.completion.createTypeInitializers
import com.jetbrains.swift.completion.buildLookupElement
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftSuperExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet

internal class SwiftReferencesCompletionProcessor<T : SwiftSymbol>(private val parameters: CompletionParameters,
                                                                   context: ProcessingContext,
                                                                   private val expected: List<SwiftExpectedTypeInfo>,
                                                                   private val calledReference: SwiftReferenceElement<*>,
                                                                   result: CompletionResultSet,
                                                                   private val completionStart: Long): SwiftResultProcessor<T> {
  private val batch = BatchingResultSet(result)
  private val matcher = result.prefixMatcher
  /**
   * This set compares by identity, not equals. completionShouldContinue adds to it as its last
   * check, so a symbol is marked only after every other filter passed.
   */
  private val added: MutableSet<SwiftSymbol> = ReferenceOpenHashSet()
  private val assignabilityInferenceHelper = SwiftAssignabilityInferenceHelper(parameters, expected, calledReference)
  private val optionalBindingShorthandCompletionProcessor = SwiftOptionalBindingShorthandCompletionProcessor(parameters, calledReference,
                                                                                                             context, result, batch)

  override val checkTypes: Boolean get() = false

  override val incompleteName: Boolean get() = true

  override val checkUpToArgument: Int get() = -1

  override fun process(results: List<SwiftSymbolResult<out T>>): Boolean {
    if (results.isEmpty()) {
      return true
    }
    // An empty set means no symbol has been accepted yet, so the time to the first result is
    // reported. If earlier batches were all filtered out, this also fires on a later batch.
    if (added.isEmpty()) {
      SwiftCompletionContributor.reportTime(completionStart, "first result")
    }

    // symbols of the current file are processed right away, the rest is deferred
    val otherFileSymbols = ArrayList<SwiftSymbolResult<out T>>(results.size)
    val frameworkSymbols = ArrayList<SwiftSymbolResult<out T>>(results.size)

    for (result in results) {
      // Once the result set stops, the rest of this batch is not sorted. Symbols already deferred
      // are still handed to doProcessSafely, but completionShouldContinue rejects them there.
      if (batch.isStopped) {
        break
      }
      val symbolFile = result.getSymbol().containingFile
      // The edited file's virtual file is compared to the symbol's containing file, and a match is
      // processed immediately instead of being deferred.
      when (parameters.originalFile.virtualFile) {
        symbolFile -> doProcessSafely(result)
        else -> {
          if (SwiftModuleIOCacheUtils.isLibraryModuleFile(result.getSymbol().containingFile)) {
            frameworkSymbols += result
          }
          else {
            otherFileSymbols += result
          }
        }
      }
    }

    // other project files go before library files
    batch.flush()
    otherFileSymbols.forEach { doProcessSafely(it) }
    batch.flush()
    frameworkSymbols.forEach { doProcessSafely(it) }
    batch.flush()

    // Returns false once the batch has stopped and true otherwise, so the caller learns whether
    // more results are wanted.
    return !batch.isStopped
  }

  private fun doProcessSafely(symbolResult: SwiftSymbolResult<out SwiftSymbol>) {
    // exception on single symbol should not break everything
    try {
      doProcess(symbolResult)
    }
    catch (e: Throwable) {
      // Control-flow exceptions, such as cancellation, are rethrown so the platform can abort
      // completion. Any other error is logged, and only this one symbol is lost.
      if (e is ControlFlowException) {
        throw e
      }
      OCLog.LOG.error(e)
    }
  }

  private fun doProcess(symbolResult: SwiftSymbolResult<out SwiftSymbol>) {
    val symbol = symbolResult.getSymbol()
    if (!completionShouldContinue(symbolResult)) {
      return
    }

    // When the optional-binding shorthand processor classifies the symbol as IDENTIFIER, no
    // regular lookup is added for it.
    if (optionalBindingShorthandCompletionProcessor.processSymbol(symbolResult) ==
        SwiftOptionalBindingShorthandCompletionProcessor.OptionalBindingCompletionType.IDENTIFIER) return

    // A matcher that understands parameters is given the whole symbol result. Any other matcher
    // sees only the bare name.
    val isNameMatched = if (matcher is SwiftWithParametersPrefixMatcher) {
      matcher.prefixMatches(symbolResult)
    } else {
      matcher.prefixMatches(symbol.name)
    }
    if (!isNameMatched) {
      return
    }

    // Assignability against the expected types decides the lookup form: a plain reference, a
    // metatype, type initializers, function references with default-parameter variants, or one
    // converting lookup per cast target. NotAssignable adds nothing.
    val assignability = assignabilityInferenceHelper.inferAssignability(symbolResult)
    when {
      assignability == SwiftAssignabilityInferenceHelper.AssignabilityType.Assignable -> {
        batch.addElement(buildLookupElement(symbolResult, false, calledReference))
      }
      assignability == SwiftAssignabilityInferenceHelper.AssignabilityType.NotAssignable -> {
        // do nothing
      }
      assignability == SwiftAssignabilityInferenceHelper.AssignabilityType.AssignableAsMetaType -> {
        batch.addElement(SwiftCompletionPriority.withPriority(SwiftMetaTypeLookupElement(symbolResult, calledReference),
                                                              SwiftCompletionPriority.META_TYPE_PRIORITY))
      }
      assignability == SwiftAssignabilityInferenceHelper.AssignabilityType.AssignableAsInit -> {
        // AssignableAsInit is handled as a type symbol result, and every initializer lookup built
        // from it is added.
        val result = symbolResult.asSymbolResult(SwiftTypeSymbol::class.java)!!
        batch.addAll(createTypeInitializers(result, parameters, calledReference, expected))
      }
      assignability == SwiftAssignabilityInferenceHelper.AssignabilityType.AssignableAsFunctionImage -> {
        // Each symbol variant generated for default parameters becomes a call-form lookup, and the
        // lambda answers true for each one.
        generateSymbolsForDefaultParams(symbolResult) {
          batch.addElement(buildLookupElement(it, true, calledReference))
          true
        }
      }
      // One lookup is added per candidate type, e.g. two cast types give two converting lookups
      // for the same symbol, each prioritised by that symbol.
      assignability is SwiftAssignabilityInferenceHelper.AssignabilityType.AssignableAsCast -> {
        for (type in assignability.types) {
          batch.addElement(SwiftCompletionPriority.withPriority(SwiftTypeConvertingLookupElement(symbolResult, calledReference, type),
                                                                symbolResult.symbol))
        }
      }
    }
  }

  /**
   * The && chain stops at the first failing test, so added.add runs, and marks the symbol, only
   * when every earlier condition held. A duplicate yields false and, in unit tests, is logged as
   * an error.
   */
  private fun completionShouldContinue(symbolResult: SwiftSymbolResult<out SwiftSymbol>): Boolean {
    val symbol = symbolResult.symbol
    return !batch.isStopped &&
           symbolResult.isValidResult &&
           !isInaccessibleAndNotExtended(symbolResult) &&
           "<unnamed>" != symbol.name &&
           !isShadowedBySelf(symbol) &&
           isProperSymbolForReference(symbol, parameters.position) &&
           !isInternalSwiftLibDeclaration(symbol) &&
           !isInvalidKeyPath(symbol) &&
           added.add(symbol).also {
             if (!it && ApplicationManager.getApplication().isUnitTestMode) {
               OCLog.LOG.error("Avoid duplicate processing for performance reasons")
             }
           }
  }

  /**
   * Inaccessible symbols are hidden while the invocation count is 0 or 1. They are shown from the
   * second explicit invocation on.
   */
  private fun isInaccessibleAndNotExtended(symbolResult: SwiftSymbolResult<out SwiftSymbol>): Boolean {
    return parameters.invocationCount <= 1 && !symbolResult.isAccessible
  }

  /**
   * At an instance-self position, a symbol named self is dropped.
   */
  private fun isShadowedBySelf(symbol: SwiftSymbol): Boolean {
    return SwiftCompletionLocations.INSTANCE_SELF_PLACE.accepts(parameters.position) && symbol.name == "self"
  }

  private fun isInvalidKeyPath(symbol: SwiftSymbol): Boolean =
    // actors and synthetic subscripts are not offered inside a key path expression
    SwiftPsiUtil.getContainingKeyPathExpression(calledReference) != null &&
    (symbol is SwiftActorSymbol ||
     symbol is SwiftSubscriptSymbol && symbol.isSynthetic)


  /**
   * Hides protocols whose names start with an underscore, but only those from the Swift module.
   * For example, a protocol _Foo declared in the project is still offered.
   */
  private fun isInternalSwiftLibDeclaration(symbol: SwiftSymbol): Boolean {
    if (symbol.declarationKind == SwiftDeclarationKind.protocolDeclaration) {
      val name = symbol.name
      if (name.startsWith("_")) {
        return SwiftModuleUtil.isSwiftModule(symbol.containingFile)
      }
    }
    return false
  }

  private fun isProperSymbolForReference(symbol: SwiftSymbol, element: PsiElement): Boolean {
    // Looks two siblings back from the caret element, past the one sibling in between, for a super
    // or self expression. After either of these, type aliases are excluded.
    val prevSibling = element.prevSibling?.prevSibling
    if (prevSibling is SwiftSuperExpression || prevSibling is SwiftInstanceSelfExpression) {
      return symbol !is SwiftTypeAliasSymbol
    }
    return true
  }
}
