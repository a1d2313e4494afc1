/*
 * Looks up the unqualified name in the scopes that surround the reference site and feeds every
 * candidate to one symbol processor. The reference's place picks which scopes are searched. Scopes
 * are visited from the context outward. Each enclosing type has its members walked by
 * ProcessTypeMembersSession, and each generic owner has its generic parameters offered. Every
 * method returns false once the processor asks to stop, and callers pass that on at once, so later
 * scopes are never visited.
 */
package com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.contextSequenceForResolve
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal class NonQualifiedReferenceContextProcessingSession(private val context: SwiftMemberSymbol?,
                                                           private val place: SwiftTypeReference.Place,
                                                           private val processor: SwiftSymbolProcessor,
                                                           private val name: String?,
                                                           private val project: Project) {
  private val factory = SwiftTypeFactory.getInstance()

  /**
   * A false result means the processor stopped the search. In an extension's base reference no
   * context scope is searched at all.
   */
  fun processContext(): Boolean {
    return when (place) {
      SwiftTypeReference.Place.inTypeInheritanceClause,
      SwiftTypeReference.Place.inGenericInheritanceClause,
      SwiftTypeReference.Place.inGenericRequirementClause -> {
        // In inheritance and requirement clauses the context's own generic parameters are visible
        // but its members are not, so the outward walk starts from the enclosing context.
        processGenerics(context) && processContextRecursively(context?.context)
      }
      SwiftTypeReference.Place.inAnotherPlace,
      SwiftTypeReference.Place.inFunctionReturnTypeNested,
      SwiftTypeReference.Place.inFunctionReturnTypeTopLevel,
      SwiftTypeReference.Place.parameterAttribute,
      SwiftTypeReference.Place.attribute -> {
        processContextRecursively(context)
      }
      SwiftTypeReference.Place.inExtensionBaseReference -> true
      SwiftTypeReference.Place.inExtensionRequirementClause -> processExtensionBaseType()
    }
  }

  /**
   * A null context searches nothing. A context that is not an extension is logged as an error and
   * the search still goes on. For an extension, the scopes of the resolved base type are searched
   * instead of the extension itself.
   */
  private fun processExtensionBaseType (): Boolean {
    if (context == null) return true

    if (context !is SwiftExtensionSymbol) {
      OCLog.LOG.error("context must be SwiftExtensionSymbol. Actual type: ${context.javaClass}")
      return true
    }
    return processContextRecursively(context.resolveBaseTypeSymbol())
  }

  /**
   * The containing type is computed once from the starting context and shared by every step of the
   * walk. all() stops at the first scope whose members or generic parameters make the processor
   * stop.
   */
  private fun processContextRecursively(context: SwiftMemberSymbol?): Boolean {
    if (context == null) return true
    val containingClass = SwiftResolveUtil.findContainingTypeByContext(context)
    return context.contextSequenceForResolve().all { symbol ->
      processContextClass(symbol, context, containingClass) && processGenerics(symbol)
    }
  }

  /**
   * True for null and for symbols that own no generics. Otherwise each generic parameter is
   * offered with a fresh ResolveState, stopping on the first false.
   */
  private fun processGenerics(symbol: SwiftSymbol?) = symbol !is SwiftGenericOwnerSymbol || symbol.genericParameters.all { processor.process(it, ResolveState.initial()) }

  /**
   * Only concrete type declarations have their members searched, through an unqualified self type.
   * Generic parameters and type aliases are skipped here, and so is any symbol that is not a type.
   */
  private fun processContextClass(symbol: SwiftSymbol, context: SwiftMemberSymbol,
                                  containingClass: SwiftTypeSymbol?): Boolean {
    if (symbol is SwiftTypeSymbol && symbol !is SwiftGenericSymbol && symbol !is SwiftTypeAliasSymbol) {
      val self = factory.createSelfType(symbol, false)
      return ProcessTypeMembersSession(self, processor, context, containingClass, false, name, project).processClass()
    }
    return true
  }
}
