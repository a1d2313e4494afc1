/*
 * Holds an immutable configuration for walking a Swift type symbol's supertypes, extensions and
 * protocols. The actual walking is done by the SwiftSuperTypesWalk that createWalk builds from
 * this instance. Every with/skip/limit/add method returns a new walker that copies all fields
 * except the one it changes, and every derived walker shares the same processor. A walk reads this
 * configuration back through checkShouldWalk, the predicates, the substitution flags and inferrer.
 * It reports each visited symbol through process, and the walk methods return the Boolean result
 * of that walk.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Conditions
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftRequirementSubstitutionCache
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet

/**
 * The primary constructor is private, so instances come only from the secondary constructors,
 * withRawTypes, or the copying methods below.
 */
open class SwiftSuperTypesWalker private constructor(
  internal val context: SwiftContext,
  internal val memberContext: SwiftMemberSymbol?,  //where resolve should start
  internal val walkKinds: EnumSet<SwiftDeclarationKind>,
  internal val substitutionMode: SuperTypeSubstitutionMode,
  private val processor: SymbolStateProcessor,
  internal val inferBridgingInfo: Boolean,
  internal val processExtensionsPredicate: Condition<in SwiftTypeSymbol>?,
  internal val fastExtensionPredicate: Condition<in SwiftExtensionSymbol>?) {

  /**
   * isUseSubstitution is true for the first two modes and isCheckRequirements only for
   * Substituted. In the two raw modes, walk(classSymbol, initialState) ignores the caller's state.
   */
  enum class SuperTypeSubstitutionMode {
    Substituted,
    SubstitutedAllExtensions,
    RawTypesUnconstrainedExtensions,
    RawTypesAllExtensions,
  }

  /**
   * Defaults: no member context, all declaration kinds, Substituted mode, no bridging info and no
   * extension predicates.
   */
  constructor(context: SwiftContext, processor: SymbolStateProcessor)
    : this(
    context, null, SwiftDeclarationKind.ALL, SuperTypeSubstitutionMode.Substituted, processor, false, null,
    null)

  /**
   * rawTypes true maps to RawTypesAllExtensions and false to Substituted, the same mapping that
   * toSubstitutionMode performs.
   */
  protected constructor(context: SwiftContext, rawTypes: Boolean, processor: SymbolStateProcessor)
    : this(context, null, SwiftDeclarationKind.ALL, rawTypes.toSubstitutionMode(), processor, false, null, null)

  internal val project: Project get() = context.project
  internal val isUseSubstitution get() = substitutionMode == SuperTypeSubstitutionMode.Substituted
                                         || substitutionMode == SuperTypeSubstitutionMode.SubstitutedAllExtensions
  internal val isCheckRequirements get() = substitutionMode == SuperTypeSubstitutionMode.Substituted

  //this two methods return a *new* SwiftSuperTypesWalker instance and do not modify anything!
  fun withContext(memberContext: SwiftMemberSymbol?): SwiftSuperTypesWalker {
    return SwiftSuperTypesWalker(context, memberContext, walkKinds, substitutionMode, processor, inferBridgingInfo,
                                 processExtensionsPredicate, fastExtensionPredicate)
  }

  /**
   * The cast throws ClassCastException for any SwiftPlace that is not a SwiftContext. When the
   * place is null, memberContext becomes null and inferSubstitutor then yields EMPTY.
   */
  fun withContext(context: SwiftPlace): SwiftSuperTypesWalker {
    context as SwiftContext
    val memberContext = context.place?.let { SwiftResolveService.getInstance(context.project).getContainingMemberSymbol(it) }
    return SwiftSuperTypesWalker(context, memberContext, walkKinds, substitutionMode, processor, inferBridgingInfo,
                                 processExtensionsPredicate, fastExtensionPredicate)
  }

  /**
   * This intersects with the current kinds rather than replacing them, so a skipped kind stays
   * skipped. For example, skipProtocols().onlyProtocols() walks NONE.
   */
  fun limitWalking(declarationKind: SwiftDeclarationKind): SwiftSuperTypesWalker =
    withDeclarationKinds(if (this.walkKinds.contains(declarationKind)) declarationKind.asEnumSet() else SwiftDeclarationKind.NONE)

  fun onlyProtocols(): SwiftSuperTypesWalker = limitWalking(SwiftDeclarationKind.protocolDeclaration)

  fun onlyClasses(): SwiftSuperTypesWalker = limitWalking(SwiftDeclarationKind.classDeclaration)

  fun onlyExtensions(): SwiftSuperTypesWalker = limitWalking(SwiftDeclarationKind.extensionDeclaration)

  /**
   * The set is cloned because EnumSet is mutable and is shared with the walker this one was copied
   * from. Removing in place would change that walker too.
   */
  private fun skipWalking(declarationKind: SwiftDeclarationKind): SwiftSuperTypesWalker {
    val cloned = walkKinds.clone()
    cloned.remove(declarationKind)
    return withDeclarationKinds(cloned)
  }

  fun skipProtocols(): SwiftSuperTypesWalker = skipWalking(SwiftDeclarationKind.protocolDeclaration)

  fun skipSuperClasses(): SwiftSuperTypesWalker = skipWalking(SwiftDeclarationKind.classDeclaration)

  fun skipExtensions(): SwiftSuperTypesWalker = skipWalking(SwiftDeclarationKind.extensionDeclaration)

  private fun withDeclarationKinds(declarationKinds: EnumSet<SwiftDeclarationKind>): SwiftSuperTypesWalker =
    SwiftSuperTypesWalker(
      context, memberContext, declarationKinds, substitutionMode, processor, inferBridgingInfo, processExtensionsPredicate,
      fastExtensionPredicate)

  fun withSubstitutionMode(substitutionMode: SuperTypeSubstitutionMode): SwiftSuperTypesWalker =
    SwiftSuperTypesWalker(
      context, memberContext, walkKinds, substitutionMode, processor, inferBridgingInfo, processExtensionsPredicate,
      fastExtensionPredicate)

  /**
   * Add condition which allows to filter extensions before their examination.
   */
  fun addFastExtensionPredicate(fastExtensionPredicate: Condition<in SwiftExtensionSymbol>): SwiftSuperTypesWalker =
    SwiftSuperTypesWalker(context, memberContext, walkKinds, substitutionMode, processor, inferBridgingInfo,
                          processExtensionsPredicate, this.fastExtensionPredicate + fastExtensionPredicate)

  /**
   * Conditions are combined with AND, so each add narrows the filter. A null receiver means no
   * condition has been set yet.
   */
  private infix operator fun <T> Condition<in T>?.plus(other: Condition<in T>): Condition<in T> =
    if (this == null) other else Conditions.and(this, other)

  /**
   * Add condition to skip from the drill-down procedure on extension which does not declare any members.
   */
  fun skipEmptyExtensions(): SwiftSuperTypesWalker =
    addFastExtensionPredicate(Condition<SwiftExtensionSymbol> { symbol -> !symbol.rawMembers.isEmpty() })

  /**
   * Add condition which a super type must pass to be walked (and its super types with it).
   */
  fun withSuperTypeCondition(superTypeCondition: Condition<in SwiftTypeSymbol>): SwiftSuperTypesWalker =
    SwiftSuperTypesWalker(context, memberContext, walkKinds, substitutionMode, processor, inferBridgingInfo,
                          processExtensionsPredicate + superTypeCondition, fastExtensionPredicate)

  /**
   * Add condition to skip from the drill-down procedure on extensions which do not extend anything.
   */
  fun skipExtensionsWithoutSuperType(): SwiftSuperTypesWalker =
    SwiftSuperTypesWalker(context, memberContext, walkKinds, substitutionMode, processor, inferBridgingInfo,
                          processExtensionsPredicate + Condition<SwiftTypeSymbol> { symbol -> symbol.declarationKind != SwiftDeclarationKind.protocolDeclaration},
                          fastExtensionPredicate + Condition<SwiftExtensionSymbol> { symbol -> !symbol.getSuperTypes(project).isEmpty()})

  /**
   * This is the only method that sets inferBridgingInfo to true. Other copies keep whatever value
   * the source walker has.
   */
  fun addBridgingInformation(): SwiftSuperTypesWalker =
    SwiftSuperTypesWalker(context, memberContext, walkKinds, substitutionMode, processor, true, processExtensionsPredicate,
                          fastExtensionPredicate)


  /**
   * The result depends on memberContext and may be null.
   */
  internal fun createInferrer(qualifier: SwiftTypeReference?): SwiftConstrainedGenericInferrer? =
    SwiftConstrainedGenericInferrer.create(memberContext, qualifier, project)

  /**
   * This is computed at most once per walker instance, with no qualifier and without
   * synchronization. Each copy made by a with/skip method computes its own.
   */
  internal val inferrer by lazy(LazyThreadSafetyMode.NONE) { createInferrer(null) }

  /**
   * This uses the cached requirement substitution of a generic member context. A null or
   * non-generic memberContext gives SwiftSubstitutor.EMPTY.
   */
  internal fun inferSubstitutor(): SwiftSubstitutor =
    if (memberContext is SwiftGenericOwnerSymbol) {
      SwiftRequirementSubstitutionCache.getInstance(project).get(memberContext)
    }
    else {
      SwiftSubstitutor.EMPTY
    }

  /**
   * A new walk is created for every walk call, so no per-walk state carries over between calls.
   * Subclasses override this to supply a customized walk.
   */
  open protected fun createWalk(): SwiftSuperTypesWalk = SwiftSuperTypesWalk(this)

  internal fun checkShouldWalk(declarationKind: SwiftDeclarationKind): Boolean = walkKinds.contains(declarationKind)

  internal fun process(symbol: SwiftTypeSymbol, state: ResolveState): Boolean = processor.process(symbol, state)

  /**
   * This passes the initial state without any substitutor. In raw modes walk replaces it with an
   * EMPTY substitutor bound to classSymbol's selves anyway.
   */
  fun walkUnsubstituted(classSymbol: SwiftTypeSymbol): Boolean =
    walk(classSymbol, ResolveState.initial())

  fun walk(classSymbol: SwiftTypeSymbol, initialState: ResolveState): Boolean {
    if (!isUseSubstitution) {
      // The caller's initialState is discarded here. The walk starts from an empty substitutor
      // whose Self is bound to classSymbol.
      return createWalk().processClassSymbol(classSymbol, SwiftSubstitutor.EMPTY.withSelves(classSymbol).asResolveState())
    }
    else {
      return createWalk().processClassSymbol(classSymbol, initialState)
    }
  }

  /**
   * The type is resolved first, and visitClassTypes feeds each class type found in it to the same
   * walk. Each one starts from a fresh initial state.
   */
  fun walk(type: SwiftType): Boolean =
    createWalk().run {
      val initialState = ResolveState.initial()
      SwiftTypeUtil.visitClassTypes(type.resolveType()) { processClassType(it, initialState) }
    }


  /**
   * Unlike walk(classSymbol, ...), this passes initialState through unchanged in every
   * substitution mode.
   */
  fun walk(type: SwiftClassType, initialState: ResolveState): Boolean = createWalk().processClassType(type, initialState)

  /**
   * This starts the walk at the symbol's extensions and supertypes instead of at the symbol as a
   * whole class.
   */
  fun walkExtensionsAndSuperTypes(symbol: SwiftTypeSymbol, initialState: ResolveState): Boolean =
    createWalk().processExtensionsAndSuperTypes(symbol, initialState)

  /**
   * This delegates to processExtensions on a fresh walk, using the same configuration and
   * predicates.
   */
  fun walkExtensions(symbol: SwiftTypeSymbol, initialState: ResolveState): Boolean =
    createWalk().processExtensions(symbol, initialState)

  companion object {
    // @JvmStatic lets Java call SwiftSuperTypesWalker.withRawTypes directly, without going through
    // Companion.
    @JvmStatic
    fun withRawTypes(context: SwiftContext, processor: SymbolStateProcessor): SwiftSuperTypesWalker =
      SwiftSuperTypesWalker(context, null, SwiftDeclarationKind.ALL, SuperTypeSubstitutionMode.RawTypesAllExtensions, processor,
                            false, null, null)

    private fun Boolean.toSubstitutionMode(): SuperTypeSubstitutionMode =
      if (this) SuperTypeSubstitutionMode.RawTypesAllExtensions else SuperTypeSubstitutionMode.Substituted
  }
}
