/*
 * Moves selected protocol conformances of a Swift type out of its inheritance clause and into a
 * new extension, together with the members that implement those protocols' requirements.
 * findTargetElement turns the caret selections inside an inheritance clause into a
 * ConformanceExtractionTarget. invoke re-checks whether extraction is allowed and shows an error
 * hint if not. Otherwise collectExtractionDataOn resolves the selected references to protocols and
 * picks the matching members, and performRefactor edits the PSI tree. performRefactor must build
 * the extension from the members before it deletes them.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.EmptyQuery
import com.intellij.util.Query
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVirtualDocComment
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.TestOnly

class SwiftMoveConformanceIntoExtensionIntention : SwiftMemberExtractingIntention<SwiftMoveConformanceIntoExtensionIntention.ConformanceExtractionTarget>(
    "intention.extract.conformance.to.extension.familyName"
) {
    /**
     * Returns the same reason invoke would report, or null when the caret yields no target or the
     * target can be extracted.
     */
    @TestOnly
    fun getReasonThatItCannotExtract(file: PsiFile, editor: Editor, element: PsiElement): ReasonWhyItCannotExtract? =
        findTargetElement(file, editor, element)?.getReasonWhyItCanNotBeExtractedOrNull()

    override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): ConformanceExtractionTarget? {
        // The result is null when the element is not inside an inheritance clause or the clause
        // has no enclosing type declaration.
        val firstRelevantClause = element.parentOfType<SwiftTypeInheritanceClause>() ?: return null
        val typeDeclaration = firstRelevantClause.parentOfType<SwiftTypeDeclaration>() ?: return null
        // All carets are used, so a multi-caret selection can pick several conformances at once.
        val caretsWithSelections = editor.caretModel.allCarets
        // A single caret that fails isFullyWithin for this clause makes the whole lookup return
        // null.
        val relatedConformances = firstRelevantClause.allTypeElementsThatAreInSelectionsOf(caretsWithSelections) ?: return null
        return ConformanceExtractionTarget(
            declaration = typeDeclaration,
            conformancesToExtract = relatedConformances
        )
    }

    /**
     * @param declaration   - A type declaration to extract a conformance on
     * @param conformancesToExtract - The selected conformances of that type declaration
     */
    data class ConformanceExtractionTarget(
        val declaration: SwiftTypeDeclaration,
        val conformancesToExtract: List<SwiftReferenceTypeElement>
    )

    @Contract(pure = false)
    override fun invoke(project: Project, editor: Editor, target: ConformanceExtractionTarget) {
        /**
         * The checks run again at invoke time, so a target that no longer qualifies is reported
         * rather than changed.
         */
        val reasonWhyItCanNotBeExtracted = target.getReasonWhyItCanNotBeExtractedOrNull()
        if (reasonWhyItCanNotBeExtracted != null) {
            CommonRefactoringUtil.showErrorHint(
                project,
                editor,
                reasonWhyItCanNotBeExtracted.message,
                SwiftBundle.message("intention.extract.conformance.to.extension.familyName"),
                "refactoring.extractConformanceToExtension"
            )
            // When a reason exists, nothing in the PSI tree has been modified yet.
            return
        }
        val data = collectExtractionDataOn(target)
        performRefactor(target.declaration, data, project)
    }

    /**
     * The checks run in order and the first match wins. A class declaration is refused only when
     * exactly one selected conformance resolves to a class symbol. If several conformances are
     * selected and one of them is a class, this check does not fire; collectExtractionDataOn then
     * drops the class reference because it is not a protocol.
     */
    override fun ConformanceExtractionTarget.getReasonWhyItCanNotBeExtractedOrNull(): ReasonWhyItCannotExtract? {
        if (declaration is SwiftProtocolDeclaration) {
            return ReasonWhyItCannotExtract.UnParameterized.TargetTypeIsProtocol
        }

        if (declaration.isInLocalScope) {
            return ReasonWhyItCannotExtract.UnParameterized.TargetTypeIsInLocalScope
        }

        if (declaration.isHiddenInsideTooPrivateNestedScope()) {
            return ReasonWhyItCannotExtract.UnParameterized.TargetTypeIsTooPrivate
        }

        if (declaration is SwiftClassDeclaration && conformancesToExtract.singleOrNull()?.resolveToSymbol() is SwiftClassSymbol) {
            return ReasonWhyItCannotExtract.AttemptingToExtractClassReference(conformancesToExtract.single())
        }

        return null
    }
}

private val helpId: String = "refactoring.extractConformanceToExtension"

@Contract(pure = false)
internal fun performRefactor(targetDeclaration: SwiftTypeDeclaration, extractionData: ExtractionData, project: Project) {
    val (references, membersToExtract) = extractionData

    // This runs first, so the member copies placed in the extension already carry the added
    // qualifiers.
    targetDeclaration.addQualifiersToUsagesOfStaticMembersIn(membersToExtract)

    // The extension is built while the members still exist, because they are deleted three steps
    // later.
    val swiftExtensionDeclaration = createExtensionDeclaration(targetDeclaration, references, membersToExtract, project)
    targetDeclaration.typeInheritanceClause?.removeConformances(references)

    for (it in membersToExtract) it.delete()
    // The new extension goes into the parent of the last element of containingTypeSequence, right
    // after that element.
    val anchor = targetDeclaration.containingTypeSequence.last() as SwiftTypeDeclaration
    anchor.parent.addAfter(swiftExtensionDeclaration, anchor)
}

@Contract(pure = false)
private fun SwiftTypeInheritanceClause.removeConformances(references: List<SwiftReferenceTypeElement>) {
    val typeElementList = this.typeElementList
    // The comparison uses sets, so order and duplicates do not matter. For example, with clause
    // "A, B" and references [B, A] the whole clause is removed, while with clause "A, B, C" and
    // references [A] only A is deleted.
    if (typeElementList.toSet() == references.toSet()) {
        // Every conformance goes away: drop the whole clause but keep its non-type children
        children.filter { it !is SwiftTypeElement }.forEach {
            // Each child that is not a type element is re-inserted before the clause, so it
            // survives when the clause is deleted.
            parent.addBefore(it, this)
        }
        this.delete()
    }
    else {
        references.forEach { it.delete() }
    }
}

private fun createExtensionDeclaration(
  typeDeclaration: SwiftTypeDeclaration,
  references: List<SwiftReferenceTypeElement>,
  members: List<PsiElement>,
  project: Project)
: SwiftTypeDeclaration {
  val factory = SwiftPsiElementFactory.getInstance(project)

  // The name is empty when the symbol or its qualified name is missing. A requirement clause is
  // passed only when the target is itself an extension. Virtual doc comments are flattened into
  // their individual comments.
  return factory.createExtensionDeclaration(
    typeDeclaration.swiftSymbol?.getQualifiedNameWithoutModule(project)?.toString() ?: "",
    (typeDeclaration as? SwiftExtensionDeclaration)?.requirementClause,
    references,
    members.flatMap { (it as? SwiftVirtualDocComment)?.comments ?: listOf(it) },
    typeDeclaration.containingFile
  )
}

internal fun collectExtractionDataOn(target: SwiftMoveConformanceIntoExtensionIntention.ConformanceExtractionTarget)
: ExtractionData
{
  // References that do not resolve to a protocol symbol, such as a superclass in a
  // multi-selection, are neither removed from the clause nor used to choose members.
  val extractableConformanceReferences = target.conformancesToExtract
    .filter { (it.resolveToSymbol() as? SwiftProtocolSymbol) != null }
  val protocolsToExtract = extractableConformanceReferences
    .map { it.resolveToSymbol() as SwiftProtocolSymbol }

  return ExtractionData(
    conformanceReferences = extractableConformanceReferences,
    eligibleMembers = target.allExtractableMembersRequiredBy(protocolsToExtract).withDocComments()
  )
}

private fun SwiftMoveConformanceIntoExtensionIntention.ConformanceExtractionTarget.allExtractableMembersRequiredBy(
  protocols: List<SwiftProtocolSymbol>)
: List<SwiftMemberDeclaration> {
  return this.declaration.findAllExtractableMembersThatAreRequiredBy(protocols)
}

private fun SwiftTypeDeclaration.findAllExtractableMembersThatAreRequiredBy(
  extractingProtocols: List<SwiftProtocolSymbol>)
: List<SwiftMemberDeclaration> {
  val receiver = this
  // Nested types and type aliases use their own symbol. Callables marked override are skipped.
  // Variables qualify only when they are computed, not marked override and return a symbol from
  // getSymbolIfSingleVarOrNull, so stored properties always stay in the type.
  return declarations.filter { member ->
      val symbol = when(member) {
        is SwiftTypeDeclaration -> member.swiftSymbol
        is SwiftTypeAliasDeclaration -> member.swiftSymbol
        is SwiftCallableDeclaration<*> ->
          if (member.attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.OVERRIDE)) null
          else member.swiftSymbol as SwiftCallableSymbol?
        is SwiftVariableDeclaration ->
          if (member.isComputed && !member.attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.OVERRIDE)) member.getSymbolIfSingleVarOrNull()
          else null
        else -> null
      }
      // A member is kept only when it has a symbol and some super member is declared in one of the
      // extracting protocols or in an inheritor of one. It must also either remain overridable
      // after extraction or have no overrides in the project.
      symbol != null &&
        allSuperMembers(symbol, receiver.project).anyMatch { superMember ->
          extractingProtocols.containsSuperTypeOf(superMember.containingTypeSymbol!!, SwiftContext.of(receiver))
        } &&
        (if (symbol.canStillBeOverridenAfterExtraction(receiver.project)) true
         else !symbol.hasAnyOverridesIn(receiver.project))
    }
}

/**
 * True if the type is one of the protocols, or inherits from one, according to
 * checkInheritorOrSelf in the given context.
 */
private fun List<SwiftProtocolSymbol>.containsSuperTypeOf(type: SwiftTypeSymbol, context: SwiftContext): Boolean =
  this.any { SwiftTypeUtil.checkInheritorOrSelf(type, it, context) }

/**
 * The search is chosen by symbol kind. Any other kind yields an empty query, so anyMatch is false
 * and the member stays in the type.
 */
private fun allSuperMembers(symbol: SwiftMemberSymbol, project: Project): Query<out SwiftMemberSymbol> {
  return when (symbol) {
    is SwiftCallableSymbol -> SwiftHierarchySearch.getAllSuperMethods(symbol, project)
    is SwiftVariableSymbol -> SwiftHierarchySearch.getAllSuperProperties(symbol, project)
    is SwiftTypeSymbol -> SwiftHierarchySearch.getSuperAssociatedTypesAndDirectAncestors(symbol, project)
    else -> EmptyQuery.getEmptyQuery()
  }
}

/**
 * Both bounds are inclusive. A selection 10..15 overlaps an element spanning 15..20, and a caret
 * with no selection (start equals end) matches the element that contains its offset.
 */
private fun Caret.isOn(element: PsiElement) = element.endOffset >= selectionStart && element.startOffset <= selectionEnd

internal fun SwiftTypeInheritanceClause.allTypeElementsThatAreInSelectionsOf(carets: List<Caret>): List<SwiftReferenceTypeElement>? {
  // Only reference type elements are candidates; other type element kinds in the clause are never
  // selected.
  val validReferences = this.typeElementList.filterIsInstance<SwiftReferenceTypeElement>()
  val result = mutableListOf<SwiftReferenceTypeElement>()
  for (caret in carets) {
    // Bounds are inclusive, so an element touching a selection edge counts; an element hit by
    // several carets is added only once.
    if (!caret.isFullyWithin(this)) return null
    // Bounds are inclusive, so an element touching a selection edge counts; an element hit by
    // several carets is added only once.
    result.addAll(validReferences.filter { caret.isOn(it) && it !in result })
  }
  return result
}
