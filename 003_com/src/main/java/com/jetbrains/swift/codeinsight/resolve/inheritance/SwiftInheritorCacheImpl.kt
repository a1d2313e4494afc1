/*
 * Answers whether one Swift type symbol inherits from or conforms to another, returning the symbol
 * found in that role, and memoizes the answers in a symbol-dependent cache. getSelf first handles
 * aliases and extensions and rejects kind pairs that cannot inherit. buildKey then picks a cache
 * key, and doCacheLookup computes a missing entry through inferSelf under a recursion guard.
 * inferSelf tries the superclass chain, then directly adopted protocols, then extensions. A cached
 * value is a symbol, a ConditionalConformance that is checked against the substitutor on each
 * call, or the NO_INHERITANCE marker; finding inheritance also records the reverse pair of the
 * same kind as not inheriting.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftConstrainedGenericChecker
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSymbolDependentCache
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftClassSymbolUtil
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftAnyExtensionSymbol
import com.jetbrains.swift.codeinsight.resolve.isInvalid

class SwiftInheritorCacheImpl(project: Project) : SwiftInheritorCache {
  private val project
    get() = cache.project

  /**
   * Some types can be both implementation and base type, so the cache can also store *plain*
   * inheritance and no inheritance facts.
   */
  private val cache = SwiftSymbolDependentCache<SwiftTypeInheritanceCacheKey, Any>(project)

  /** With `substitutor == null` conditional conformances are treated as satisfied */
  override fun getSelf(impl: SwiftTypeSymbol,
                       base: SwiftTypeSymbol,
                       substitutor: SwiftSubstitutor?,
                       context: SwiftContext): SwiftTypeSymbol? {
    // Identity is answered before any cache work, so a type always counts as its own base.
    if (base == impl) return base

    val baseKind = base.declarationKind
    val implKind = impl.declarationKind

    when (implKind) {
      // A type alias as impl is never resolved here; the answer is always null.
      SwiftDeclarationKind.typeAlias -> return null
      else -> {
      }
    }

    // not handle inheritance from enum and struct, and extensions of inheritor classes
    when (baseKind) {
      SwiftDeclarationKind.actorDeclaration,
      SwiftDeclarationKind.structDeclaration,
      SwiftDeclarationKind.enumDeclaration,
      SwiftDeclarationKind.genericParameter,
      SwiftDeclarationKind.associatedType
      -> return null
      SwiftDeclarationKind.typeAlias -> {
        // The alias is resolved once; if it resolves to another alias the search gives up instead
        // of following the chain.
        val realBase = SwiftTypeUtil.resolveClassTypeSymbol((base as SwiftTypeAliasSymbol).targetType)
        if (realBase == null || realBase is SwiftTypeAliasSymbol) {
          return null
        }

        return getSelf(impl, realBase, substitutor, context)
      }
      SwiftDeclarationKind.extensionDeclaration -> {
        // An any-extension base matches every impl that is not itself an any-extension, and the
        // impl is returned unchanged.
        if (base is SwiftAnyExtensionSymbol && impl !is SwiftAnyExtensionSymbol) return impl

        val realBase = (base as SwiftExtensionSymbol).resolveBaseTypeSymbol() ?: return null
        // An extension of impl stands for impl itself, and a type is its own base.
        if (realBase === impl) return impl

        if (impl is SwiftExtensionSymbol) {
          val realImpl = impl.resolveBaseTypeSymbol() ?: return null

          // Two extensions are compared by their extended types, only when these differ and share
          // a kind; for example, an extension of class B against an extension of class A recurses
          // into getSelf(B, A).
          return if (realImpl !== realBase && realBase.declarationKind === realImpl.declarationKind) getSelf(realImpl, realBase, substitutor, context) else null
        }


        // An extension of a protocol accepts any impl kind; otherwise the kinds must match, so a
        // struct against an extension of a class gives null.
        if (realBase.declarationKind !== implKind &&
            realBase.declarationKind !== SwiftDeclarationKind.protocolDeclaration) return null
        return getSelf(impl, realBase, substitutor, context)
      }
      SwiftDeclarationKind.protocolDeclaration -> {
        if (impl is SwiftExtensionSymbol) {
          val implBase = impl.resolveBaseTypeSymbol()

          if (implBase is SwiftProtocolSymbol) {
            // For an extension of protocol Q, the question becomes whether Q reaches base.
            return getSelf(implBase, base, substitutor, context)
          }

          if (implBase === base) return base
        }

        assert(
          implKind in listOf(
            SwiftDeclarationKind.protocolDeclaration,
            SwiftDeclarationKind.classDeclaration,
            SwiftDeclarationKind.enumDeclaration,
            SwiftDeclarationKind.structDeclaration,
            SwiftDeclarationKind.actorDeclaration,
            SwiftDeclarationKind.extensionDeclaration,
            SwiftDeclarationKind.genericParameter,
            SwiftDeclarationKind.associatedType)) { implKind }
      }
      SwiftDeclarationKind.classDeclaration -> when (implKind) {
        SwiftDeclarationKind.actorDeclaration -> {
          // An actor can inherit a class only when that class has the NSObject qualified name;
          // that case then goes on to the cache lookup.
          if (!base.hasQualifiedName(SwiftCommonClassNames.nsObject, project)) {
            return null
          }
        }
        SwiftDeclarationKind.classDeclaration, SwiftDeclarationKind.genericParameter -> {
          // checked further
        }
        else -> {
          assert(implKind in listOf(
            SwiftDeclarationKind.structDeclaration,
            SwiftDeclarationKind.enumDeclaration,
            SwiftDeclarationKind.extensionDeclaration,
            SwiftDeclarationKind.protocolDeclaration,
            SwiftDeclarationKind.associatedType))
          // Structs, enums, extensions, protocols and associated types never inherit from a class.
          return null
        }
      }
      else -> {
        OCLog.LOG.error("unexpected baseKind ${baseKind}")
        return null
      }
    }

    // A null key means the pair cannot inherit, as with an extension that neither stands for its
    // type nor adopts base directly.
    val key = buildKey(impl, base, context) ?: return null

    val self = doCacheLookup(key)
    // The conditional check runs on every call and is not cached. A NO_INHERITANCE marker, or null
    // from a blocked recursion, gives null.
    return when (self) {
      is SwiftTypeSymbol -> self
      is ConditionalConformance -> if (substitutor == null || self.checkCondition(substitutor, context)) self.self else null
      else -> null
    }
  }

  private fun doCacheLookup(key: SwiftTypeInheritanceCacheKey): Any? {
    // Fast path: a read without entering the recursion guard.
    var self = cache.get(key)
    if (self == null) {
      // If the same key re-enters while it is being inferred, as in cyclic hierarchies, the guard
      // yields null instead of recursing, and getSelf then returns null.
      self = RecursionManager.doPreventingRecursion(key, false) {
        cache.getOrPut(key) {
          val possibleSelf = inferSelf(key)
          if (possibleSelf !== NO_INHERITANCE) {
            // The reverse pair is recorded in the same computation, so the opposite question never
            // needs its own walk.
            storeNoInheritanceForInverse(key)
          }
          possibleSelf
        }
      }
    }
    return self
  }

  /**
   * Once inheritance is found for a key, the reverse key (of the same declaration kind)
   * is cached as having no inheritance.
   */
  private fun storeNoInheritanceForInverse(key: SwiftTypeInheritanceCacheKey) {
    val base = key.base
    val impl = key.impl

    // putIfAbsent keeps any answer already stored for the reverse key; for example, class B
    // inheriting class A stores (A, B) as NO_INHERITANCE.
    if (base?.declarationKind === impl.declarationKind) {
      // Not stored if key goes from class to protocol.
      cache.putIfAbsent(SwiftTypeInheritanceCacheKey(base, impl, key.file), NO_INHERITANCE)
    }
  }

  private fun inferSelf(target: SwiftTypeInheritanceCacheKey): Any {
    val impl = target.impl
    // Keys from buildKey always carry a non-null base.
    val base = target.base!!

    // File-independent keys have no file, so the impl's own file supplies the context.
    val file = target.file ?: impl.getContainingPsiFile(project)
    val context = SwiftContext.of(file, project)

    if (impl.declarationKind === SwiftDeclarationKind.classDeclaration || impl.declarationKind === SwiftDeclarationKind.actorDeclaration || impl.declarationKind === SwiftDeclarationKind.genericParameter) {
      val implBaseClass = SwiftClassSymbolUtil.getSuperClass(impl)

      if (implBaseClass != null) {
        // The superclass lookup goes through the cache too, so each link of a class chain is
        // memoized, and its result is returned as is.
        if (implBaseClass === base) return impl

        getSelf(implBaseClass, base, context)?.let { return it }
      }
    }

    // Past the superclass chain, only protocols can still be reached.
    if (base !is SwiftProtocolSymbol) {
      return NO_INHERITANCE
    }

    val protocol = base

    // This checks protocols listed on impl's own declaration, including protocols that themselves
    // inherit base.
    if (checkInheritorsFromDirectlyAdoptedProtocol(protocol, impl.getSuperTypes(project))) {
      return impl
    }

    // A protocol impl is not searched through extensions.
    if (impl.declarationKind === SwiftDeclarationKind.protocolDeclaration) {
      return NO_INHERITANCE
    }

    // What remains is conformance declared in extensions.
    return checkProtocolsAdoptedByExtensions(impl, protocol, context)
  }

  /**
   * foo.swift:
   * ```swift
   * protocol P1 {}
   * protocol P2: P1 {}
   *
   * struct A {}
   *
   * extension A: P1 {} // #1
   * extension A: P2 {}
   * ```
   *
   * impl: A
   * base: P1
   *
   * The method looks for direct inheritance of P1 and P2 and conditional inheritance of P1.
   */
  private fun checkProtocolsAdoptedByExtensions(impl: SwiftTypeSymbol,
                                                base: SwiftProtocolSymbol,
                                                context: SwiftContext): Any {
    // Collects extensions whose conformance depends on generic requirements.
    val conditionalInheritances = ArrayList<SwiftExtensionSymbol>()
    var nonConditionalInheritance: Any? = null


    val walker = SwiftSuperTypesWalker.withRawTypes(context) { symbol, state ->
      if (state.isInvalid()) {
        // Invalid states are skipped, and the walk continues while nothing unconditional has been
        // found.
        return@withRawTypes nonConditionalInheritance == null // means inheritance not found
      }

      if (checkInheritorsFromDirectlyAdoptedProtocol(base, symbol.getSuperTypes(project))) {
        // The cast relies on onlyExtensions(), which limits the visited symbols to extensions.
        symbol as SwiftExtensionSymbol
        if (symbol.requirements.isEmpty()) {
          nonConditionalInheritance = symbol // fast-way: inheritance exists independently on generics
          return@withRawTypes false // stop walk as it never can be less restrict
        }

        // A conditional match does not stop the walk, because an unconditional one may still
        // follow.
        conditionalInheritances.add(symbol)
      }

      nonConditionalInheritance == null // means inheritance not found
    }.onlyExtensions().skipExtensionsWithoutSuperType()

    walker.walkExtensions(impl, ResolveState.initial())

    return when {
      nonConditionalInheritance != null -> impl
      // For example, extension A: P1 where T: Equatable yields a ConditionalConformance holding
      // that extension, checked later against a substitutor.
      conditionalInheritances.isNotEmpty() -> ConditionalConformance(impl, conditionalInheritances)
      else -> NO_INHERITANCE
    }
  }

  private fun buildKey(impl: SwiftTypeSymbol,
                       base: SwiftTypeSymbol,
                       context: SwiftContext): SwiftTypeInheritanceCacheKey? {
    val baseKind = base.declarationKind

    if (baseKind === SwiftDeclarationKind.classDeclaration) {
      // Class inheritance does not depend on the file, so the file stays null.
      return SwiftTypeInheritanceCacheKey(impl, base, /*file*/null)
    }

    assert(baseKind === SwiftDeclarationKind.protocolDeclaration) { baseKind }
    return buildKeyForProtocol(impl, base, context)
  }

  private fun buildKeyForProtocol(impl: SwiftTypeSymbol,
                                  base: SwiftTypeSymbol,
                                  context: SwiftContext): SwiftTypeInheritanceCacheKey? {
    val implKind = impl.declarationKind
    if (implKind === SwiftDeclarationKind.extensionDeclaration) {

      // A visible extension is keyed by its extended type, so it shares that type's cache entry.
      if (SwiftSubstitutionCacheImpl.isExtensionVisibleFromItsClass(impl as SwiftExtensionSymbol, context.getProject())) {
        val implBase = impl.resolveBaseTypeSymbol()
        if (implBase != null) {
          return SwiftTypeInheritanceCacheKey(implBase, base, /*file*/null)
        }
      }

      // Otherwise only an extension that directly adopts base gets a key; any other extension
      // gives null.
      if (!SwiftSubstitutionCacheImpl.isDirectInheritor(impl, base, project)) return null
      return SwiftTypeInheritanceCacheKey(impl, base, /*file*/null)
    }

    if (implKind === SwiftDeclarationKind.protocolDeclaration) {
      // Class <== protocol inheritance can be differ. The cache should be stored with only unique (implementation type) key.
      return SwiftTypeInheritanceCacheKey(impl, base, /*file*/null)
    }

    assert(
      implKind in listOf(
        SwiftDeclarationKind.structDeclaration,
        SwiftDeclarationKind.actorDeclaration,
        SwiftDeclarationKind.classDeclaration,
        SwiftDeclarationKind.enumDeclaration,
        SwiftDeclarationKind.genericParameter,
        SwiftDeclarationKind.associatedType)) { implKind }

    // Adoption written on the declaration itself holds in every file.
    val directInheritance = SwiftSubstitutionCacheImpl.isDirectInheritor(impl, base, project)
    if (directInheritance) {
      return SwiftTypeInheritanceCacheKey(impl, base, /*file*/null)
    }

    // Otherwise conformance may come from extensions visible only in the context's file, so the
    // file becomes part of the key.
    val file = context.findFile()
    return SwiftTypeInheritanceCacheKey(impl, base, file)
  }

  private fun checkInheritorsFromDirectlyAdoptedProtocol(base: SwiftProtocolSymbol,
                                                         superTypes: List<SwiftClassType>): Boolean {
    // The lambda returns false once a supertype resolves to a protocol that reaches base. Callers
    // treat the negated result as adoption of base.
    val selfNotFound = !SwiftTypeUtil.resolveSymbolResults(superTypes) { (symbol) ->
      when (symbol) {
        is SwiftProtocolSymbol -> {
          // With a null substitutor, conditional conformances between protocols count as
          // satisfied, under a project-wide context.
          getSelf(symbol, base, null, SwiftContext.of(project)) == null
        }
        else -> true
      }
    }

    return selfNotFound
  }

  private class ConditionalConformance(val self: SwiftTypeSymbol,
                                       private val genericOwners: List<SwiftGenericOwnerSymbol>) {
    /**
     * True when the requirements of at least one collected extension hold under the substitutor;
     * each extension gets a fresh checker.
     */
    fun checkCondition(substitutor: SwiftSubstitutor,
                       context: SwiftContext): Boolean {
      return genericOwners.any {
        val checker = SwiftConstrainedGenericChecker(substitutor, null, context)
        checker.check(it.requirements)
      }
    }
  }

  override fun getSelf(impl: SwiftTypeSymbol,
                       base: SwiftTypeSymbol,
                       context: SwiftContext): SwiftTypeSymbol? {
    // This overload passes no substitutor, so conditional conformances are treated as satisfied.
    return getSelf(impl, base, null, context)
  }

  companion object {
    /**
     * A sentinel compared by identity, which tells a computed negative answer apart from a missing
     * entry.
     */
    private val NO_INHERITANCE = Any()
  }
}
