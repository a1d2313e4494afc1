/*
 * Collects the members that a Swift type, or an extension of one, can still override or must
 * implement, so they can be offered in a chooser. evaluate() walks the type's own members, its
 * extensions, each superclass chain and every conformed protocol tree. Each pass fills shared
 * signature sets that later passes consult, so the order of steps in evaluate() matters.
 * Candidates are grouped by the superclass or protocol they come from, and they carry flags for
 * override, implement, optional and the keywords they need. After evaluation, the sorted and
 * missing views present the result, and the substitutor cache binds Self to the implementing type
 * when signatures are compared.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSubstitutionCache
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.lang.generate.SwiftOverrideHelper
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.search.SwiftSearchUtil
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftFileSymbolCache
import com.jetbrains.swift.symbols.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSettableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftSyntheticInitializerSymbolImpl
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet
import java.util.IdentityHashMap

/**
 * Holds the state of one override/implement computation for symbol inside file. When
 * isImplementOnly is set, only implement candidates survive evaluate().
 */
class SwiftOverrideImplementContext(
  val file: SwiftFile,
  val symbol: SwiftTypeSymbol,
  val isImplementOnly: Boolean
) {
  /**
   * Every candidate found so far, in discovery order. Later passes mutate, re-flag or remove
   * entries, so flags are final only after evaluate() returns.
   */
  private var candidates = mutableListOf<SwiftMemberChooserObject>()

  // Symbol -> Substitutor cache
  private val substitutorCache = SubstitutorCache()

  /**
   * Maps each group symbol to the order in which it was created. sort() looks up every candidate's
   * group here with !!.
   */
  private val groupPosition = LinkedHashMap<SwiftTypeSymbol, Int>()

  /**
   * For an extension this is the extended type when it resolves, otherwise symbol itself. Most
   * lookups work on the extended type rather than the extension.
   */
  private val baseSymbol = (symbol as? SwiftExtensionSymbol)?.baseTypeSymbol ?: symbol

  private val overrideHelper = SwiftOverrideHelper(symbol)
  /**
   * Runs the collection passes once and reports whether any candidate remains. Own and assumed
   * implementations are gathered first, so that superclass and protocol passes can skip what is
   * already written.
   */
  fun evaluate(): Boolean {
    // Only a non-empty list counts as evaluated, so an evaluation that found nothing runs again on
    // the next call.
    if (candidates.isNotEmpty()) { // already evaluated
      return true
    }

    val (superClass, protocols) = collectDirectSuperClassAndProtocolSymbols(baseSymbol)
    collectImplementedSymbols()
    collectSyntheticInitializers()
    collectAssumedImplementedSymbols(protocols)
    // seenClasses already holds baseSymbol at this point, so a superclass that resolves back to
    // the type itself is not walked.
    if (superClass != null && superClass !in seenClasses) {
      collectOverrideCandidatesFromSuperClass(superClass)
      collectInitializersFromSuperClass(superClass)
    }
    // An extension of a protocol takes its requirements from that protocol's own tree rather than
    // from the protocols it conforms to.
    if (symbol is SwiftExtensionSymbol && baseSymbol is SwiftProtocolSymbol) {
      collectImplementCandidatesFromProtocol(baseSymbol)
    }
    else {
      for (protocolSymbol in protocols) {
        collectImplementCandidatesFromProtocol(protocolSymbol)
      }
    }
    collectDefaultImplementationsFromProtocolExtensions(protocols)
    verifyInitializerOptionality()

    // This filter runs last, so implement-only mode still uses superclass candidates while flags
    // are being decided.
    if (isImplementOnly) {
      candidates.removeAll { !it.isImplement }
    }

    return candidates.isNotEmpty()
  }

  /**
   * Classes whose members were already processed. It guards the recursive superclass walk against
   * revisiting a class.
   */
  private val seenClasses = mutableSetOf<SwiftSymbol>()

  /**
   * The position is the number of groups registered so far. The first group gets 0, the next 1,
   * and so on.
   */
  private fun createGroup(groupSymbol: SwiftTypeSymbol) {
    groupPosition[groupSymbol] = groupPosition.size
  }

  /**
   * Builds a chooser entry whose substitutor comes from the shared cache, so a member symbol gets
   * the same substitutor every time.
   */
  internal fun createCandidate(group: SwiftTypeSymbol, memberSymbol: SwiftMemberSymbol): SwiftMemberChooserObject {
    val candidate = SwiftMemberChooserObject(
      symbol, group, memberSymbol,
      file, substitutorCache[memberSymbol])
    // A setter is needed only for a settable member that is not read-only and that is accessible
    // from the implementing symbol.
    candidate.isNeedsSetter = memberSymbol is SwiftSettableSymbol && !memberSymbol.isReadOnly &&
                              SwiftAccessControlUtils.isAccessibleFrom(memberSymbol, symbol, true)
    return candidate
  }

  /**
   * All members existing in [baseSymbol] and all members in extensions of [baseSymbol].
   * These members should not appear in the override/implement list (unless a protocol requires them as optional&overrideable).
   */
  private val implementedSignatures = SwiftMemberSymbolSet(substitutorCache)

  /**
   * Records every member of the type and of its extensions as already implemented.
   */
  private fun collectImplementedSymbols() {
    val processor = object : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, file, KINDS) {
      override fun processImpl(memberSymbol: SwiftMemberSymbol, state: ResolveState): Boolean {
        implementedSignatures.add(memberSymbol)
        return true
      }
    }

    // When extending a protocol, the protocol's own requirements are not counted as implemented;
    // only the extension members are.
    if (baseSymbol !is SwiftProtocolSymbol || symbol !is SwiftExtensionSymbol) {
      baseSymbol.processMembers(processor, ResolveState.initial())
      seenClasses.add(baseSymbol)
    }
    processExtensionMembers(baseSymbol, processor)
  }

  /**
   * Adds only the synthetic initializers of the base type. These count as implemented, but the
   * sets can still tell them apart from written code.
   */
  private fun collectSyntheticInitializers() {
    val processor = object : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, file, KINDS) {
      override fun processImpl(memberSymbol: SwiftMemberSymbol, state: ResolveState): Boolean {
        if (memberSymbol.isSynthetic) {
          implementedSignatures.add(memberSymbol)
        }
        return true
      }
    }

    SwiftInitializers.processTypeInitializers(baseSymbol, ResolveState.initial(), processor, true)
  }

  /**
   * When symbol and its base type resolve to different modules, every member of the conformed
   * protocols and their super-protocols is treated as implemented. For example, an extension in
   * one module of a type declared in another gets no protocol candidates. Two null module names
   * compare equal.
   */
  private fun collectAssumedImplementedSymbols(protocols: List<SwiftProtocolSymbol>) {
    val resolveService = SwiftResolveService.getInstance(symbol.project)

    val symbolModuleName = symbol.containingPsiFile?.let { resolveService.getModuleNameBy(it) }
    val rootSymbolModuleName = baseSymbol.containingPsiFile?.let { resolveService.getModuleNameBy(it) }
    if (symbolModuleName != rootSymbolModuleName) {
      val secondProcessor = object : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, file, KINDS) {
        override fun processImpl(memberSymbol: SwiftMemberSymbol, state: ResolveState): Boolean {
          implementedSignatures.add(memberSymbol)
          return true
        }
      }

      for (protocolSymbol in protocols) {
        processMembersAndSuperProtocolMembers(protocolSymbol, secondProcessor)
      }
    }
  }

  /**
   * Virtual member definitions from superclasses.
   */
  private val superClassSignatures = SwiftMemberSymbolSet(substitutorCache)

  /**
   * Walks one superclass and then, by recursion, its ancestors, nearest first. A signature found
   * closer to the type therefore shadows the same signature deeper up.
   */
  private fun collectOverrideCandidatesFromSuperClass(classSymbol: SwiftClassSymbol) {
    if (!seenClasses.add(classSymbol)) return
    createGroup(classSymbol)

    val processor = object : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, file, KINDS) {

      override fun processImpl(memberSymbol: SwiftMemberSymbol, state: ResolveState): Boolean {
        // Class initializers are skipped here because collectInitializersFromSuperClass handles
        // them. Initializers required by a protocol still pass through.
        if (memberSymbol is SwiftInitializerSymbol && memberSymbol.containingTypeSymbol !is SwiftProtocolSymbol) return true

        // Members whose type is missing or unknown cannot be compared, so they are ignored.
        if (memberSymbol.swiftType != null && memberSymbol.swiftType != SwiftType.UNKNOWN) {
          if (implementedSignatures.containsNonSyntheticImplementationOf(memberSymbol)) {
            return true
          }
          // A member that cannot be overridden removes the earlier candidates it could inherit
          // from. It is then recorded, so that deeper ancestors cannot offer that signature again.
          if (!overrideHelper.canBeOverridden(memberSymbol)) {
            filterImplementedBy(candidates, memberSymbol).forEach {
              candidates.remove(it)
            }

            superClassSignatures.add(memberSymbol)
          }
          else {
            // Only the first sighting of a signature in the chain becomes a candidate. A repeat
            // that is not optional instead clears the optional flag on matching candidates.
            if (superClassSignatures.addUnlessContainsImplementation(memberSymbol)) {
              val candidate = createCandidate(classSymbol, memberSymbol)

              candidate.isOverride = true
              candidate.isOptional = memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)
              candidate.isNeedsRequiredKeyword = memberSymbol is SwiftInitializerSymbol
              candidate.isNeedsOverrideKeyword = memberSymbol !is SwiftInitializerSymbol
              // Optional superclass members also count as implement candidates. Other overrides
              // stay pure overrides.
              candidate.isImplement = candidate.isOptional
              candidates.add(candidate)
            }
            else if (!memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)) {
              makeImplementedOptionalCandidatesNotOptional(memberSymbol)
            }
          }
        }
        return true
      }
    }

    // A superclass's protocol members are fed to the same processor before its own members and
    // extensions. This order lets a class member replace a protocol-level signature already
    // recorded.
    val (superClass, protocols) = collectDirectSuperClassAndProtocolSymbols(classSymbol)

    for (protocolSymbol in protocols) {
      processMembersAndSuperProtocolMembers(protocolSymbol, processor)
    }

    classSymbol.processMembers(processor, ResolveState.initial())

    processExtensionMembers(classSymbol, processor)

    if (superClass != null) {
      collectOverrideCandidatesFromSuperClass(superClass)
    }
  }

  /**
   * Keeps the entries whose symbol memberSymbol could inherit, as judged by superClassSignatures.
   */
  internal fun filterImplementedBy(
     chooserObjects: List<SwiftMemberChooserObject>,
    memberSymbol: SwiftMemberSymbol
  ): List<SwiftMemberChooserObject> {
    return chooserObjects.filter { superClassSignatures.checkCouldInherit(memberSymbol, it.symbol) }
  }

  /**
   * Makes all implemented optional candidates not optional
   */
  internal fun makeImplementedOptionalCandidatesNotOptional(memberSymbol: SwiftMemberSymbol) {
    // Only optional candidates are checked. Matches lose both the optional and the implement flag,
    // so they no longer show up as missing.
    candidates.filter { it.isOptional }
      .let { filterImplementedBy(it, memberSymbol) }
      .forEach {
        it.isImplement = false
        it.isOptional = false
      }
  }

  /**
   * Gathers the initializers of the direct superclass that can be overridden. Each one is grouped
   * under the type that declares it, and an extension's initializer is grouped under the
   * extension's base type.
   */
  private fun collectInitializersFromSuperClass(classSymbol: SwiftClassSymbol) {
    val processor = object : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, file, KINDS) {
      override fun processImpl(memberSymbol: SwiftMemberSymbol, state: ResolveState): Boolean {
        var containingTypeSymbol = memberSymbol.containingTypeSymbol
        if (containingTypeSymbol is SwiftExtensionSymbol) {
          // An extension whose base type does not resolve cannot be grouped, so its initializer is
          // skipped.
          containingTypeSymbol = containingTypeSymbol.baseTypeSymbol ?: return true
        }
        if (containingTypeSymbol is SwiftProtocolSymbol) return true

        if (implementedSignatures.containsNonSyntheticImplementationOf(memberSymbol)) {
          return true
        }

        if (superClassSignatures.addUnlessContainsImplementation(memberSymbol)) {
          if (overrideHelper.canBeOverridden(memberSymbol)) {
            val candidate = createCandidate(containingTypeSymbol!!, memberSymbol)

            candidate.isOverride = true
            // A required initializer is written with required. Otherwise override is written,
            // unless the initializer is a convenience one.
            candidate.isNeedsRequiredKeyword = memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED)
            candidate.isNeedsOverrideKeyword = !memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED) &&
                                               !memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)
            candidates.add(candidate)
          }
        }
        return true
      }
    }

    SwiftInitializers.processTypeInitializers(classSymbol, ResolveState.initial(), processor, true)
  }

  /**
   * Visits a protocol and then each of its super-protocols, depth first. The shared seenProtocols
   * set stops repeats in diamond-shaped or cyclic trees.
   */
  private fun processMembersAndSuperProtocolMembers(
    protocolSymbol: SwiftProtocolSymbol,
    processor: SwiftSymbolProcessor,
    seenProtocols: MutableSet<SwiftSymbol> = mutableSetOf()
  ) {
    if (!seenProtocols.add(protocolSymbol)) return

    protocolSymbol.processMembers(processor, ResolveState.initial())

    val (_, protocols) = collectDirectSuperClassAndProtocolSymbols(protocolSymbol)
    for (protocol in protocols) {
      processMembersAndSuperProtocolMembers(protocol, processor, seenProtocols)
    }
  }

  /**
   * Feeds every extension of receiver, as known to the symbol cache of file, to the processor.
   */
  private fun processExtensionMembers(receiver: SwiftTypeSymbol, processor: SwiftSymbolProcessor) {
    val extensions = SwiftFileSymbolCache.getInstance(file.project).getExtensions(file)

    extensions.processExtensions(receiver, Processor {
      it.processMembers(processor, ResolveState.initial())
    })
  }

  /**
   * Like processExtensionMembers, but it also climbs into the extensions of super-protocols. A
   * caller can pass one seenProtocols set across several roots so that each protocol's extensions
   * are visited once.
   */
  private fun processExtensionAndSuperProtocolExtensionMembers(
    receiver: SwiftTypeSymbol,
    processor: SwiftSymbolProcessor,
    seenProtocols: MutableSet<SwiftSymbol> = mutableSetOf()
  ) {
    if (!seenProtocols.add(receiver)) return
    val extensions = SwiftFileSymbolCache.getInstance(file.project).getExtensions(file)

    extensions.processExtensions(receiver, Processor {
      it.processMembers(processor, ResolveState.initial())
    })

    val (_, protocols) = collectDirectSuperClassAndProtocolSymbols(receiver)
    for (protocol in protocols) {
      processExtensionAndSuperProtocolExtensionMembers(protocol, processor, seenProtocols)
    }
  }

  /**
   * Protocol members specifications.
   */
  private val protocolSignatures = SwiftMemberSymbolSet(substitutorCache)

  /**
   * The declaration kinds every member processor here accepts: methods, subscripts, initializers,
   * the three operator function kinds and fields.
   */
  private val KINDS = EnumSet.of(
    SwiftDeclarationKind.method, SwiftDeclarationKind.subscript, SwiftDeclarationKind.initializer,
    SwiftDeclarationKind.prefixOperatorFunction, SwiftDeclarationKind.infixOperatorFunction, SwiftDeclarationKind.postfixOperatorFunction,
    SwiftDeclarationKind.field
  )

  /**
   * There can be different situations during the collecting implementation candidates, depending on what members are implemented in
   * superclass and what are implemented in the subclasses.
   *
   * 1) Simple case - all implementations located in the same classes.
   * If there is found duplicated protocol member signatures, that means that this member satisfied with different members on
   * the different levels of protocol's inheritance tree and just one that is the most close to the implementing type should
   * be added to the `candidates` list.
   *
   * 2) Changes over non-protocol-related hierarchy.
   * When the implementing type satisfies requirements of several protocols, it can implement optional members of all of them
   * (synthetic default initializer is an example here).
   */
  private fun collectImplementCandidatesFromProtocol(protocolSymbol: SwiftProtocolSymbol) {
    // Each protocol gets its own group, even if it produces no candidates.
    createGroup(protocolSymbol)

    // Scoped to this one protocol tree, so a duplicate found here means the same requirement sits
    // at two levels of the same hierarchy.
    val tmpSignatures = SwiftMemberSymbolSet(substitutorCache)
    val tmpCandidates = mutableListOf<SwiftMemberChooserObject>()

    val processor = object : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, file, KINDS) {
      override fun processImpl(memberSymbol: SwiftMemberSymbol, state: ResolveState): Boolean {
        if (memberSymbol.swiftType != null && memberSymbol.swiftType != SwiftType.UNKNOWN) {
          if (implementedSignatures.containsNonSyntheticImplementationOf(memberSymbol)) return true
          if (isImplementedByTopLevelOperator(memberSymbol)) return true

          val candidate = createCandidate(protocolSymbol, memberSymbol)

          candidate.isImplement = true
          candidate.isOptional = memberSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)
          candidate.isNeedsRequiredKeyword = memberSymbol is SwiftInitializerSymbol
          candidate.isNeedsOverrideKeyword = false

          // Duplicate signature inside the same inheritance tree.
          if (tmpSignatures.containsDuplicateOf(memberSymbol)) {
            // Removing the definition from a less generic type
            filterImplementedBy(tmpCandidates, memberSymbol).forEach {
              // The earlier entry from the same tree is dropped from the global list. It remains
              // in tmpCandidates, though.
              candidates.remove(it)
            }
          }

          // This protocol member could be satisfied by several protocol members, so, just the one we've found, most close to
          // the implementing type, should be added to the `candidates` list.
          if (protocolSignatures.containsDuplicateOf(memberSymbol)) {
            // Links the new candidate with matching candidates from other protocols to one
            // preferred entry. pickPreferredAlternatives and the missing count later collapse them
            // into that entry.
            val duplicates = filterImplementedBy(candidates, memberSymbol).toList()
            val preferredDuplicate = pickPreferredProtocolDuplicate(duplicates + candidate)

            for (duplicate in duplicates) {
              duplicate.preferredAlternative = if (duplicate !== preferredDuplicate) preferredDuplicate else null
            }
            candidate.preferredAlternative = if (candidate !== preferredDuplicate) preferredDuplicate else null
          }

          // The two superclass checks decide whether the requirement is already covered by a
          // superclass member, in one direction or both.
          val containsImplementation = superClassSignatures.containsImplementationOf(memberSymbol)
          val isImplemented = superClassSignatures.containsSymbolImplementedBy(memberSymbol)

          // When both checks hold for a non-initializer, the requirement becomes an override of
          // the superclass member. In implement-only mode it is dropped instead.
          if (containsImplementation && isImplemented && memberSymbol !is SwiftInitializerSymbol) {
            if (isImplementOnly) {
              return true
            }
            candidate.isImplement = false
            candidate.isOverride = true
          }

          // It the same definition inherit from superclass and somewhere implemented in subclass?
          if (containsImplementation) {
            // The first candidate that the requirement could inherit is taken as the superclass
            // counterpart. The candidate points to it, and it adopts the candidate's
            // required-keyword need.
            val superClassCandidate = candidates.firstOrNull { superClassSignatures.checkCouldInherit(memberSymbol, it.symbol) }
            // The comparison also holds when no counterpart exists and the candidate needs no
            // required keyword, because null equals false only when both sides are false.
            if (isImplemented && superClassCandidate?.isNeedsRequiredKeyword == candidate.isNeedsRequiredKeyword) {
              if (isImplementOnly) {
                return true
              }
              candidate.isImplement = false
              candidate.isOverride = true
            }
            // override a protocol signature where it can be overridden from super class
            candidate.preferredAlternative = superClassCandidate
            superClassCandidate?.isNeedsRequiredKeyword = candidate.isNeedsRequiredKeyword
          }

          // While no override of member signature from protocol, but the implementation in subclasses would be better
          else if (isImplemented) {
            // Here the search runs in the other direction: a candidate that could inherit from the
            // requirement is redirected to this protocol entry, which is written as an override.
            val superClassCandidate = candidates.firstOrNull {
              superClassSignatures.checkCouldInherit(it.symbol, memberSymbol)
            }

            superClassCandidate?.preferredAlternative = candidate
            candidate.isOverride = true
            candidate.isNeedsOverrideKeyword = true
          }

          else {
            // For a type that is not a class, such as a struct, an existing own implementation
            // makes the requirement optional. A synthetic default initializer among those
            // implementations is flagged so that verifyInitializerOptionality can undo this.
            val implementations = implementedSignatures.implementationsOf(memberSymbol)
            if (implementations.isNotEmpty() && baseSymbol.declarationKind != SwiftDeclarationKind.classDeclaration) {
              if (implementations.any { it is SwiftSyntheticInitializerSymbolImpl && it.isDefaultInitializer }) {
                candidate.isSatisfiedBySyntheticDefaultInitializer = true
              }
              candidate.isOptional = true
            }
          }

          // Recording happens after the duplicate checks, so a member is never compared against
          // itself.
          tmpSignatures.add(memberSymbol)
          protocolSignatures.add(memberSymbol)
          tmpCandidates.add(candidate)
          candidates.add(candidate)
        }
        return true
      }
    }

    // Requirements of super-protocols are fed to the same processor after the protocol's own
    // members, and they are grouped under the root protocol.
    processMembersAndSuperProtocolMembers(protocolSymbol, processor)
  }

  /**
   * Reports whether an operator requirement is already met by a top-level operator function. Such
   * a function has no containing type and must match the requirement's signature, with Self bound
   * to the base type.
   */
  internal fun isImplementedByTopLevelOperator(memberSymbol: SwiftMemberSymbol): Boolean {
    if (!memberSymbol.declarationKind.isOperatorFunction) return false

    val operatorFunctionProcessor = object : SwiftAbstractSymbolProcessor<SwiftCallableSymbol>(null, file, SwiftAbstractSymbolProcessor.OPERATOR_FUNCTION_KINDS) {
      override fun processImpl(operatorSymbol: SwiftCallableSymbol, state: ResolveState): Boolean {
        val isMatch = if (operatorSymbol.containingTypeSymbol == null) {
          SwiftSearchUtil.checkCouldInherit(memberSymbol as SwiftCallableSymbol, operatorSymbol, substitutorCache[memberSymbol],
                                            SwiftSubstitutor.EMPTY.setSelf(baseSymbol))
        } else false

        // Returning false on the first match stops the walk. Negating the result therefore turns a
        // stopped walk into true.
        return !isMatch
      }
    }

    // Only top-level symbols whose name equals the requirement's name are checked.
    return !SwiftGlobalProjectSymbolsCache.processTopLevelSymbols(symbol.project, operatorFunctionProcessor, memberSymbol.name)
  }

  // Testing if we have `set`-modifiable symbol or just take the first element
  internal fun pickPreferredProtocolDuplicate(duplicates: List<SwiftMemberChooserObject>): SwiftMemberChooserObject =
    duplicates.firstOrNull { (it.symbol as? SwiftModifierOwnerSymbol)?.modifiers?.hasModifier(SwiftModifierInfo.Modifier.set) == true } ?: duplicates.first()

  /**
   * Marks a candidate optional when the protocol extensions provide exactly one default for it. If
   * two extensions provide matching defaults, the requirement stays as it was.
   */
  private fun collectDefaultImplementationsFromProtocolExtensions(protocolSymbols: List<SwiftProtocolSymbol>) {
    val defaultImplementations = SwiftMemberSymbolSet(substitutorCache)

    // This set is shared across every root protocol, so the extensions of a common super-protocol
    // are read only once.
    val seenProtocols = mutableSetOf<SwiftSymbol>()
    for (protocolSymbol in protocolSymbols) {
      processExtensionAndSuperProtocolExtensionMembers(protocolSymbol, object : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, file, KINDS) {
        override fun processImpl(memberSymbol: SwiftMemberSymbol, state: ResolveState): Boolean {
          defaultImplementations.add(memberSymbol)
          return true
        }
      }, seenProtocols)
    }

    defaultImplementations.process(object : Processor<SwiftMemberSymbol> {
      override fun process(memberSymbol: SwiftMemberSymbol): Boolean {
        if (!defaultImplementations.containsDuplicateOf(memberSymbol)) {
          filterImplementedBy(candidates, memberSymbol).forEach {
            it.isOptional = true
          }
        }
        return true
      }
    })
  }

  /**
   * Splits the resolved direct super types into the first class found and all protocols, after
   * removing repeats.
   */
  private fun collectDirectSuperClassAndProtocolSymbols(symbol: SwiftTypeSymbol): Pair<SwiftClassSymbol?, List<SwiftProtocolSymbol>> {
    val superSymbols = collectDirectSuperTypes(symbol).distinct()

    val superClass = superSymbols.filterIsInstance<SwiftClassSymbol>().firstOrNull()
    val protocols = superSymbols.filterIsInstance<SwiftProtocolSymbol>()
    return superClass to protocols
  }

  /**
   * For an extension whose base type resolves, the answer comes from that base type. Otherwise the
   * symbol's own super types are combined with those declared on its extensions, and any entry
   * that does not resolve is dropped.
   */
  fun collectDirectSuperTypes(symbol: SwiftTypeSymbol): List<SwiftTypeSymbol> {
    if (symbol is SwiftExtensionSymbol) {
      val baseSymbol = SwiftTypeUtil.resolveClassTypeSymbol(symbol.baseType)
      if (baseSymbol != null) {
        return collectDirectSuperTypes(baseSymbol)
      }
    }

    val superTypes = symbol.superTypes.toMutableList()
    SwiftSuperTypesWalker(file, object : SymbolStateProcessor {
      override fun process(s: SwiftTypeSymbol, state: ResolveState): Boolean {
        superTypes.addAll(s.superTypes)
        return true
      }
    }).processExtensions(symbol, ResolveState.initial())

    return superTypes.mapNotNull { SwiftTypeUtil.resolveClassTypeSymbol(it) }
  }

  /**
   * If any initializer still has to be implemented, every candidate that was made optional only by
   * a synthetic default initializer becomes required again.
   */
  private fun verifyInitializerOptionality() {
    if (candidates.filter { it.symbol is SwiftInitializerSymbol && it.isImplement }.any { !it.isOptional }) {
      candidates.forEach {
        if (it.isSatisfiedBySyntheticDefaultInitializer) it.isOptional = false
      }
    }
  }

  /**
   * Computed on first access and never refreshed, so it should only be read after evaluate().
   */
  val sortedCandidates by lazy { sort(candidates) }

  /**
   * Orders groups by creation order and then orders each group internally. Each candidate's group
   * must have been registered by createGroup.
   */
  private fun sort(candidates: List<SwiftMemberChooserObject>) =
    candidates.sortedBy { groupPosition[it.group]!! }
      .groupBy { it.group }
      .flatMap { sortGroup(it.value) }

  /**
   * The stable sort places members from the type body first, then extension members by extension
   * offset, then protocol members. Each location block is then ordered by member offset, so an
   * extension at offset 300 comes after one at offset 120.
   */
  private fun sortGroup(groupCandidates: List<SwiftMemberChooserObject>) =
    groupCandidates.sortedBy { subGroupPosition(it) }
      .groupBy { it.symbol.containingTypeSymbol /*extension location*/ }
      .flatMap { it.value.sortedBy { it.symbol.offset } }

  /**
   * An extension's offset is its position. Protocol members get Int.MAX_VALUE so they sort last,
   * and anything else gets 0.
   */
  private fun subGroupPosition(candidate: SwiftMemberChooserObject) =
    (candidate.symbol.containingTypeSymbol as? SwiftExtensionSymbol)?.offset ?:
      if (candidate.symbol.containingTypeSymbol is SwiftProtocolSymbol) Int.MAX_VALUE else 0

  /**
   * Replaces each entry with the alternative it was linked to and removes repeats. Two protocol
   * duplicates that point to the same preferred entry become one.
   */
  fun pickPreferredAlternatives(candidates: List<SwiftMemberChooserObject>): Iterable<SwiftMemberChooserObject> =
    candidates.map { it.preferredAlternative ?: it }.distinct()

  val isNSObjectBased = overrideHelper.isNSObjectBased()

  /**
   * This list does not collapse alternatives, so it can be longer than the count reported below.
   */
  fun getSortedMissingCandidates() =
    sortedCandidates.filter { it.isImplement && !it.isOptional }

  /**
   * Counts the required implement candidates after collapsing alternatives. Three linked
   * duplicates, for example, count as one.
   */
  fun getMissingCandidateCount() = candidates.filter { it.isImplement && !it.isOptional }.let { pickPreferredAlternatives(it).count() }

  /**
   * Keyed by object identity, so two equal but distinct symbols each get their own cached
   * substitutor. Each entry is computed on the first get().
   */
  inner class SubstitutorCache : IdentityHashMap<SwiftMemberSymbol, SwiftSubstitutor>() {
    override fun get(memberSymbol: SwiftMemberSymbol): SwiftSubstitutor {
      var substitutor = super.get(memberSymbol)
      if (substitutor == null) {
        substitutor = getSubstitutor(memberSymbol)
        put(memberSymbol, substitutor)
      }
      return substitutor
    }

    private fun getSubstitutor(memberSymbol: SwiftMemberSymbol): SwiftSubstitutor {
      val containingTypeSymbol = memberSymbol.containingTypeSymbol
      // A substitutor is built only for a member with a containing type, and only when the
      // implementing symbol is neither a protocol nor an extension of one. All other cases use
      // EMPTY.
      if (containingTypeSymbol != null && symbol !is SwiftProtocolSymbol &&
          (symbol !is SwiftExtensionSymbol || symbol.baseTypeSymbol !is SwiftProtocolSymbol))
      {
        val substitutionCache = SwiftSubstitutionCache.getInstance(symbol.project)

        // Self is bound to the implementing type.
        return substitutionCache.get(symbol, containingTypeSymbol, SwiftSubstitutor.EMPTY, symbol.containingPsiFile).setSelf(symbol)
      }
      return SwiftSubstitutor.EMPTY
    }
  }
}
