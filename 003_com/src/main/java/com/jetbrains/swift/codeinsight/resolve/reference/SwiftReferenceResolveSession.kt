/*
 * Resolves one Swift reference expression: candidate symbols arrive through process and are routed
 * by a merging batch processor into separate processors for callables, types, modules and other
 * variables. The constructor decides which of these processors exist from the name, the qualifier
 * type and the argument labels. collectResults or flushAndCheckEarlyExit then choose among the
 * gathered results and hand them to a SwiftResultProcessor, and the flushed counters make sure
 * each result is passed on only once across repeated flushes. For call expressions a single type
 * result is replaced by its initializers, with type aliases followed to their targets, while
 * dynamic members and callable-object methods serve as fallbacks.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCachingResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftMergingProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftMultiResultMergingProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftRecursiveTypeResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftTypeResolverProcessor
import com.jetbrains.swift.psi.plus
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSuperExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asMetaType
import com.jetbrains.swift.psi.impl.types.asTupleType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.processCallableObjectMethods
import com.jetbrains.swift.codeinsight.resolve.processDynamicMembers
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.codeinsight.resolve.withValidity
import com.jetbrains.swift.psi.impl.types.substitution.getTypeAliasTarget

internal class SwiftReferenceResolveSession(name: String, incompleteName: Boolean,
                                            private val checkUpToArgument: Int, private val checkTypes : Boolean,
                                            private val qualifierType: SwiftType?,
                                            internal val ref: SwiftReferenceExpression,
                                            private val callInfo: SwiftCallableReferenceInfo) : SwiftSymbolProcessor {
  /**
   * An incomplete name becomes null here, so every processor created below receives null as its
   * name, and later checks such as name != "init" see null.
   */
  override val name: String? = if (incompleteName) null else name
  override val place: SwiftPlace = SwiftPlace.of(ref)
  /**
   * Complete mode needs a finished name, no argument limit (-1) and type checking; in that mode
   * collectResults picks a single category of results instead of passing everything on.
   */
  private val completeMode = !incompleteName && checkUpToArgument == -1 && checkTypes
  private val isCall = ref.parent is SwiftCallExpression
  private val accessControlContext = SwiftAccessControlContext.create(ref)
  private val callableProcessor = createCallableProcessor()
  /**
   * These three processors stay null when only callables can match, as decided in init; every use
   * goes through null checks or the hasAccessibleResults helpers.
   */
  private val moduleResolverProcessor : SwiftAbstractResolverProcessor<SwiftModuleSymbol>?
  private val otherVariantsProcessor : SwiftAbstractResolverProcessor<SwiftSymbol>?
  private val typeProcessor : SwiftAbstractResolverProcessor<SwiftTypeSymbol>?
  private val batchProcessor : SwiftAbstractResolverProcessor<out SwiftSymbol>
  /**
   * Number of results of each processor already passed to a result processor; each flush passes
   * only the results beyond this count and then advances it.
   */
  private var flushedCallables = 0
  private var flushedTypes = 0
  private var flushedOthers = 0

  init {
    // A complete reference with argument labels is collected by the callable processor alone, so
    // the batch processor is that processor itself.
    if (completeMode && ref.labelNames != null) {
      moduleResolverProcessor = null
      otherVariantsProcessor = null
      typeProcessor = null
      batchProcessor = callableProcessor
    }
    else {
      // Types are looked up only without a qualifier or with a metatype qualifier; a qualifier
      // whose type is an instance leaves typeProcessor null.
      val isStatic = qualifierType == null || qualifierType.asMetaType() != null
      moduleResolverProcessor = createModuleProcessor()
      otherVariantsProcessor = createOtherProcessor()
      typeProcessor = if (isStatic) createTypeProcessor() else null
      batchProcessor = createBatchProcessor()
    }
  }

  /**
   * The kinds reported to callers are those of the batch processor, which in the labelled case are
   * just the callable kinds.
   */
  override val kinds: EnumSet<SwiftDeclarationKind>
    get() = batchProcessor.kinds

  private fun createCallableProcessor(): SwiftCallableResolverProcessor<SwiftSymbol> {
    // Subscripts are accepted only when the name is missing and the reference lies inside a key
    // path expression.
    val includeSubscripts = name == null && SwiftPsiUtil.getContainingKeyPathExpression(ref) != null
    val callableVariants = if (includeSubscripts) SUBSCRIPT_CALLABLE_VARIANTS else CALLABLE_VARIANTS
    return SwiftCallableResolverProcessor(name, place, callableVariants, callInfo, checkUpToArgument, checkTypes)
  }

  private fun createModuleProcessor(): SwiftAbstractResolverProcessor<SwiftModuleSymbol> {
    val kinds = SwiftDeclarationKind.module.asEnumSet()
    return SwiftResolverProcessor(name, place, kinds, false, accessControlContext)
  }

  private fun createOtherProcessor(): SwiftAbstractResolverProcessor<SwiftSymbol> {
    // With a qualifier, only tuple items and arguments can match, since locals and parameters are
    // never reached through a qualifier.
    val kinds = if (ref.qualifier != null) QUALIFIER_OTHER_VARIANTS else NO_QUALIFIER_OTHER_VARIANTS
    return SwiftResolverProcessor<SwiftSymbol>(name, place, kinds, !completeMode, accessControlContext)
  }

  private fun createTypeProcessor(): SwiftAbstractResolverProcessor<SwiftTypeSymbol> {
    var isSkipAssociatedTypes = false
    var isAcceptMultipleTypes = false
    isAcceptMultipleTypes = true
    // This local shadows the field; with a metatype qualifier, whether associated types are
    // skipped is decided by SwiftTypeUtil from the metatype's component, and at most one type is
    // accepted.
    val qualifierType = qualifierType?.asMetaType()
    if (qualifierType != null) {
      val component = qualifierType.component
      isSkipAssociatedTypes = !SwiftTypeUtil.isResolveAssociatedTypesInQualifiedExpression(component,
                                                                                           SwiftTypeUtil.resolveClassTypeSymbol(component))
      isAcceptMultipleTypes = false
    }
    val typeProcessor : SwiftCachingResolverProcessor<SwiftTypeSymbol>
    // The recursive processor is used only for complete, non-call references; otherwise callInfo
    // is cast to SwiftGenericReferenceInfo for the plain type processor.
    if (completeMode && !isCall) {
      typeProcessor = SwiftRecursiveTypeResolverProcessor(name, place, callInfo, true, isAcceptMultipleTypes)
    }
    else {
      typeProcessor = SwiftTypeResolverProcessor(name, place, callInfo as SwiftGenericReferenceInfo, isAcceptMultipleTypes, accessControlContext)
    }
    // this.qualifierType is the field; when it is set, generic parameters are filtered out by
    // wrapping the processor rather than by changing it.
    return if (this.qualifierType != null) typeProcessor.skippingGenerics(isSkipAssociatedTypes) else typeProcessor
  }

  private fun SwiftAbstractResolverProcessor<SwiftTypeSymbol>.skippingGenerics(alsoSkipAssociatedTypes: Boolean) : SwiftAbstractResolverProcessor<SwiftTypeSymbol> {
    // The kind set is cloned so that removing kinds does not alter the set of the wrapped
    // processor.
    val kinds = kinds.clone()
    if (alsoSkipAssociatedTypes) kinds.remove(SwiftDeclarationKind.associatedType)
    kinds.remove(SwiftDeclarationKind.genericParameter)
    return SwiftDelegatingResolverProcessor(this, kinds)
  }

  private fun createBatchProcessor(): SwiftMergingProcessor<SwiftSymbol> {
    // listOfNotNull drops the processors that init left null; the type processor is merged
    // separately because it may yield several results.
    val batchProcessor = SwiftMergingProcessor<SwiftSymbol>(name, place, listOfNotNull(callableProcessor, otherVariantsProcessor, moduleResolverProcessor))
    return if (typeProcessor != null) SwiftMultiResultMergingProcessor<SwiftSymbol>(name, place, batchProcessor, typeProcessor) else batchProcessor
  }

  fun collectResults(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean =
    if (completeMode) collectCompleteResults(resultProcessor) else collectIncompleteResults(resultProcessor)

  private fun collectCompleteResults(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean {
    // variantCount counts how many of the three categories (types, callables, others) have
    // accessible results; more than one is treated as ambiguous.
    var variantCount = (if (hasAccessibleResults(typeProcessor)) 1 else 0) +
                       (if (callableProcessor.hasAccessibleResults()) 1 else 0) +
                       (if (hasAccessibleResults(otherVariantsProcessor)) 1 else 0)
    // Callable-object methods are tried for a call when nothing is accessible but callables gave
    // invalid results, or when the only accessible category is the other variants, such as a local
    // variable being called.
    if (isCall && (variantCount == 0 && callableProcessor.hasInvalidResults() ||
                   variantCount == 1 && hasAccessibleResults(otherVariantsProcessor))) {
      val dynamicCallableResults = processCallableObjectMethods(callableProcessor.results, otherVariantsProcessor?.results ?: emptyList(),
                                                                callInfo, checkUpToArgument, checkTypes, place)
      if (dynamicCallableResults != null) {
        return resultProcessor.process(dynamicCallableResults)
      }
    }
    // With no accessible category, module results come first, then dynamic members of the
    // qualifier type that are both accessible and valid.
    if (variantCount == 0) {
      if (hasAccessibleResults(moduleResolverProcessor)) {
        return processResults(resultProcessor, moduleResolverProcessor)
      }
      val dynamicMembers = if (qualifierType != null) processDynamicMembers(qualifierType, name, ref, callInfo) else emptyList()
      val accessibleDynamicMembers = ContainerUtil.filter(dynamicMembers) { it.isAccessible && it.isValidResult }
      if (accessibleDynamicMembers.isNotEmpty()) {
        return resultProcessor.process(accessibleDynamicMembers)
      }
      // The categories are counted again, now by inaccessible results; if none exist, all dynamic
      // members are passed on, even invalid ones or an empty list.
      variantCount = (if (hasInaccessibleResults(typeProcessor)) 1 else 0) +
                     (if (callableProcessor.hasInaccessibleResults()) 1 else 0) +
                     (if (hasInaccessibleResults(otherVariantsProcessor)) 1 else 0)
      if (variantCount == 0) {
        return resultProcessor.process(dynamicMembers)
      }
    }
    // Results are flushed only when exactly one category matched; for example, an accessible type
    // plus an accessible callable gives 2 and nothing is passed on, while the method still returns
    // true.
    return if (variantCount == 1) flush(resultProcessor) else true
  }

  private fun collectIncompleteResults(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean {
    // In incomplete mode everything is passed on; the return values of these first two process
    // calls are ignored and only the flush result is returned.
    if (qualifierType != null) {
      resultProcessor.process(processDynamicMembers(qualifierType, name, ref, callInfo))
    }
    val dynamicCallableResults = processCallableObjectMethods(callableProcessor.results, otherVariantsProcessor?.results ?: emptyList(),
                                                              callInfo, checkUpToArgument, checkTypes, place)
    if (dynamicCallableResults != null) {
      resultProcessor.process(dynamicCallableResults)
    }
    return flush(resultProcessor)
  }

  /**
   * Returns true without passing anything when no accessible result has been found yet; with a
   * name the full collection runs and false is returned, while without a name the new results are
   * flushed incrementally.
   */
  fun flushAndCheckEarlyExit(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean =
    if (!batchProcessor.hasAnyAccessibleResults()) true
    else if (name != null) {
      collectResults(resultProcessor)
      false
    }
    else flush(resultProcessor)

  /**
   * The && chain stops at the first false, so later categories are neither passed on nor counted
   * as flushed.
   */
  private fun flush(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean =
      flushCallables(resultProcessor) && flushTypesOrInits(resultProcessor) && flushOthers(resultProcessor)

  private fun flushCallables(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean {
    val callableResults = callableProcessor.results.dropping(flushedCallables)
    flushedCallables += callableResults.size
    return resultProcessor.process(callableResults)
  }

  private fun flushTypesOrInits(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean {
    if (typeProcessor == null) return true
    // The counter advances before initializers are resolved, so type results replaced by
    // initializers, or withheld in a complete call, are never passed on later.
    val typeResults = typeProcessor.results.dropping(flushedTypes)
    flushedTypes += typeResults.size
    val initializers = resolvePossibleInitCalls(typeResults)
    if (initializers.isNotEmpty()) return resultProcessor.process(initializers)
    // In a complete-mode call a type that yields no initializers is not passed on as a result.
    if (isCall && completeMode) return true
    return resultProcessor.process(typeResults)
  }

  private fun flushOthers(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean {
    if (otherVariantsProcessor == null) return true
    val otherResults = otherVariantsProcessor.results.dropping(flushedOthers)
    flushedOthers += otherResults.size
    return resultProcessor.process(otherResults)
  }

  // Results that have not been passed on yet
  private fun <T> List<T>.dropping(flushed: Int) = subList(flushed, size)

  private fun processResults(resultProcessor: SwiftResultProcessor<SwiftSymbol>,
                             results: SwiftAbstractResolverProcessor<*>?): Boolean {
    if (results != null) {
      return resultProcessor.process(results.results)
    }
    return true
  }

  private fun hasAccessibleResults(processor: SwiftAbstractResolverProcessor<*>?) : Boolean = processor?.hasAccessibleResults() ?: false
  private fun hasInaccessibleResults(processor: SwiftAbstractResolverProcessor<*>?) : Boolean = processor?.hasInaccessibleResults() ?: false
  
  private fun resolvePossibleInitCalls(typeResults: List<SwiftSymbolResult<out SwiftTypeSymbol>>): List<SwiftSymbolResult<out SwiftInitializerSymbol>> {
    // Only a call whose type processor holds valid results is turned into an initializer call, and
    // singleOrNull gives up when there are zero or several new type results.
    if (!isCall || typeProcessor == null || !typeProcessor.hasValidResults()) return emptyList()
    val typeResult = typeResults.singleOrNull() ?: return emptyList()
    return resolveInitializers(typeResult)
  }

  private fun resolveInitializers(typeResult: SwiftSymbolResult<out SwiftTypeSymbol>,
                                  originalResult: SwiftSymbolResult<out SwiftTypeSymbol> = typeResult): List<SwiftSymbolResult<out SwiftInitializerSymbol>> {
    val classSymbol = typeResult.symbol
    // A type alias is followed to its target: a tuple target uses tuple initializers built with
    // the first alias in the chain, and another target is resolved again while originalResult is
    // kept.
    if (classSymbol is SwiftTypeAliasSymbol) {
      val target = getTypeAliasTarget(classSymbol, SwiftAttributesInfo.EMPTY, typeResult.substitutor)
      target.asTupleType()?.let { tupleTarget -> return resolveTupleInitializers(tupleTarget, originalResult.symbol as SwiftTypeAliasSymbol) }
      SwiftTypeUtil.resolveSymbolResult(target).asValidSymbolResult()?.let { aliasedSymbolResult ->
        return if (aliasedSymbolResult.symbol != classSymbol) resolveInitializers(aliasedSymbolResult, originalResult) else emptyList()
      }
      return emptyList()
    }
    // Self is bound to the originally referenced symbol, so initializers reached through an alias
    // still see the alias's substitutions.
    val substitutor = originalResult.substitutor.withSelves(originalResult.symbol)
    return resolveInitializers(typeResult, substitutor) { processor, state ->
      SwiftInitializers.getInstance(project).processTypeInitializers(classSymbol, state, processor, true)
    }
  }

  private fun resolveTupleInitializers(target: SwiftTupleType,
                                       typeAliasSymbol: SwiftTypeAliasSymbol): List<SwiftSymbolResult<out SwiftInitializerSymbol>> {
    val processor = SwiftInitializerResolverProcessor(place, callInfo, checkUpToArgument, checkTypes)
    SwiftInitializers.getInstance(project).processTupleInitializers(target, typeAliasSymbol, processor)
    return processor.results
  }

  private fun resolveInitializers(typeResult: SwiftSymbolResult<out SwiftTypeSymbol>,
                                  substitutor: SwiftSubstitutor,
                                  symbolProvider: (SwiftInitializerResolverProcessor, ResolveState)->Unit): List<SwiftSymbolResult<out SwiftInitializerSymbol>> {
    // Literal coercion is used for Swift 5 and later unless the name is exactly "init"; a null
    // name from an incomplete reference also counts as not "init".
    val coerceLiterals = "init" != name && SwiftCompilerSettings.getSwiftVersion(SwiftContext.of(ref)).isOrGreaterThan(5)
    val callInfo = if (coerceLiterals) SwiftCoercedLiteralCallInfoWrapper.wrap(callInfo, typeResult, ref) else callInfo
    val processor = SwiftInitializerResolverProcessor(place, callInfo, checkUpToArgument, checkTypes)
    var state = substitutor.asResolveState()
    // When the type itself is inaccessible, the resolve state marks every initializer found as
    // inaccessible too.
    if (!typeResult.isAccessible) state = state.withValidity(SwiftResolveResult.Validity.INACCESSIBLE)
    symbolProvider(processor, state)
    return processor.results
  }

  fun processInitializersAfterSelfOrSuperQualifier(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean {
    // Handles self.init and super.init: the name must be null or "init", and the nearest control
    // flow owner must be an initializer declaration, otherwise true is returned untouched.
    if (name != null && name != "init") return true
    if (!SwiftPsiUtil.isSelfOrSuper(ref.qualifier)) return true
    val controlFlowOwner = PsiTreeUtil.getParentOfType(ref, SwiftControlFlowOwner::class.java) as? SwiftInitializerDeclaration ?: return true
    val containingTypeSymbol = controlFlowOwner.swiftSymbol?.containingTypeSymbol ?: return true
    val result = SwiftTypeUtil.resolveSymbolResult(qualifierType).asSymbolResult() ?: return true
    // Self is bound to the type containing the current initializer even when the qualifier is
    // super.
    val substitutor = result.substitutor.withSelves(containingTypeSymbol)
    val results = resolveInitializers(result, substitutor) { processor, state -> 
      val classSymbol = result.symbol.unwrapExtension()
      val swiftInitializers = SwiftInitializers.getInstance(project)
      // super reaches only designated initializers of the qualifier type, while self reaches all
      // initializers of the type, with extensions unwrapped first.
      if (ref.qualifier is SwiftSuperExpression) swiftInitializers.processDesignatedInitializers(classSymbol, state, processor)
      else swiftInitializers.processTypeInitializers(classSymbol, state, processor, true)
    }
    return resultProcessor.process(results)
  }

  fun processInitializersAfterQualifier(resultProcessor: SwiftResultProcessor<SwiftSymbol>): Boolean {
    if (name != null && name != "init") return true
    // Only a qualifier that resolves to an implementation metatype yields initializers; each
    // symbol result of its component is resolved, and results that are not symbol results are
    // skipped by returning true.
    return (qualifierType
      ?.resolveType() as? SwiftImplementationMetaType)
      ?.component
      ?.let { component ->
        SwiftTypeUtil.resolveSymbolResults(component) { symbolResult ->
          val result = symbolResult.asSymbolResult() ?: return@resolveSymbolResults true
          val initializers = resolveInitializers(result)
          resultProcessor.process(initializers)
        }
      }
    ?: true
  }
  
  /**
   * Every incoming symbol goes to the batch processor, which hands it to whichever child
   * processors accept its kind.
   */
  override fun process(symbol: SwiftSymbol, state: ResolveState) = batchProcessor.process(symbol, state)

  fun hasAnyResults() = batchProcessor.hasAnyResults()
  
  fun hasAccessibleResults() = batchProcessor.hasAccessibleResults()

  companion object {
    // Declaration kinds that can be named without a qualifier: locals, parameters, inlined
    // parameters, tuple items and arguments.
    private val NO_QUALIFIER_OTHER_VARIANTS = EnumSet.of(SwiftDeclarationKind.localVariable, SwiftDeclarationKind.parameter,
                                                         SwiftDeclarationKind.inlinedParameter, SwiftDeclarationKind.tupleTypeItem,
                                                         SwiftDeclarationKind.argument)
    private val QUALIFIER_OTHER_VARIANTS = EnumSet.of(SwiftDeclarationKind.tupleTypeItem, SwiftDeclarationKind.argument)
    // Functions plus properties, global variables and enum cases form the callable kinds; the
    // subscript set adds subscript for key path references.
    private val CALLABLE_VARIANTS = SwiftDeclarationKind.FUNCTIONS + EnumSet.of(SwiftDeclarationKind.property, SwiftDeclarationKind.globalVariable,
                                                                                SwiftDeclarationKind.enumCase)
    private val SUBSCRIPT_CALLABLE_VARIANTS = CALLABLE_VARIANTS + SwiftDeclarationKind.subscript
  }
}
