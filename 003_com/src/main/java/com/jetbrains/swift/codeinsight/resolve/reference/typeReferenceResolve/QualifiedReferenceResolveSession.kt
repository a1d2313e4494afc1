package com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleResolve
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSubstitutedReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.codeinsight.resolve.reference.processProtocolAssociatedTypesAndTypeAliases
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Reference session for a qualified reference like `Foo.Foo`. Handles both [SwiftTypeReferenceImpl]
 * and [SwiftSubstitutedReference].
 *
 * @param qualifier an optional qualifier reference, such as `Foo` (first section of `Foo.Foo`).
 * @param reference the subject reference, such as `Foo` (second section of `Foo.Foo`).
 * @param resultProcessor a processor of results.
 * @param context a member symbol to resolve the reference in, such as a function for a reference in its signature.
 * @param containingClass a type to resolve the reference in, such as a class for a reference defined in it.
 * @param name the name of the underlying symbols.
 * @param project the target project.
 */
internal class QualifiedReferenceResolveSession(
  private val qualifier: SwiftTypeReference?,
  private val reference: SwiftTypeReferenceImpl,
  resultProcessor: SwiftResultProcessor<in SwiftSymbol>,
  private val context: SwiftMemberSymbol?,
  private val containingClass: SwiftTypeSymbol?,
  name: String?,
  private val project: Project,
) : TypeReferenceResolveSession {

  @Suppress("UNCHECKED_CAST")
  private val resultProcessor = resultProcessor as SwiftResultProcessor<SwiftSymbol>
  @Suppress("UNCHECKED_CAST")
  private val typeProcessor =
    reference.createProcessor(name, false, this.resultProcessor.checkTypes)
      as SwiftAbstractResolverProcessor<SwiftTypeSymbol>

  /**
   * The order matters: the qualifier pass fills the type processor's results, which are then
   * wrapped for associated types before being handed to the result processor.
   */
  override fun resolve(): Boolean {
    processQualifier()
    val results = fillAssociatedTypes(typeProcessor.results, resultProcessor.checkTypes, reference)
    return resultProcessor.process(results)
  }

  private fun processQualifier() {
    // A qualifier resolving to a module restricts lookup to that module's symbols. Any other
    // qualifier, or none, falls through to type member lookup. The Boolean from either branch is
    // not used.
    val qualifierModule = qualifier?.advancedResolve()?.symbol as? SwiftModuleSymbol
    if (qualifierModule != null) {
      SwiftModuleResolve.processModuleSymbolsForQualifier(qualifierModule, typeProcessor)
    } else {
      processQualifierType()
    }
  }

  private fun processQualifierType(): Boolean {
    // Without a qualifier type there is nothing to search, so returning true lets processing
    // continue.
    val qualifierType = getQualifierType() ?: return true
    // Thanks to &&, associated types and type aliases are visited only when member processing did
    // not stop early.
    return processQualifierType(qualifierType) && processAssociatedTypesAndTypeAliasesOfNonProtocolType(qualifierType)
  }

  private fun processQualifierType(qualifierType: SwiftType): Boolean {
    // A Self qualifier is treated as unqualified member access.
    val isQualified = qualifier !is SwiftTypeSelfReference
    val session = ProcessTypeMembersSession(qualifierType, typeProcessor, context, containingClass, isQualified, typeProcessor.name, project)
    return session.processClass()
  }

  private fun processAssociatedTypesAndTypeAliasesOfNonProtocolType(qualifierType: SwiftType): Boolean {
    val qualifierSymbol = SwiftTypeUtil.resolveClassTypeSymbol(qualifierType) ?: return true
    // References in an extension base skip protocol associated types and type aliases.
    if (reference.placeInfo == SwiftTypeReference.Place.inExtensionBaseReference) return true
    // Protocol qualifiers stop here, so this lookup covers only non-protocol types.
    if (qualifierSymbol is SwiftProtocolSymbol) return true
    return processProtocolAssociatedTypesAndTypeAliases(qualifierSymbol, typeProcessor, false)
  }

  private fun getQualifierType(): SwiftType? =
    if (reference is SwiftSubstitutedReference) {
      reference.qualifierSubstitution
    } else {
      qualifier?.let {
          SwiftTypeFactory.getInstance().createClassType(it)
      }
    }
}
