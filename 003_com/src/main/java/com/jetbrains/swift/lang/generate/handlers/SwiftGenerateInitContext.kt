/*
 * Collects what is needed to generate Swift initializers for a type: its superclass, the
 * superclass's designated initializers, initializers from adopted protocols, the type's own
 * initializers and the properties that need initializing. The init block splits the supertypes
 * into the superclass, if any, and the protocols. It then builds the list of inherited
 * initializers that is later used to choose specifiers. Every initializer search goes through
 * InitializerProcessor, which keeps only valid initializers that are accessible from this type.
 * allDeclarationModifiersIn adds required or override specifiers to the shared access modifiers,
 * but only for class declarations.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getMaxMemberAccessLevel

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.simplifiedAccessModifiers
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFrom
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.min
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.lang.generate.splitSuperClassAndProtocols

class SwiftGenerateInitContext(declaration: SwiftTypeDeclaration, symbol: SwiftTypeSymbol)
  : SwiftAbstractGenerateContext(declaration, symbol) {

  /**
   * Null when the type has no superclass; superClassInitializers is then empty.
   */
  val superClass: SwiftClassSymbol?

  val superClassInitializers: List<SwiftInitializerSymbol>

  /**
   * Computed once in init and shared by every generated initializer, so it must never be mutated
   * in place.
   */
  private val accessModifiers: EnumSet<SwiftDeclarationSpecifiers>

  /**
   * The superclass's designated initializers come first, then the protocol initializers. Generated
   * initializers are matched against this list by signature.
   */
  private val allInitializers: List<SwiftInitializerSymbol>

  /**
   * Computed lazily on first access, from the initializers declared in the type itself and in its
   * non-empty extensions.
   */
  val typeInitializers: List<SwiftInitializerSymbol> by lazy {
    val processor = InitializerProcessor()

    val walker = SwiftSuperTypesWalker(context) { superType, state -> superType.processRawMembers(processor, state) }
        .skipEmptyExtensions()
    // The type's own members are processed before its extensions, so results keeps that order.
    symbol.processRawMembers(processor, ResolveState.initial())
    walker.walkExtensions(symbol, ResolveState.initial())

    processor.results 
  }

  val properties: List<SwiftVariableSymbol> by lazy {
    SwiftInitializers.getInstance(project)
        .collectPropertiesToInitialize(symbol)
        .sortedBy { it.offset } // Make the order of properties stable
  }

  init {
    val (superClasses, protocols) = splitSuperClassAndProtocols(symbol.getSuperTypes(project))
    superClass = superClasses
    superClassInitializers = superClass?.let { collectDesignatedInitializers(it, project) } ?: emptyList()

    val protocolsInitializers = mutableListOf<SwiftInitializerSymbol>()
    for (p in protocols) {
      protocolsInitializers.addAll(collectInitializers(p, project))
    }

    allInitializers = superClassInitializers + protocolsInitializers

    // The maximum member access level is capped at PUBLIC by min before it is turned into
    // modifiers.
    val accessLevel = SwiftAccessLevels(min(SwiftAccessLevel.PUBLIC, getMaxMemberAccessLevel(symbol)), null)
    accessModifiers = accessLevel.simplifiedAccessModifiers(symbol)
  }

  // ///////////////////////
  // Declaration modifiers
  // ///////////////////////

  fun allDeclarationModifiersIn(element: SwiftGenerateInitElement): EnumSet<SwiftDeclarationSpecifiers> {
    return if (declaration is SwiftClassDeclaration) {
      // Class initializers must have declaration specifier: required / override / nothing.
      accessModifiers + declarationSpecifierForClass(element)
    }
    else {
      accessModifiers
    }
  }

  /**
   * Copies the set first so that the receiver, which is usually the shared accessModifiers, stays
   * unchanged.
   */
  private operator fun <T : Enum<T>> EnumSet<T>.plus(other: Sequence<T>): EnumSet<T> {
    return EnumSet.copyOf(this).apply { addAll(other) }
  }

  /**
   * Yields one specifier for each inherited initializer whose signature matches the element.
   * Repeated specifiers collapse when added to the EnumSet, and if nothing matches, only the
   * access modifiers remain.
   */
  private fun declarationSpecifierForClass(element: SwiftGenerateInitElement): Sequence<SwiftDeclarationSpecifiers> {
    return allInitializers.asSequence()
        .filter { i -> element.hasSameSignature(i, getSubstitutor(i)) }
        .map(::determineOverrideOrRequireSpecifierOf)
  }

  /**
   * An inherited initializer already marked required stays required. A protocol initializer also
   * needs required, because a class satisfying a protocol initializer must mark it so. Anything
   * else is an override.
   */
  private fun determineOverrideOrRequireSpecifierOf(initializer: SwiftInitializerSymbol): SwiftDeclarationSpecifiers {
    return when {
      initializer.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED) -> SwiftDeclarationSpecifiers.REQUIRED
      initializer.containingTypeSymbol is SwiftProtocolSymbol -> SwiftDeclarationSpecifiers.REQUIRED
      else -> SwiftDeclarationSpecifiers.OVERRIDE
    }
  }

  /**
   * Maps the generic types of an inherited member into this type's context, so that signatures can
   * be compared correctly.
   */
  fun getSubstitutor(member: SwiftMemberSymbol): SwiftSubstitutor {
    return inheritanceService.getSubstitutorForInheritedMember(symbol, member)
  }

  // ///////////////////////
  // Helper functions
  // ///////////////////////

  private fun collectDesignatedInitializers(typeSymbol: SwiftTypeSymbol, project: Project): List<SwiftInitializerSymbol> {
    val processor = InitializerProcessor()
    SwiftInitializers.getInstance(project).processDesignatedInitializers(typeSymbol, ResolveState.initial(), processor)
    return processor.results
  }

  private fun collectInitializers(typeSymbol: SwiftTypeSymbol, project: Project): List<SwiftInitializerSymbol> {
    val processor = InitializerProcessor()
    SwiftInitializers.getInstance(project).processTypeInitializers(typeSymbol, ResolveState.initial(), processor, true)
    return processor.results
  }

  private inner class InitializerProcessor : SwiftAbstractSymbolProcessor<SwiftInitializerSymbol>(null,
                                                                                                 context,
                                                                                                 SwiftDeclarationKind.initializer.asEnumSet()) {
    val results = mutableListOf<SwiftInitializerSymbol>()

    override fun processImpl(initSymbol: SwiftInitializerSymbol, state: ResolveState): Boolean {
      // Skips initializers found in an invalid resolve state, as well as initializers that are not
      // accessible from the type being edited.
      if (!state.isInvalid() && isAccessibleFrom(initSymbol, symbol, project)) {
        results.add(initSymbol)
      }
      // Returning true keeps processing going, so every matching initializer is collected rather
      // than only the first.
      return true
    }
  }
}
