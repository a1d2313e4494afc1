/*
 * Resolves a type reference that has no qualifier and hands the results to a caller-supplied
 * result processor. Candidates are first gathered from the enclosing scopes into typeProcessor,
 * then from global scope into multiTypeProcessor, then from protocol associated types and type
 * aliases into typeProcessor again. The two processors are then merged. Accessible results win
 * over inaccessible ones, and module names are offered as further candidates when the reference
 * can name a module. In library module files that check types, modules are offered before the type
 * results.
 */
package com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftMergingProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleResolve
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inExtensionRequirementClause
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inGenericInheritanceClause
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inGenericRequirementClause
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inTypeInheritanceClause
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.processProtocolAssociatedTypesAndTypeAliases
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.reference.processGlobal

internal class NonQualifiedReferenceResolveSession(private val reference: SwiftTypeReferenceImpl,
                                                   resultProcessor: SwiftResultProcessor<in SwiftSymbol>,
                                                   private val context: SwiftMemberSymbol?,
                                                   private val containingClass: SwiftTypeSymbol?,
                                                   private val name: String?,
                                                   private val project: Project) : TypeReferenceResolveSession {
  /**
   * The contravariant processor is narrowed to SwiftSymbol so the results of the type processors
   * can be passed to it directly.
   */
  @Suppress("UNCHECKED_CAST")
  private val resultProcessor: SwiftResultProcessor<SwiftSymbol> = resultProcessor as SwiftResultProcessor<SwiftSymbol>

  /**
   * Both processors share the same name and type-checking flag. Only the second one accepts
   * several results, and it is used for the global search.
   */
  private val typeProcessor = reference.createProcessor(name, false, this.resultProcessor.checkTypes)
  private val multiTypeProcessor = reference.createProcessor(name, true, this.resultProcessor.checkTypes)

  /**
   * Returns false only when the result processor stops.
   */
  override fun resolve(): Boolean {
    val processor = process()
    val accessibleDelivered = processor.hasAccessibleResults()
    // True exactly when resolveSameNameModuleReferenceInLibraryModule below has already offered
    // the modules, so that they are not offered a second time.
    val modulesOffered = accessibleDelivered && resultProcessor.checkTypes &&
                         SwiftModuleIOCacheUtils.isLibraryModuleFile(reference.containingFile)
    if (accessibleDelivered) {
      if (!resolveSameNameModuleReferenceInLibraryModule()) {
        return false
      }
      if (!resultProcessor.process(fillAssociatedTypes(processor.results, resultProcessor.checkTypes, reference))) {
        return false
      }
    }

    if (!modulesOffered && !processModules()) return false

    // When nothing accessible was found, inaccessible results are still delivered so the reference
    // is not left empty.
    return processor.let {
      accessibleDelivered || !it.hasInaccessibleResults() || resultProcessor.process(processor.results)
    }
  }

  private fun processModules() = !mayResolveToModule() || SwiftModuleResolve.processModules(reference, resultProcessor)

  /**
   * If the context search is stopped, the global and associated-type searches are skipped and only
   * typeProcessor's results are returned.
   */
  private fun process(): SwiftAbstractResolverProcessor<SwiftTypeSymbol> {
    if (!NonQualifiedReferenceContextProcessingSession(
            context, reference.placeInfo, typeProcessor, name, project
        ).processContext()
    ) {
      return typeProcessor
    }

    processGlobal(multiTypeProcessor)
    processProtocolAssociatedTypesAndTypeAliasesMaybe()
    return SwiftMergingProcessor(name, SwiftPlace.of(project), typeProcessor, multiTypeProcessor)
  }

  /**
   * The search is skipped when type checking is on and the global search has already found
   * something accessible.
   */
  private fun processProtocolAssociatedTypesAndTypeAliasesMaybe() {
    if (resultProcessor.checkTypes && multiTypeProcessor.hasAccessibleResults()) return

    // There are not aliases and associated types in global scope
    if (containingClass == null) return

    val placeInfo = reference.placeInfo
    if (placeInfo == inTypeInheritanceClause) return

    // For example, a generic requirement clause inside a protocol keeps self, while the same
    // clause inside a struct skips it.
    val skipSelf =
        placeInfo == inGenericInheritanceClause ||
        placeInfo == inExtensionRequirementClause ||
        (placeInfo == inGenericRequirementClause && containingClass !is SwiftProtocolSymbol)

    processProtocolAssociatedTypesAndTypeAliases(containingClass, typeProcessor, skipSelf)
  }

  private fun resolveSameNameModuleReferenceInLibraryModule(): Boolean {
    if (resultProcessor.checkTypes && SwiftModuleIOCacheUtils.isLibraryModuleFile(reference.containingFile)) {
      return processModules()
    }
    return true
  }

  /**
   * A module can be named only by an unqualified reference. With type checking on, it must also
   * itself be a qualifier, as in the first part of a dotted name.
   */
  private fun mayResolveToModule() = reference.qualifier == null && (!resultProcessor.checkTypes || reference.isQualifier)
}
