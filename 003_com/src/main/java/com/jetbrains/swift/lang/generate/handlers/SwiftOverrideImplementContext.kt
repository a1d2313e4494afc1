/*
 * Collects the members a Swift type could override or implement, marks each as mandatory, optional
 * or already satisfied, and sorts them for display. SwiftOverrideImplementContext.evaluate drives
 * the run: it fills implementedSignatures from the type and its extensions, then walks the
 * superclass chain and the protocols through symbol processors that call back into the context and
 * add to candidates. The processors share the context's signature sets, seenClasses and
 * groupPosition, so the order of steps in evaluate matters: existing members must be known before
 * candidates are built, and flags are adjusted only once all candidates exist. The extension
 * functions answer protocol and Hashable questions about a type or member.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.attributes.isObjc
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getMaxMemberAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFrom
import com.jetbrains.swift.codeinsight.resolve.fileCache.SwiftFileSymbolCache
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftOverrideUtil
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.lang.generate.collectSuperClassAndAllProtocolSymbols
import com.jetbrains.swift.lang.generate.splitSuperClassAndProtocols
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.types.asInoutType
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.plus
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSettableSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftFunctionSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftInitializerSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftSubscriptSymbolImpl
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcModuleDetector
import java.util.EnumSet
import kotlin.jvm.JvmField
import kotlin.jvm.JvmName

/**
 * Returns true if any protocol among the super types and extensions satisfies [function].
 */
internal fun SwiftTypeSymbol.anyProtocol(
    context: SwiftContext,
    function: (SwiftProtocolSymbol) -> Boolean
) =
    !SwiftSuperTypesWalker.withRawTypes(context) { symbol, _ ->
        // either the symbol is not a protocol
        // || or it IS a protocol, but the lambda returns false
        symbol !is SwiftProtocolSymbol || !function(symbol)
    }
        .skipExtensionsWithoutSuperType()
        .walkExtensionsAndSuperTypes(this, ResolveState.initial())
        // stop when it becomes false

internal fun SwiftMemberSymbol.isHashInto(project: Project) =
    // func hash(into hasher: inout Hasher)
    declarationKind == SwiftDeclarationKind.method &&
            name == "hash" &&
            this is SwiftFunctionSymbol &&
            !isStatic &&
            swiftDeclaredType.domain.let { domain ->
                if (domain.itemCount() != 1) return@let false

                // The one domain item is taken as a ParameterItem; the itemCount check above
                // guarantees that index 0 exists.
                val item = domain[0] as SwiftFunctionDomainType.ParameterItem
                // True only for the label into with an inout parameter whose component resolves to
                // a class with the qualified name SwiftCommonClassNames.hasher; a null at any step
                // makes the comparison with true fail.
                item.externalName == "into" &&
                        item.swiftType.asInoutType()?.component?.let { hasherType ->
                            hasherType.resolveClassTypeSymbol()?.hasQualifiedName(SwiftCommonClassNames.hasher, project)
                        } == true
            }

/**
 * Matches on kind, name and non-static only; unlike isHashInto, the type is never checked.
 */
internal fun SwiftMemberSymbol.isHashValue() =
    declarationKind == SwiftDeclarationKind.property &&
            name == "hashValue" &&
            !isStatic

/**
 * Construct it for a type or extension, call evaluate, then read sortedCandidates,
 * sortedMissingCandidates or missingCandidateCount.
 */
class SwiftOverrideImplementContext(declaration: SwiftTypeDeclaration, symbol: SwiftTypeSymbol, val isImplementOnly: Boolean) : SwiftAbstractGenerateContext(declaration, symbol) {
  /**
   * The result list; processOverrideCandidateFromSuperClass adds to it, and also removes, relinks
   * and re-flags entries already in it.
   */
  internal val candidates = ArrayList<SwiftMemberChooserObject>()
  /**
   * Classes whose members were already walked; add returning false ends the superclass recursion
   * on a repeat.
   */
  private val seenClasses = LinkedHashSet<SwiftSymbol>()

  /**
   * Members the type already has, plus synthetic initializers; a superclass member with a
   * non-synthetic match here never becomes a candidate.
   */
  internal val implementedSignatures = SwiftMemberSymbolSet(symbol, inheritanceService)
  /**
   * Superclass member signatures already recorded, each as a member of its walked class; a later
   * member with a matching implementation adds no second candidate.
   */
  internal val superClassSignatures = SwiftMemberSymbolSet(symbol, inheritanceService)
  internal val protocolSignatures = SwiftMemberSymbolSet(symbol, inheritanceService)
  
  /**
   * Qualified names filled at the end of collectImplementedSymbols and read for each protocol in
   * collectImplementCandidatesFromProtocol.
   */
  private val implicitlyImplementedProtocols: MutableSet<QualifiedName> = mutableSetOf() 

  /**
   * Display order of groups: each group gets the map size at registration, so the first superclass
   * gets 0, its superclass gets 1, and protocols follow in visiting order.
   */
  private val groupPosition = LinkedHashMap<SwiftTypeSymbol, Int>()

  /**
   * symbol with unwrapExtension applied; member walks, extension lookups and module checks use it,
   * while access checks and substitution use symbol.
   */
  internal val baseSymbol: SwiftTypeSymbol = symbol.unwrapExtension()

  /**
   * Declaration kinds every processor here is limited to: operator functions, callable members,
   * properties and enum cases.
   */
  private val KINDS = SwiftDeclarationKind.OPERATOR_FUNCTIONS +
                      SwiftDeclarationKind.CALLABLE_MEMBERS +
                      EnumSet.of(
                        SwiftDeclarationKind.property,
                        SwiftDeclarationKind.enumCase
                      )

  fun evaluate(): Boolean {
    // A non-empty list means an earlier call has already collected, so that result is reused
    // without walking again.
    if (candidates.isNotEmpty()) return true

    // Only the protocols listed directly on symbol; these produce implement candidates, while
    // allProtocols below also covers inherited ones.
    val directProtocols = splitSuperClassAndProtocols(symbol.getSuperTypes(project)).second

    
    val (superClass, allProtocols) = collectSuperClassAndAllProtocolSymbols(symbol, context)

    
    // Must run first: the later steps consult implementedSignatures and seenClasses, which are
    // filled here.
    collectImplementedSymbols()

    
    
    
    
    collectSyntheticInitializers()
    collectAssumedImplementedSymbols(allProtocols)

    // Superclass groups are registered before protocol groups, so they sort first.
    if (superClass != null && superClass !in seenClasses) {
      collectOverrideCandidatesFromSuperClass(superClass)
      collectInitializersFromSuperClass(superClass)
    }
    
    

    // For an extension of a protocol, requirements come from that protocol itself; otherwise they
    // come from each directly listed protocol.
    if (symbol is SwiftExtensionSymbol && baseSymbol is SwiftProtocolSymbol) {
      collectImplementCandidatesFromProtocol(baseSymbol)
    }
    else {
      directProtocols.forEach { collectImplementCandidatesFromProtocol(it) }
    }

    
    
    
    // Runs after all candidates exist, since it only marks existing candidates as optional.
    collectDefaultImplementationsFromProtocolExtensions(allProtocols)

    
    
    
    
    
    
    // Must follow the default-implementation step, because it can clear the optional flag that
    // step sets.
    verifyInitializerOptionality()

    
    if (isImplementOnly) {
      candidates.removeAll(NotImplementedChooserFilter)
    }

    return candidates.isNotEmpty()
  }

  /**
   * Call before any candidate of the group is added, since sort reads the position with !!.
   */
  private fun createGroup(groupSymbol: SwiftTypeSymbol) {
    groupPosition[groupSymbol] = groupPosition.size
  }

  /**
   * Builds one chooser entry, with types substituted for symbol and access levels capped at the
   * highest member level that symbol allows.
   */
  internal fun createCandidate(group: SwiftTypeSymbol, memberSymbol: SwiftMemberSymbol): SwiftMemberChooserObject {
    val substitutor = inheritanceService.getSubstitutorForInheritedMember(symbol, memberSymbol)
    return SwiftMemberChooserObject(group, memberSymbol, substitutor, project).apply {
      isNeedsSetter = isNeedsSetter(memberSymbol)
      accessLevels = accessLevels.restrict(getMaxMemberAccessLevel(this@SwiftOverrideImplementContext.symbol))
      // isOverride is read before buildOverrideCandidate assigns it, so it holds the chooser
      // object's initial value here; a non-override variable that needs no setter gets a private
      // setter level.
      if (!isOverride && memberSymbol is SwiftVariableSymbol && !isNeedsSetter) {
        accessLevels = accessLevels.withSetter(SwiftAccessLevel.PRIVATE)
      }
    }
  }

  /**
   * A setter is needed only for a settable, non-read-only member that is accessible from symbol.
   */
  private fun isNeedsSetter(memberSymbol: SwiftMemberSymbol): Boolean {
    return memberSymbol is SwiftSettableSymbol && !memberSymbol.isReadOnly &&
           isAccessibleFrom(memberSymbol, symbol, project, true)
  }

  
  /**
   * Feeds the type's own members and its extensions' members to ImplementedSymbolsProcessor, then
   * records the implicitly implementable protocols.
   */
  private fun collectImplementedSymbols() {
    val processor = ImplementedSymbolsProcessor(null, context, KINDS, this)

    
    
    
    
    
    
    // When symbol extends a protocol, that protocol's own members are requirements, not
    // implementations, so they are skipped and the protocol is not marked as seen.
    if (baseSymbol !is SwiftProtocolSymbol || symbol !is SwiftExtensionSymbol) {
      baseSymbol.processMembers(processor, initialState)
      seenClasses.add(baseSymbol)
    }

    // The extensions come from the file symbol cache for the current file and are walked in both
    // cases.
    processExtensionMembers(baseSymbol, processor)
    
    
    implicitlyImplementedProtocols.addAll(this.symbol.getImplicitlyImplementableProtocols(project))
  }

  
  /**
   * Runs SyntheticInitializerCollector over baseSymbol's initializers, which puts the synthetic
   * ones into implementedSignatures.
   */
  private fun collectSyntheticInitializers() {
    val processor = SyntheticInitializerCollector(null, context, KINDS, this)
    SwiftInitializers.getInstance(file.project).processTypeInitializers(baseSymbol, initialState, processor, true)
  }

  
  /**
   * Runs only when symbol and baseSymbol belong to different modules, for example an extension in
   * module App of a type from module Lib; then each protocol and its visible super protocols go to
   * AssumedImplementedSymbolsProcessor.
   */
  private fun collectAssumedImplementedSymbols(protocols: List<SwiftProtocolSymbol>) {
    
    
    
    val symbolModuleName = SwiftModuleUtil.getModuleName(symbol.containingFile, project)
    val baseSymbolModuleName = SwiftModuleUtil.getModuleName(baseSymbol.containingFile, project)
    if (symbolModuleName != baseSymbolModuleName) {
      val processor = AssumedImplementedSymbolsProcessor(null, context, KINDS, this)
      protocols.forEach { processMembersAndSuperProtocolMembers(it, processor) }
    }
  }

  /**
   * Walks one class: registers its group, feeds its protocols' members, its own members and its
   * extensions' members to SuperClassOverrideCandidateProcessor, then recurses into its
   * superclass. Nearer classes come first, so their signatures win the duplicate check in
   * processOverrideCandidateFromSuperClass.
   */
  private fun collectOverrideCandidatesFromSuperClass(classSymbol: SwiftClassSymbol) {
    if (!seenClasses.add(classSymbol)) return

    createGroup(classSymbol)

    val processor = SuperClassOverrideCandidateProcessor(null, context, KINDS, this, classSymbol)

    
    
    
    val (superClass, protocols) = collectSuperClassAndAllProtocolSymbols(classSymbol, context)
    
    
    // Protocol members are fed before the class's own members, so a protocol candidate that a
    // class member could implement gets that member's candidate as its preferredAlternative.
    protocols.forEach { protocol ->
      processMembersAndSuperProtocolMembers(protocol, processor)
    }
    classSymbol.processMembers(processor, initialState)
    processExtensionMembers(classSymbol, processor)

    if (superClass != null) {
      collectOverrideCandidatesFromSuperClass(superClass)
    }
  }

  /**
   * Decides what a superclass member becomes (ignored, a signature only, or a new candidate) and
   * relinks the existing candidates it could implement.
   */
  internal fun processOverrideCandidateFromSuperClass(memberSymbol: SwiftMemberSymbol, classSymbol: SwiftTypeSymbol) {
    // A member whose type is null or unknown, that is invisible, or that a non-synthetic member
    // here already implements records nothing.
    if (memberSymbol.swiftType == null ||
        memberSymbol.swiftType == SwiftType.UNKNOWN ||
        !isVisible(memberSymbol) ||
      memberSymbol.let { implementedSignatures.containsNonSyntheticImplementationOf(it) }) return

    // A member that cannot be overridden in symbol still satisfies requirements: the candidates it
    // implements are dropped and only its signature is recorded.
    if (!SwiftOverrideUtil.canBeOverriddenIn(symbol, memberSymbol, project)) {
      candidates.filterImplementedBy(memberSymbol).forEach {
        candidates.remove(it)
      }
      addSuperSignature(memberSymbol, classSymbol)
      return
    }

    

    // Built before the duplicate check below, because the relinking loop needs it even when it is
    // not added.
    val candidate = buildOverrideCandidate(memberSymbol, classSymbol)

    candidates
      .filter { checkCouldInherit(it.symbol, memberSymbol) }
      .forEach {
        // Linking to a candidate that needs the required keyword clears the new candidate's
        // override-keyword flag.
        if (it.isNeedsRequiredKeyword) {
          
          
          
          
          
          candidate.isNeedsOverrideKeyword = false
        }
        it.preferredAlternative = candidate
        // An optional requirement matched by a non-optional superclass member becomes a mandatory
        // override, with isImplement and isOptional false and isOverride true.
        if (it.isOptional && !candidate.isOptional) {
          it.isImplement = false
          it.isOptional = false
          it.isOverride = true
        }
      }

    // A matching signature was already recorded from a nearer class or one of its protocols, so no
    // second candidate is added.
    if (superClassSignatures.containsImplementationOf(memberSymbol)) return

    addSuperSignature(memberSymbol, classSymbol)
    candidates.add(candidate)
  }

  private fun addSuperSignature(memberSymbol: SwiftMemberSymbol, classSymbol: SwiftTypeSymbol) {
    
    // A member declared directly in classSymbol is stored as it is; one declared elsewhere, such
    // as in a protocol or an extension, is rebuilt inside classSymbol with substituted types.
    val mockImplementation = if (memberSymbol.containingTypeSymbol == classSymbol) memberSymbol else buildMockImplementation(memberSymbol, classSymbol)
    superClassSignatures.add(mockImplementation)
  }

  /**
   * Sets the kind flags and keyword flags of a new superclass candidate. Example: an optional
   * member, with classSymbol outside a wrapped Objective-C module, gives isOptional true,
   * isOverride false, isImplement true and no override keyword.
   */
  private fun buildOverrideCandidate(memberSymbol: SwiftMemberSymbol, classSymbol: SwiftTypeSymbol): SwiftMemberChooserObject {
    val candidate = createCandidate(classSymbol, memberSymbol)
    // optional override
    val isOptional = memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL) &&
      !SwiftObjcModuleDetector.isInWrappedObjCModule(classSymbol, project)
    candidate.isOverride = !isOptional
    candidate.isOptional = isOptional

    when (memberSymbol) {
      is SwiftInitializerSymbol -> {
        when {
          // Required or protocol initializers need required; convenience ones need neither
          // keyword; any other initializer needs override, even when optional.
          memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED) ||
          memberSymbol.containingTypeSymbol is SwiftProtocolSymbol -> {
            candidate.isNeedsRequiredKeyword = true
          }
          memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE) -> {
            // convenience initializers need neither keyword
          }
          else -> {
            candidate.isNeedsOverrideKeyword = true
          }
        }
      }
      else -> {
        candidate.isNeedsOverrideKeyword = !isOptional
      }
    }

    // Optional members are offered as implementations, and all others as overrides.
    candidate.isImplement = isOptional
    return candidate
  }

  /**
   * Whether impl could serve as base's implementation, judged in the context of symbol.
   */
  internal fun checkCouldInherit(base: SwiftMemberSymbol, impl: SwiftMemberSymbol) = inheritanceService.checkCouldInherit(base, impl, symbol)

  private fun List<SwiftMemberChooserObject>.filterImplementedBy(implSymbol: SwiftMemberSymbol) = this.filter {
    checkCouldInherit(it.symbol, implSymbol)
  }

  internal fun isVisible(member: SwiftSymbol) = isAccessibleFrom(member, symbol, project)

  /**
   * Only the direct superclass's initializers go to InitializersFromSuperClassProcessor, not those
   * of the whole chain.
   */
  private fun collectInitializersFromSuperClass(classSymbol: SwiftClassSymbol) {
    val processor = InitializersFromSuperClassProcessor(null, context, KINDS, this)
    SwiftInitializers.getInstance(file.project).processTypeInitializers(classSymbol, initialState, processor, true)
  }

  /**
   * Walks a protocol and its super protocols depth first. The set is shared down one recursion, so
   * if P inherits Q and R and both inherit S, S is visited once; each outer call starts a fresh
   * set.
   */
  private fun processMembersAndSuperProtocolMembers(protocolSymbol: SwiftProtocolSymbol,
                                                    processor: SwiftSymbolProcessor,
                                                    seenProtocols: MutableSet<SwiftSymbol> = mutableSetOf()) {
    if (!seenProtocols.add(protocolSymbol)) return
    // An invisible protocol is skipped together with all of its super protocols.
    if (!isVisible(protocolSymbol)) return
    protocolSymbol.processMembers(processor, initialState)
    val protocols = collectSuperClassAndAllProtocolSymbols(protocolSymbol, context).second
    protocols.forEach { processMembersAndSuperProtocolMembers(it, processor, seenProtocols) }
  }

  private fun processExtensionMembers(owner: SwiftTypeSymbol, processor: SwiftSymbolProcessor) {
    SwiftFileSymbolCache.getInstance(file.project).getExtensions(file).processExtensions(owner, ExtensionMembersProcessor(processor))
  }

  /**
   * Like processExtensionMembers, but also covers every super protocol of owner; a set shared by
   * the caller runs each owner's extensions once across all calls.
   */
  private fun processExtensionAndSuperProtocolExtensionMembers(owner: SwiftTypeSymbol,
                                                               processor: SwiftSymbolProcessor,
                                                               seenProtocols: MutableSet<SwiftSymbol> = mutableSetOf()) {
    if (!seenProtocols.add(owner)) return
    SwiftFileSymbolCache.getInstance(file.project).getExtensions(file).processExtensions(owner, ExtensionAndSuperProtocolMembersProcessor(processor))
    collectSuperClassAndAllProtocolSymbols(owner, context).second.forEach {
      processExtensionAndSuperProtocolExtensionMembers(it, processor, seenProtocols)
    }
  }

  
  /**
   * Registers the protocol's group and walks its hierarchy with a processor that holds fresh
   * per-call signature and candidate buffers.
   */
  private fun collectImplementCandidatesFromProtocol(protocolSymbol: SwiftProtocolSymbol) {
    createGroup(protocolSymbol)

    
    
    val currentTreeSignatures = SwiftMemberSymbolSet(symbol, inheritanceService)
    val currentTreeCandidates = ArrayList<SwiftMemberChooserObject>()
    
    
    
    // Looked up by qualified name in the set filled by collectImplementedSymbols.
    val hasImplicitImplementation = implicitlyImplementedProtocols.contains(protocolSymbol.getQualifiedName(project))
    val useNewHashableBehavior = protocolSymbol.hasQualifiedName(SwiftCommonClassNames.swiftHashable, project)
    val processor = ImplementCandidatesFromProtocolProcessor(null, context, KINDS,
                                                        useNewHashableBehavior, this,
                                                        protocolSymbol,
                                                        hasImplicitImplementation,
                                                        currentTreeSignatures,
                                                        currentTreeCandidates)
    processMembersAndSuperProtocolMembers(protocolSymbol, processor)
  }

  /**
   * Copies memberSymbol as a member of targetClass, with its declared type substituted for
   * targetClass, so signature sets compare it as that class's member. Functions, subscripts and
   * initializers keep their generic parameters; a property gets a type annotation only when it had
   * a declared type.
   */
  internal fun buildMockImplementation(memberSymbol: SwiftMemberSymbol, targetClass: SwiftTypeSymbol): SwiftMemberSymbol {
    val props: SymbolProps = SymbolProps(SwiftContext.of(targetClass, project),
                                         memberSymbol.name,
                                         -1,
                                         memberSymbol.swiftAttributes,
                                         targetClass as SwiftMemberSymbol?)
    val substitutor = inheritanceService.getSubstitutorForInheritedMember(targetClass, memberSymbol)
    return when (memberSymbol) {
      is SwiftCallableSymbol -> {
        val type = substitutor.substitute(memberSymbol.swiftDeclaredType) as SwiftFunctionType
        when(memberSymbol) {
          is SwiftFunctionSymbol -> SwiftFunctionSymbolImpl(props, memberSymbol.declarationKind, null).apply { declaredType = type }
          is SwiftSubscriptSymbol -> SwiftSubscriptSymbolImpl(props, memberSymbol.modifiers).apply { declaredType = type }
          is SwiftInitializerSymbol -> SwiftInitializerSymbolImpl(props).apply { declaredType = type }
          else -> return unexpectedMockMember(memberSymbol)
        }.apply {
          generics = memberSymbol.genericParametersInfo
        }
      }
      is SwiftVariableSymbol -> {
        val type = memberSymbol.swiftDeclaredType?.let { substitutor.substitute(it) }
        SwiftPropertySymbolImpl(props, memberSymbol.modifiers, type?.let(::TypeAnnotationInfo))
      }
      else -> unexpectedMockMember(memberSymbol)
    }
  }

  /**
   * True when an operator requirement is met by a matching top-level operator function found by
   * name in the project's global symbol cache; any non-operator gives false.
   */
  internal fun isImplementedByTopLevelOperator(baseSymbol: SwiftMemberSymbol): Boolean {
    if (baseSymbol is SwiftCallableSymbol && baseSymbol.declarationKind.isOperatorFunction()) {
      val processor = TopLevelOperatorMatcher(null, context, SwiftDeclarationKind.OPERATOR_FUNCTIONS, this, baseSymbol)
      // The matcher stops the walk on a match, so a false result means one was found.
      return !SwiftGlobalProjectSymbolsCache.processTopLevelSymbols(project, processor, baseSymbol.name)
    }
    return false
  }

  /**
   * Narrows the duplicates step by step, and each step keeps its matches only if there are any.
   * Example: A throws; B and C have throw kind NONE, but B is async. The setter and initializer
   * steps keep all three, the throw steps keep B and C, and the async step leaves C, which is
   * returned.
   */
  internal fun pickPreferredProtocolDuplicate(duplicates: List<SwiftMemberChooserObject>): SwiftMemberChooserObject {
    val preferred = duplicates.pick(SetterModifierPredicate)
      .pick(InitializerNoFailablePredicate)
      .pick(NotThrowsCallablePredicate)
      .pick(NoThrowCallablePredicate)
      .pick(NonAsyncCallablePredicate)
      .singleOrNull()

    // If several survive, the first original duplicate is used; an empty input makes first()
    // throw.
    return preferred ?: duplicates.first()
  }

  /**
   * Falls back to the unfiltered list when nothing matches, so a pick never empties the list.
   */
  private fun List<SwiftMemberChooserObject>.pick(predicate: (SwiftSymbol) -> Boolean): List<SwiftMemberChooserObject> {
    val accepted = filter { predicate(it.symbol) }
    return if (accepted.isEmpty()) this else accepted
  }

  /**
   * Gathers default implementations from the extensions of all protocols and their super
   * protocols, then marks as optional every candidate that one of them could implement.
   */
  private fun collectDefaultImplementationsFromProtocolExtensions(protocolSymbols: List<SwiftProtocolSymbol>) {
    
    
    
    
    
    // Shared by all protocols, as seenProtocols is, so each protocol's extensions are read once
    // even when several protocols share a super protocol.
    val defaultImplementations = SwiftMemberSymbolSet(symbol, inheritanceService)

    val seenProtocols = mutableSetOf<SwiftSymbol>()
    protocolSymbols.forEach {
      val processor = DefaultImplementationsProcessor(null, context, KINDS, this, defaultImplementations)
      processExtensionAndSuperProtocolExtensionMembers(it, processor, seenProtocols)
    }

    // A default with an ambiguous duplicate in the set marks nothing; the lambda returns true so
    // that every entry is visited.
    defaultImplementations.process {
      if (!defaultImplementations.containsAmbiguousDuplicateOf(it)) {
        candidates.filterImplementedBy(it).forEach { candidate
          ->
          candidate.isOptional = true
        }
      }
      true
    }
  }

  
  /**
   * If any initializer candidate must still be implemented and is not optional, entries that a
   * synthetic default initializer would satisfy lose their optional flag.
   */
  private fun verifyInitializerOptionality() {
    
    
    
    
    val protocolInitializers = candidates.filter { it.symbol is SwiftInitializerSymbol && it.isImplement }
    if (protocolInitializers.any { !it.isOptional }) {
      candidates.forEach {
        if (it.isSatisfiedBySyntheticDefaultInitializer) {
          it.isOptional = false
        }
      }
    }
  }

  /**
   * Logs the unexpected kind and returns the member unchanged, so the caller stores the original
   * symbol.
   */
  private fun unexpectedMockMember(memberSymbol: SwiftMemberSymbol): SwiftMemberSymbol {
    OCLog.LOG.error("Unexpected member $memberSymbol")
    return memberSymbol
  }

  /**
   * Orders the groups by registration position, then each group's members through sortGroup;
   * sortedBy is stable and groupBy keeps first-seen order. A group never registered through
   * createGroup makes the !! throw.
   */
  private fun sort(candidates: List<SwiftMemberChooserObject>): List<SwiftMemberChooserObject> {
    return candidates
      .sortedBy { groupPosition[it.group]!! }
      .groupBy { it.group }
      .flatMap { sortGroup(it.value) }
  }

  /**
   * The type's own body comes first, then extensions by their offset, then protocols last, and
   * each type's members follow their offsets. Example: body members at 40 and 10, and an extension
   * at 200 with a member at 220, plus a protocol member, give 10, 40, 220, then the protocol
   * member.
   */
  private fun sortGroup(candidates: List<SwiftMemberChooserObject>): List<SwiftMemberChooserObject> {
    return candidates
      .sortedBy { subGroupPosition(it) }
      .groupBy { it.symbol.containingTypeSymbol }
      .flatMap { it.value.sortedWith(OffsetComparator()) }
  }

  
  private fun subGroupPosition(candidate: SwiftMemberChooserObject): Int {
    val type = candidate.symbol.containingTypeSymbol
    return when (type) {
      is SwiftExtensionSymbol -> type.offset
      is SwiftProtocolSymbol -> Int.MAX_VALUE 
      else -> 0
    }
  }

  /**
   * Replaces each candidate by its preferred alternative and drops repeats, so two protocol
   * entries relinked to one superclass candidate count once.
   */
  fun pickPreferredAlternatives(candidates: List<SwiftMemberChooserObject>): Iterable<SwiftMemberChooserObject> = candidates.map { it.preferredAlternative ?: it }.distinct()

  /**
   * Computed once on first read, so read it only after evaluate; later changes to candidates do
   * not show.
   */
  val sortedCandidates by lazy { sort(candidates) }
  val sortedMissingCandidates: List<SwiftMemberChooserObject> get() = sortedCandidates.filter { it.isImplement && !it.isOptional }
  /**
   * Counted from the unsorted list after preferred-alternative mapping, so it can be smaller than
   * sortedMissingCandidates.size.
   */
  val missingCandidateCount: Int get() = pickPreferredAlternatives(candidates.filter { it.isImplement && !it.isOptional }).count()

  
  
  
  
  
  
  
  
  
  /**
   * Computed once at construction: true when isObjc holds for any protocol among the supertypes
   * and extensions.
   */
  @get:JvmName("canImplementOptional")
  val canImplementOptional: Boolean = symbol.anyProtocol(context) { attributed ->
    attributed.isObjc(project)
  }

  companion object {

    @JvmField
    val OVERRIDE_IMPLEMENT_COLLECTOR: Key<Any> = Key.create("OVERRIDE_IMPLEMENT_COLLECTOR")

    /**
     * The initial resolve state with OVERRIDE_IMPLEMENT_COLLECTOR mapped to itself; every member
     * walk here and in the extension processors starts from it.
     */
    val initialState: ResolveState = ResolveState.initial().put(OVERRIDE_IMPLEMENT_COLLECTOR, OVERRIDE_IMPLEMENT_COLLECTOR)
  }
}
