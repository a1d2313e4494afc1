/*
 * Infers what each associated type of a type or protocol stands for and returns the result as a
 * substitutor. For a protocol, each associated type maps to its own type. For anything else, the
 * raw supertypes are split into implementations, ordered subtype-first and followed by protocol
 * extensions, and protocols. A fixed chain of passes then fills a name-to-type map: same-type
 * where clauses, nested type declarations, matching member signatures, default values, same-named
 * generic parameters, and finally entries that refer to other associated types. Passes remove the
 * names they settle from unknownAssociatedTypes, so later passes mostly handle only what is still
 * open.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritorCache
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

/**
 * [clazz] should be either implementation or protocol symbol
 */
class SwiftAssociatedTypeSubstitutionHelper(clazz: SwiftTypeSymbol, project: Project) {

  /**
   * An extension of a non-protocol type is replaced by the extended type. When the unwrapped
   * symbol is a protocol, the original symbol is kept, so an extension of a protocol stays an
   * extension.
   */
  private val clazz: SwiftTypeSymbol = when (val unwrappedExtension = clazz.unwrapExtension()) {
    is SwiftProtocolSymbol -> clazz
    else -> unwrappedExtension
  }

  /**
   * For a protocol, its own associated types. Otherwise, those collected from the type's
   * conformances.
   */
  private val associatedTypes: List<SwiftAssociatedTypeSymbol>

  private val context = SwiftPlace.of(clazz, project)

  private val initializers = SwiftInitializers.getInstance(project)

  // contains unknown associated types to be substituted
  internal val unknownAssociatedTypes: MutableSet<String>
  /**
   * Unifies types invariantly and treats only associated type symbols as variables to bind. The
   * class-members pass uses it to read bindings from matched signatures.
   */
  internal val inferenceHelper =
    SwiftSubstitutorInferenceHelper(context, SwiftCovariance.invariant, true) { it is SwiftAssociatedTypeSymbol }

  init {
    associatedTypes = if (this.clazz is SwiftProtocolSymbol) {
      this.clazz.associatedTypes
    }
    else {
      SwiftSubstitutionUtil.collectAssociatedTypes(this.clazz, context)
    }

    // Names are collected into a set, so associated types with the same name from several
    // protocols count once.
    unknownAssociatedTypes = associatedTypes
      .asSequence()
      .map { it.name }
      .toMutableSet()
  }

  fun substitute(): SwiftSubstitutor {
    // Nothing left to infer, so no substitution is applied at all.
    if (unknownAssociatedTypes.isEmpty()) {
      return SwiftSubstitutor.EMPTY
    }

    if (clazz is SwiftProtocolSymbol) {
      return substituteProtocol()
    }

    val (implementations, protocols) = collectProtocolsAndImplementations()

    val substitutionMap = mutableMapOf<String, SwiftType>()

    substituteAssociatedTypesFromWhereClauses(protocols, substitutionMap)
    substituteAssociatedTypesFromTypes(implementations, substitutionMap)
    substituteAssociatedTypesFromClassMembers(implementations, substitutionMap)
    substituteAssociatedTypesFromDefaultValues(substitutionMap)
    substituteAssociatedTypesFromGenericParameters(substitutionMap)
    substituteRecursiveAssociatedTypes(substitutionMap)

    // The collected map becomes the associated-type part of the substitutor, with no
    // generic-parameter mappings.
    var substitutor = SwiftSubstitutorImpl.create(emptyMap(), substitutionMap, null, null)

    // Don't substitute 'Self' for extensions
    if (clazz !is SwiftExtensionSymbol) {
      // Self is bound to the type itself and composed with the associated-type substitutor.
      val selfSubstitutor = SwiftSubstitutor.EMPTY.withSelves(clazz)
      substitutor = SwiftSubstitutionUtil.compose(substitutor, selfSubstitutor, false)
    }

    return substitutor
  }

  private fun substituteRecursiveAssociatedTypes(substitutionMap: MutableMap<String, SwiftType>) {
    // This function tries to resolve associated types that use other associated types in their declared types.
    // For example, given the following protocols:
    //    protocol Segment {
    //      associatedtype DataSource : DataSourceProtocol where DataSource.Item == Generator.Item
    //      associatedtype Generator : GeneratorProtocol
    //    }
    //
    // This function allows us to substitute `Generator` with the corresponding type from the `DataSource` declared type,
    // even though protocol for which this function does substitution, doesn't have `Generator`'s declared type,
    // i.e. in the second step of the algorithm, when we get substitution for `DataSource`, `Generator`'s
    // declared type won't be known.

    val recursiveSubstitutions = substitutionMap.entries.filter { it.value.containsAnyAssociatedTypes() }.toMutableList()

    // Each round builds a substitutor from the current map and applies it to the pending entries.
    // An entry that becomes free of associated types is written back and dropped from the pending
    // list. The loop stops when nothing is pending or when a round makes no progress, so mutually
    // dependent entries end the loop and keep their unresolved types.
    while (recursiveSubstitutions.isNotEmpty()) {
      var substitutionUpdated = false
      val tmpSubstitutor = SwiftSubstitutorImpl.create(emptyMap(), substitutionMap, clazz, clazz)
      val recursiveSubstitutionsIterator = recursiveSubstitutions.iterator()

      for ((assocTypeName, declaredType) in recursiveSubstitutionsIterator) {

        val substitutedType = tmpSubstitutor.substitute(declaredType)
        if (!substitutedType.containsAnyAssociatedTypes()) {
          substitutionMap[assocTypeName] = substitutedType
          recursiveSubstitutionsIterator.remove()
          substitutionUpdated = true
        }
      }

      if (!substitutionUpdated) {
        break
      }
    }
  }

  /**
   * SwiftType.UNKNOWN marks a missing default. putIfAbsent keeps any value an earlier pass found,
   * but the name is still removed from the unknown set.
   */
  private fun substituteAssociatedTypesFromDefaultValues(substitutionMap: MutableMap<String, SwiftType>) {
    if (unknownAssociatedTypes.isEmpty()) return
    associatedTypes.forEach { associatedType ->
      associatedType.defaultValue.takeIf { it !== SwiftType.UNKNOWN }?.also {
        val name = associatedType.name
        substitutionMap.putIfAbsent(name, it)
        unknownAssociatedTypes.remove(name)
      }
    }
  }

  /**
   * A generic parameter with the same name as a still-unknown associated type satisfies it. For
   * example, `struct Box<Element>` fills `associatedtype Element` with its parameter `Element`.
   */
  private fun substituteAssociatedTypesFromGenericParameters(substitutionMap: MutableMap<String, SwiftType>) {
    if (unknownAssociatedTypes.isEmpty()) return
    clazz.genericParameters.forEach { genericParameter ->
      val name = genericParameter.name
      if (unknownAssociatedTypes.remove(name)) {
        substitutionMap[name] = genericParameter.swiftType
      }
    }
  }

  /**
   * For each unknown name, looks for a nested type declaration of that name in the
   * implementations. The first hit is substituted, recorded, and removed from the unknown set.
   * Returning false stops the search, so with implementations ordered subtype-first the most
   * derived declaration wins.
   */
  private fun substituteAssociatedTypesFromTypes(
    implementations: List<SwiftSymbolResult<SwiftTypeSymbol>>,
    substitutionMap: MutableMap<String, SwiftType>,
  ) {
    val iterator = unknownAssociatedTypes.iterator()
    while (iterator.hasNext()) {
      val associatedType = iterator.next()
      processMembers(implementations, associatedType, SwiftDeclarationKind.ASSOCIATED_TYPE_IMPLEMENTORS) { symbol: SwiftTypeSymbol, substitutor ->
        substitutionMap[associatedType] = substitutor.substitute(symbol.swiftType)
        iterator.remove()
        false
      }
    }
  }

  private fun substituteAssociatedTypesFromClassMembers(
    implementations: List<SwiftSymbolResult<SwiftTypeSymbol>>,
    substitutionMap: MutableMap<String, SwiftType>,
  ) {
    /**
     * Find the same protocol member that we can find in the implementation.
     * Example:
     *     protocol PA {
     *        associatedtype AssociatedType
     *        func test() ->AssociatedType
     *     }
     *
     *     class A {
     *       func test() ->ActualType
     *     }
     */

    if (unknownAssociatedTypes.isEmpty()) return
    val selfSubstitutor = SwiftSubstitutor.EMPTY.withSelves(clazz)

    for (associatedType in associatedTypes) {
      val associatedTypeName = associatedType.name
      // Already settled by an earlier pass or by a previous member match in this loop.
      if (substitutionMap.containsKey(associatedTypeName)) continue

      val containingProtocol: SwiftTypeSymbol = associatedType.containingTypeSymbol!!
      assert(containingProtocol.declarationKind == SwiftDeclarationKind.protocolDeclaration)

      // Only associated types declared by this protocol may be taken from the bindings the
      // inference helper produces.
      val declaredAssociatedTypes = containingProtocol.getDeclaredAssociatedTypes()

      processMembers(containingProtocol) { protocolMember ->
        val protocolMemberFullName = protocolMember.getSelector()
        // Protocol members without a declared type, or whose type does not mention the associated
        // type, cannot reveal it.
        val protocolMemberType = protocolMember.swiftDeclaredType ?: return@processMembers true
        if (!protocolMemberType.containsAssociatedType(associatedType)) return@processMembers true

        val substitutedProtocolMemberType = selfSubstitutor.substitute(protocolMemberType)
        // Static properties and methods search the kinds that may implement them; any other member
        // looks only for its own declaration kind.
        val memberKinds = when {
          protocolMember.isStatic && protocolMember.declarationKind == SwiftDeclarationKind.property -> SwiftDeclarationKind.STATIC_PROPERTY_INHERITORS
          protocolMember.isStatic && protocolMember.declarationKind == SwiftDeclarationKind.method -> SwiftDeclarationKind.STATIC_METHOD_INHERITORS
          else -> protocolMember.declarationKind.asEnumSet()
        }

        // Looks up implementation members with the same name. Generic implementation members are
        // skipped, and selectors must match exactly, so `test(a:)` never pairs with `test(b:)`.
        processMembers(implementations, protocolMember.name, memberKinds) { implMember: SwiftMemberSymbol, implSubstitutor ->
          if (implMember is SwiftGenericOwnerSymbol && implMember.genericParameters.isNotEmpty()) return@processMembers true

          val implMemberFullName = implMember.getSelector()
          if (implMemberFullName != protocolMemberFullName) return@processMembers true

          val implMemberType = implMember.swiftDeclaredType ?: return@processMembers true

          // Unifies the protocol member type, with Self bound to this type, against the
          // implementation member type, with Self cleared. A null result means the two types do
          // not fit.
          val substitutor = inferenceHelper.check(substitutedProtocolMemberType, implSubstitutor.withSelves(null).substitute(implMemberType),
                                                  SwiftSubstitutor.EMPTY)
          if (substitutor == null) return@processMembers true

          for ((curAssociatedTypeName, substitution) in substitutor.associatedTypeSubstitutionMap) {
            if (declaredAssociatedTypes.contains(curAssociatedTypeName) && !substitutionMap.containsKey(curAssociatedTypeName)) {
              val substitutionSymbol = substitution.resolveClassTypeSymbol()
              if (substitutionSymbol is SwiftAssociatedTypeSymbol && substitutionSymbol.name == curAssociatedTypeName) {
                /*
                 It's amazingly possible that the inference helper will suggest that
                 `AssociatedType` should be substituted via `AssociatedType`.
                 */
                continue
              }

              // A binding is rejected when it fails a conformance requirement declared on that
              // associated type.
              if (!checkSubstitutionRequirements(curAssociatedTypeName, substitution)) {
                continue
              }

              substitutionMap[curAssociatedTypeName] = substitution
              unknownAssociatedTypes.remove(curAssociatedTypeName)
            }
          }

          // One matched member may settle several associated types. The search over
          // implementations stops once the target name is in the map.
          !substitutionMap.containsKey(associatedTypeName)
        }
      }
    }
  }

  /**
   * True when the substitution is assignable to every conformance requirement of each associated
   * type with this name. With no such requirement, the result is true.
   */
  internal fun checkSubstitutionRequirements(
    name: String,
    substitution: SwiftType,
  ): Boolean {
    return associatedTypes
      .asSequence()
      .filter { it.name == name }
      .flatMap { it.requirements.asSequence() }
      .filter { it.kind == SwiftRequirementInfo.Kind.conformance }
      .all { it.expectedType.isAssignableFrom(substitution, context) }
  }

  /**
   * @return set of associated types declared in given protocol
   */
  private fun SwiftTypeSymbol.getDeclaredAssociatedTypes(): Set<String> {
    // Collects only the associated-type members of the receiver protocol, with no name filter, and
    // returns their names.
    val collector = CollectingSymbolProcessor<SwiftSymbol>(null, this@SwiftAssociatedTypeSubstitutionHelper.context, SwiftDeclarationKind.associatedType.asEnumSet())
    val state = ResolveState.initial()
    processMembers(collector, state)
    return collector.collectedSymbols.asSequence().map { it.name }.toSet()
  }

  /**
   * Walks the raw supertypes of the type without substitution and sorts each symbol into
   * protocols, protocol extensions or implementations, keeping its resolve state.
   */
  private fun collectProtocolsAndImplementations(): Pair<List<SwiftSymbolResult<SwiftTypeSymbol>>, List<SwiftSymbolResult<SwiftTypeSymbol>>> {

    val implementations = mutableListOf<SwiftSymbolResult<SwiftTypeSymbol>>()
    val protocols = mutableListOf<SwiftSymbolResult<SwiftTypeSymbol>>()
    val protocolExtensions = mutableListOf<SwiftSymbolResult<SwiftTypeSymbol>>()

    SwiftSuperTypesWalker.withRawTypes(context) { symbol, state ->
      val list = when {
        symbol is SwiftProtocolSymbol -> protocols
        SwiftTypeUtil.isProtocolExtension(symbol) -> protocolExtensions
        else -> implementations
      }

      list += SwiftSymbolResult.create(symbol, state)
      true
    }.walkUnsubstituted(clazz)

    val inheritorCache = SwiftInheritorCache.getInstance(context.project)

    // sort implementations by their inheritance relation
    implementations.sortWith { aResult, bResult ->
      val a = aResult.symbol.unwrapExtension()
      val b = bResult.symbol.unwrapExtension()
      when {
        a == b -> 0
        inheritorCache.getSelf(a, b, context) != null -> -1
        inheritorCache.getSelf(b, a, context) != null -> 1
        else -> 0
      }
    }

    // Protocol extensions are appended after the implementations, so lookups over this list reach
    // concrete declarations first.
    return implementations + protocolExtensions to protocols
  }

  /**
   * Runs the named lookup over each implementation, through its members and then its type
   * initializers, under that implementation's substitutor. Processing stops as soon as the
   * processor returns false.
   */
  private fun <T : SwiftSymbol> processMembers(
    members: List<SwiftSymbolResult<SwiftTypeSymbol>>,
    memberName: String,
    memberKinds: EnumSet<SwiftDeclarationKind>,
    processor: (T, SwiftSubstitutor) -> Boolean,
  ): Boolean {
    val wrapper = SwiftSymbolProcessor.create(memberName, context, memberKinds, processor)

    return ContainerUtil.process(members) { impl ->
      val state = impl.substitutor.asResolveState()
      impl.symbol.processMembers(wrapper, state)
        && initializers.processTypeInitializers(impl.symbol, state, wrapper, false)
    }
  }

  private fun processMembers(
    typeSymbol: SwiftTypeSymbol,
    processor: (SwiftMemberSymbol) -> Boolean,
  ) {
    // Visits members of every kind in `kinds`, whatever their name, using the protocol's own place
    // and an initial state.
    val wrapper = SwiftSymbolProcessor.create(null, SwiftPlace.of(typeSymbol, context.project), kinds, processor)
    typeSymbol.processMembers(wrapper, ResolveState.initial())
  }

  /**
   * Each associated type maps to its own type; for a repeated name, the first occurrence is kept.
   */
  private fun substituteProtocol(): SwiftSubstitutor {
    val substitutionMap = associatedTypes
      .asSequence()
      .distinctBy { it.name }
      .map { it.name to it.swiftType }
      .toMap()

    return SwiftSubstitutorImpl.create(emptyMap(), substitutionMap, null, null)
  }

  /**
   * Same-type requirements such as `where Element == Int` map the target's reference name to the
   * expected type. A later requirement for the same name overwrites an earlier one, and every
   * mapped name leaves the unknown set.
   */
  private fun substituteAssociatedTypesFromWhereClauses(protocols: List<SwiftSymbolResult<SwiftTypeSymbol>>,
                                                        substitutionMap: MutableMap<String, SwiftType>) {
    protocols
      .asSequence()
      .flatMap { it.symbol.genericParametersInfo.requirements.asSequence() }
      .filter { it.kind == SwiftRequirementInfo.Kind.sameType }
      .map { it.targetType.referenceName to it.expectedType }
      .toMap(substitutionMap)

    unknownAssociatedTypes.removeAll(substitutionMap.keys)
  }

  /**
   * For callables, builds the name followed by each parameter's external label and a colon, with
   * an empty label when there is none. For example, `f` with labels `a` and none gives `f(a::)`.
   * Any other member uses its plain name.
   */
  private fun SwiftMemberSymbol.getSelector(): String = when (val selector = this) {
    is SwiftCallableSymbol -> buildString {
      append(selector.name)
      append('(')
      selector.swiftDeclaredType.domain.items.forEach { item -> append(item.externalName ?: "").append(':') }
      append(')')
    }
    else -> this.name
  }

  /**
   * The visitor returns false when it reaches this exact associated type symbol. Negating the
   * result of accept turns that into true for "found".
   */
  private fun SwiftType.containsAssociatedType(associatedType: SwiftAssociatedTypeSymbol): Boolean {
    return !accept(object : SwiftRecursiveTypeVisitor() {
      override fun visitClassType(type: SwiftClassType): Boolean = when {
        type.resolveToSymbol() === associatedType -> false
        else -> super.visitClassType(type)
      }
    })
  }

  /**
   * Same scheme as above, but any class type that resolves to an associated type symbol counts as
   * a match.
   */
  private fun SwiftType.containsAnyAssociatedTypes(): Boolean {
    return !accept(object : SwiftRecursiveTypeVisitor() {
      override fun visitClassType(type: SwiftClassType): Boolean {
        return when {
          type.resolveToSymbol() !is SwiftAssociatedTypeSymbol -> super.visitClassType(type)
          else -> false
        }
      }
    })
  }
}


/**
 * Member kinds read from a protocol when looking for members whose types mention an associated
 * type.
 */
private val kinds = EnumSet.of(
  SwiftDeclarationKind.method,
  SwiftDeclarationKind.property,
  SwiftDeclarationKind.subscript,
  SwiftDeclarationKind.typeAlias,
  SwiftDeclarationKind.initializer)
