/*
 * Decides whether one Swift type symbol inherits from or conforms to another, and if it does,
 * which symbol stands for the base's Self. Each answer is cached per project. getSelf first
 * settles cheap cases from declaration kinds alone, such as identical symbols, extensions,
 * AnyObject and value-type bases. It then builds a Key and reads the cache; on a miss, inferSelf
 * walks base classes, then directly adopted protocols, then extensions. Conformance that comes
 * only from constrained extensions is stored as ConditionalConformance and checked against the
 * caller's substitutor on every lookup.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.ResolveState
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftConstrainedGenericChecker
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSubstitutionCacheImpl.Key
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftClassSymbolUtil
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftAnyExtensionSymbol
import java.util.concurrent.ConcurrentMap

/**
 * Cached values are a SwiftTypeSymbol found to be Self, a ConditionalConformance, or the
 * NO_INHERITANCE sentinel; getSelf turns the sentinel into null.
 */
class SwiftInheritorCacheImpl(project: Project) : SwiftSymbolDependentCache<SwiftSubstitutionCacheImpl.Key, Any>(project), SwiftInheritorCache {

  companion object {
    // cache doesn't allow null values, so we use a sentinel value instead
    private val NO_INHERITANCE = Object()
  }

  override fun getSelf(impl: SwiftTypeSymbol, base: SwiftTypeSymbol, context: SwiftContext): SwiftTypeSymbol? =
    getSelf(impl, base, null, context)

  /**
   * Returns null when impl does not reach base. Without a substitutor, a conditional conformance
   * counts as met.
   */
  override fun getSelf(impl: SwiftTypeSymbol, base: SwiftTypeSymbol, substitutor: SwiftSubstitutor?, context: SwiftContext): SwiftTypeSymbol? {
    // A type is its own Self; this also ends the recursive calls below once both sides resolve to
    // the same symbol.
    if (base === impl) return base
    val baseKind = base.declarationKind
    val implKind = impl.declarationKind
    // Type aliases never inherit from anything here, whatever the base kind.
    if (implKind == SwiftDeclarationKind.typeAlias) {
      return null
    }

    when (baseKind) {
      SwiftDeclarationKind.extensionDeclaration -> {
        val baseExtension = base as? SwiftAnyExtensionSymbol

        // an any-extension base is satisfied by any impl that is not an any-extension itself
        if (baseExtension != null && impl !is SwiftAnyExtensionSymbol)
          return impl

        // For any other extension base, the question is asked about the type it extends; an
        // unresolved extended type gives null.
        val baseOwner = (base as SwiftExtensionSymbol).resolveBaseTypeSymbol() ?: return null

        // An extension of impl stands for impl itself, and a type is its own base.
        if (baseOwner === impl) return impl

        // Two extensions are compared through their extended types, which must differ and share a
        // kind, so two extensions of the same type give null.
        if (impl is SwiftExtensionSymbol) {
          val implOwner = impl.resolveBaseTypeSymbol() ?: return null

          val implKind = implOwner.declarationKind
          return if (implOwner === baseOwner || baseOwner.declarationKind != implKind) null
          else getSelf(implOwner, baseOwner, substitutor, context)
        }
        else {
          // A plain impl can only match an extended type of its own kind, or a protocol; for
          // example, a struct impl against an extension of a class gives null.
          if (baseOwner.declarationKind != implKind &&
              baseOwner.declarationKind != SwiftDeclarationKind.protocolDeclaration) return null
          return getSelf(impl, baseOwner, substitutor, context)
        }
      }
      SwiftDeclarationKind.classDeclaration -> {
        // Only classes and generic parameters can inherit from a class; the other kinds in the
        // assert give null before the cache is read.
        if (implKind != SwiftDeclarationKind.classDeclaration && implKind != SwiftDeclarationKind.genericParameter) {
          assert(listOf(
            SwiftDeclarationKind.structDeclaration,
            SwiftDeclarationKind.enumDeclaration,
            SwiftDeclarationKind.extensionDeclaration,
            SwiftDeclarationKind.associatedType,
            SwiftDeclarationKind.protocolDeclaration
          ).contains(implKind))
          return null
        }
      }
      SwiftDeclarationKind.protocolDeclaration -> {
        if (implKind == SwiftDeclarationKind.associatedType) return null
        if (impl is SwiftExtensionSymbol) {
          val implOwner = impl.resolveBaseTypeSymbol()

          // An extension of the protocol base itself counts as the base.
          if (implOwner === base) return base
        }
        // AnyObject is met by a class directly and by an extension through its extended type.
        // Protocols fall through to the cache so their super types can be checked, and every other
        // kind fails.
        if (SwiftResolveUtil.isAnyObject(base)) {
          if (implKind == SwiftDeclarationKind.classDeclaration) return impl
          if (impl is SwiftExtensionSymbol) {
            val implOwner = impl.resolveBaseTypeSymbol() ?: return null

            return getSelf(implOwner, base, substitutor, context)
          }
          if (implKind != SwiftDeclarationKind.protocolDeclaration) return null
        }
        assert(listOf(
          SwiftDeclarationKind.protocolDeclaration,
          SwiftDeclarationKind.classDeclaration,
          SwiftDeclarationKind.enumDeclaration,
          SwiftDeclarationKind.structDeclaration,
          SwiftDeclarationKind.extensionDeclaration,
          SwiftDeclarationKind.genericParameter
        ).contains(implKind)) {
          implKind
        }
      }
      // Nothing is taken to inherit from these kinds, so they answer null without a cache entry.
      SwiftDeclarationKind.structDeclaration,
      SwiftDeclarationKind.enumDeclaration,
      SwiftDeclarationKind.typeAlias,
      SwiftDeclarationKind.genericParameter,
      SwiftDeclarationKind.associatedType -> return null
      else -> {
        OCLog.LOG.error("unexpected baseKind $baseKind")
        return null
      }
    }

    // Past the switch, base is a class or a protocol, as buildKey asserts. A null key means the
    // pair cannot relate.
    val key = buildKey(impl, base, context) ?: return null

    val result = doCacheLookup(key)
    // A conditional result is rejected only when a substitutor is given and none of its
    // extensions' requirements hold under it.
    return when (result) {
      is SwiftTypeSymbol -> result
      is ConditionalConformance -> if (substitutor != null && !result.checkCondition(substitutor, context)) null else result.self
      else -> null
    }
  }

  private fun doCacheLookup(key: Key): Any? {
    val cache = getCache()
    // The cache is read once outside the recursion guard and again inside, since another thread
    // may have stored the value meanwhile. If this key is already being computed up the stack,
    // doPreventingRecursion returns null, which getSelf reads as no inheritance; memoization is
    // off for that partial answer.
    return cache[key] ?: RecursionManager.doPreventingRecursion(key, false, Computable<Any?> {
      cache[key] ?: run {
        val newValue = inferSelf(key)
        if (newValue !== NO_INHERITANCE) {
          // store no inheritance for inverse lookup
          storeNoInheritanceForInverse(key, cache)
        }
        // putIfAbsent keeps whichever value landed first, so concurrent callers return the same
        // object.
        cache.putIfAbsent(key, newValue) ?: newValue
      }
    })
  }

  /**
   * When impl reaches base and both have the same kind, the reverse pair is recorded as no
   * inheritance. For example, finding class Dog under Animal stores (Animal, Dog, same file) as
   * NO_INHERITANCE, so the inverse query needs no walk.
   */
  private fun storeNoInheritanceForInverse(key: Key, cache: ConcurrentMap<Key, Any>) {
    val base = key.base
    val impl = key.impl
    if (base != null && base.declarationKind === impl.declarationKind) {
      cache.putIfAbsent(Key(base, impl, key.file), NO_INHERITANCE)
    }
  }

  private fun inferSelf(target: Key): Any {
    val impl = target.impl
    // Keys come only from buildKey, which always sets a base.
    val base = target.base!!

    // Keys without a file are resolved in the context of impl's own file.
    val file = target.file ?: impl.getContainingPsiFile(project)
    val context = SwiftContext.of(file, project)

    // Classes and generic parameters follow their base class first. Meeting base gives impl;
    // otherwise the base class's answer is reused through getSelf and its cache.
    if (impl.declarationKind === SwiftDeclarationKind.classDeclaration ||
        impl.declarationKind === SwiftDeclarationKind.genericParameter) {
      val implBaseClass = SwiftClassSymbolUtil.getBaseClass(impl)
      if (implBaseClass != null) {
        if (implBaseClass === base) return impl

        val self = getSelf(implBaseClass, base, context)
        if (self != null) return self
      }
    }

    // Beyond the class chain, only protocol bases can still match.
    if (base !is SwiftProtocolSymbol) return NO_INHERITANCE

    // A protocol among impl's own super types that itself reaches base makes impl conform; for
    // example, impl: Q with Q: P answers P with impl.
    if (checkInheritorsFromDirectlyAdoptedProtocol(base, impl.superTypes))
      return impl

    // The extension walk below is used only for types that are not protocols.
    if (impl.declarationKind === SwiftDeclarationKind.protocolDeclaration)
      return NO_INHERITANCE

    return checkProtocolsAdoptedByExtensions(impl, base, context)
  }

  private fun checkProtocolsAdoptedByExtensions(impl: SwiftTypeSymbol, base: SwiftProtocolSymbol, context: SwiftContext): Any {
    // An extension with no requirements settles the answer. Constrained ones are collected so that
    // every candidate condition can be tried at lookup time.
    val conditionalInheritances = mutableListOf<SwiftGenericOwnerSymbol>()
    var nonConditionalInheritance: SwiftExtensionSymbol? = null
    val walker = SwiftSuperTypesWalker.withSuperTypeKinds(context, SwiftDeclarationKind.extensionDeclaration.asEnumSet(), true) { symbol, state ->
      if (!SwiftResolveUtil.hasInvalidMark(state)) {
        if (checkInheritorsFromDirectlyAdoptedProtocol(base, symbol.superTypes)) {
          symbol as SwiftExtensionSymbol
          if (symbol.requirements.isEmpty())
            nonConditionalInheritance = symbol
          else
            conditionalInheritances.add(symbol)
        }
      }
      // The callback returns false once an unconditional extension is recorded, and true before
      // that.
      nonConditionalInheritance == null
    }.skipExtensionsWithoutSuperType()
    val state = ResolveState.initial()
    walker.walkExtensions(impl, state)
    // An unconditional extension outranks any conditional ones gathered before it.
    if (nonConditionalInheritance != null) return impl
    if (conditionalInheritances.any()) return ConditionalConformance(impl, conditionalInheritances)
    return NO_INHERITANCE
  }

  private fun buildKey(impl: SwiftTypeSymbol, base: SwiftTypeSymbol, context: SwiftContext): Key? {
    val baseKind = base.declarationKind
    // Class keys carry no file, so one entry serves every file.
    if (baseKind == SwiftDeclarationKind.classDeclaration) return Key(impl, base, null)

    assert(baseKind == SwiftDeclarationKind.protocolDeclaration) { baseKind }
    return buildKeyForProtocol(impl, base, context)
  }

  private fun buildKeyForProtocol(impl: SwiftTypeSymbol, base: SwiftTypeSymbol, context: SwiftContext): Key? {
    val implKind = impl.declarationKind
    if (implKind == SwiftDeclarationKind.extensionDeclaration) {
      // An extension visible from its class is keyed by its extended type and shares that type's
      // entry.
      if (SwiftSubstitutionCacheImpl.isExtensionVisibleFromItsClass(impl as SwiftExtensionSymbol, context.project)) {
        val actualImpl = impl.resolveBaseTypeSymbol()
        if (actualImpl != null)
          return Key(actualImpl, base, null)
      }
      // Other extensions get their own key only when they adopt base directly; otherwise there is
      // no key, and getSelf returns null.
      if (!SwiftSubstitutionCacheImpl.isDirectInheritor(impl, base))
        return null
      return Key(impl, base, null)
    }
    else if (implKind == SwiftDeclarationKind.protocolDeclaration) {
      return Key(impl, base, null)
    }
    else {
      assert(implKind in listOf(
        SwiftDeclarationKind.structDeclaration,
        SwiftDeclarationKind.classDeclaration,
        SwiftDeclarationKind.enumDeclaration,
        SwiftDeclarationKind.genericParameter
      )) { implKind }
      // A direct inheritor is keyed without a file. Otherwise the answer can depend on the
      // extensions walked from the current file, so context.findFile() becomes part of the key.
      if (SwiftSubstitutionCacheImpl.isDirectInheritor(impl, base)) {
        return Key(impl, base, null)
      }
      else {
        return Key(impl, base, context.findFile())
      }
    }
  }

  /**
   * True when some super type resolves to a protocol that reaches base through getSelf. The
   * processor returns false to stop at that first match, and the negation turns the stopped run
   * into true.
   */
  private fun checkInheritorsFromDirectlyAdoptedProtocol(base: SwiftProtocolSymbol,
                                                         superTypes: List<SwiftClassType>): Boolean {
    return !SwiftTypeUtil.resolveSymbolResults(superTypes,
      Processor<SwiftResolveResult<out SwiftTypeSymbol>> { result ->
        val superType = result.symbol
        if (superType is SwiftProtocolSymbol) {
          // Each check uses a project-wide context and no substitutor, so the conditions of nested
          // conformances are not applied here.
          val context = SwiftContext.of(project)
          val mirror = getSelf(superType, base, null, context)
          if (mirror != null)
            return@Processor false
        }

        true
      })
  }

  /**
   * Holds impl as self, together with the constrained extensions through which it conforms to a
   * protocol.
   */
  private class ConditionalConformance(val self: SwiftTypeSymbol, private val genericOwners: List<SwiftGenericOwnerSymbol>) {
    fun checkCondition(substitutor: SwiftSubstitutor, context: SwiftContext): Boolean {
      // The conformance holds if any one extension's requirements pass under the substitutor; a
      // fresh checker is built for each extension.
      return genericOwners.any { owner ->
        val checker = SwiftConstrainedGenericChecker(substitutor, null, context)
        checker.check(owner.requirements)
      }
    }
  }
}
