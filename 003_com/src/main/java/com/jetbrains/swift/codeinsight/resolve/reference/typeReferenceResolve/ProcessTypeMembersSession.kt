/*
 * Feeds the members of a type, and of its supertypes and extensions, to a symbol processor. The
 * type symbol is resolved once at construction, with extensions unwrapped to the type they extend.
 * If it resolves, a supertypes walker visits the hierarchy. After that, an associated type is
 * replaced through the containing class's substitution and its resulting class type is searched by
 * a nested session. If it does not resolve, only a self type that points at an extension has that
 * extension's own members searched.
 */
package com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftSubstitutionCache
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.withoutKinds
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.processClassOwnMembers
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

internal class ProcessTypeMembersSession(private val type: SwiftType,
                                         private val processor: SwiftSymbolProcessor,
                                         private val context: SwiftMemberSymbol?,
                                         private val containingClass: SwiftTypeSymbol?,
                                         private val isQualified: Boolean,
                                         private val name: String?,
                                         private val project: Project) {
  /**
   * Null when the type does not resolve to a type symbol.
   */
  private val clazz: SwiftTypeSymbol? = type.resolveClassTypeSymbol()?.let { it.unwrapExtension() }

  fun processClass(): Boolean {
    return if (clazz == null) {
      processMembersOfUnresolvedExtensionMaybe()
    }
    else {
      processClassHierarchy() && processSubstitutedAssociatedTypeMaybe()
    }
  }

  private fun processClassHierarchy(): Boolean {
    val walker = setupWalker()
    return walker.walk(type)
  }

  /**
   * When a recursion guard keyed on this type detects a repeat lookup, it returns null. That is
   * treated as success, so the search goes on without looping.
   */
  private fun processSubstitutedAssociatedTypeMaybe(): Boolean {
    if (clazz is SwiftAssociatedTypeSymbol && containingClass != null) {
      return RecursionManager.doPreventingRecursion<Boolean>(type, false) {
        substituteAndProcessAssociatedType()
      } != false
    }
    return true
  }

  private fun substituteAndProcessAssociatedType(): Boolean {
    if (containingClass == null) return true
    val substitutor = SwiftSubstitutionCache.getInstance(project).get(containingClass)

    // The nested session gets a null containing class, so it never substitutes again. Results that
    // are not class types are ignored.
    return when (val associatedType = substitutor.substitute(type).resolveType()) {
      is SwiftClassType -> ProcessTypeMembersSession(associatedType, processor, context, null, isQualified, name, project).processClass()
      else -> true
    }
  }

  /**
   * The local processor shadows the field. Qualified lookups drop some declaration kinds, and
   * every visited symbol has its own members fed to that processor.
   */
  private fun setupWalker(): SwiftSuperTypesWalker {
    val processor = if (isQualified) qualifiedReferenceProcessor() else processor
    return skipUnnecessaryExtensions(
      SwiftSuperTypesWalker(processor.place) { symbol, state -> processClassOwnMembers(symbol, processor, state) }
        .withContext(context)
    )
      .let {
      if (isProtocolOrGenericParameterOrAssociatedType()) {
        it.withSubstitutionMode(SwiftSuperTypesWalker.SuperTypeSubstitutionMode.RawTypesAllExtensions)
      }
      else {
        it.skipProtocols().withSubstitutionMode(SwiftSuperTypesWalker.SuperTypeSubstitutionMode.SubstitutedAllExtensions)
      }
    }
  }

  /**
   * A null name means every name is wanted, so only empty extensions are skipped. Otherwise only
   * extensions whose raw members contain the name are visited.
   */
  private fun skipUnnecessaryExtensions(walker: SwiftSuperTypesWalker): SwiftSuperTypesWalker {
    return when (name) {
      null -> walker.skipEmptyExtensions()
      else -> walker.addFastExtensionPredicate { ext -> ext.rawMembers.containsKey(name) }
    }
  }

  /**
   * Returns true without processing anything unless the type resolves to a self type whose self is
   * an extension.
   */
  private fun processMembersOfUnresolvedExtensionMaybe(): Boolean {
    val selfType = type.resolveType() as? SwiftSelfType ?: return true
    val self = selfType.self ?: return true
    val symbol = self as? SwiftExtensionSymbol ?: return true
    return processClassOwnMembers(symbol, processor, ResolveState.initial())
  }

  /**
   * All generic kinds are removed, unless associated types may be resolved in this qualified
   * expression. In that case only generic parameters are removed.
   */
  private fun qualifiedReferenceProcessor(): SwiftSymbolProcessor {
    val kindsToRemove = when {
      !SwiftTypeUtil.isResolveAssociatedTypesInQualifiedExpression(type, clazz) -> SwiftDeclarationKind.GENERICS
      else -> SwiftDeclarationKind.genericParameter.asEnumSet()
    }
    return processor.withoutKinds(kindsToRemove)
  }

  /**
   * False when the type symbol did not resolve.
   */
  private fun isProtocolOrGenericParameterOrAssociatedType(): Boolean {
    val kind = clazz?.declarationKind
    return kind == SwiftDeclarationKind.protocolDeclaration ||
           kind == SwiftDeclarationKind.associatedType ||
           kind == SwiftDeclarationKind.genericParameter
  }
}
