package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Caret
import com.intellij.psi.PsiElement
import com.intellij.util.text.nullize
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVirtualDocComment
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import org.jetbrains.annotations.Contract
import com.jetbrains.swift.codeinsight.formatElementIncludingSurroundingWhitespace

private val helpId = "refactoring.extractMembersFromExtensionToType"

internal fun isCaretOnNestedTypeDeclaration(member: SwiftTypeDeclaration, carets: List<Caret>): Boolean {
  return member.parent is SwiftExtensionDeclaration && carets.any { it.isOn(member) }
}

@Contract(pure = false)
internal fun performRefactor(target: List<SwiftMemberDeclaration>, type: SwiftTypeDeclaration) {
  val members = target.withDocComments()

  val containingTypeSymbols = generateSequence(type.swiftSymbol) { it.containingTypeSymbol }.toSet()

  // Doc comments are split into their individual comments so each is copied in front of its
  // member.
  val membersAndComments = members.flatMap { (it as? SwiftVirtualDocComment)?.comments ?: listOf(it) }
  addMembersToEndAndSimplifyQualifiers(type, membersAndComments, containingTypeSymbols)

  // Deletion comes after copying and also removes the original doc comments.
  members.forEach { it.delete() }
}

internal fun List<SwiftMemberDeclaration>.getEnclosingExtensionDeclaration(): SwiftExtensionDeclaration? {
  // Throws on an empty list.
  return first().containingClass as? SwiftExtensionDeclaration
}

internal fun SwiftExtensionDeclaration.getOriginalTypeDeclaration(): SwiftTypeDeclaration? {
  return baseClassReference?.type?.resolveType()?.asSwiftClassType()?.resolveToSymbol()?.locateDefinition(project) as? SwiftTypeDeclaration
}

private fun addMembersToEndAndSimplifyQualifiers(type: SwiftTypeDeclaration,
                                                 members: List<PsiElement>,
                                                 containingTypeSymbols: Set<SwiftTypeSymbol>) {
  // Qualifiers are simplified while the members still sit in the extension, where their references
  // resolve.
  members.forEach { removeRedundantQualifiers(it, containingTypeSymbols) }

  // The placeholder is formatted once before the closing brace; inserting every member before it
  // keeps their order and places them inside the type body.
  val dummyElement = SwiftPsiElementFactory.getInstance(type.project).createFunction("func placeHolder(){}")
  val placeHolderMember = type.addBefore(dummyElement, type.lastChild)
  formatElementIncludingSurroundingWhitespace(placeHolderMember)
  members.forEach { type.addBefore(it, placeHolderMember) }
  placeHolderMember.delete()
}

@Contract(pure = false)
private fun removeRedundantQualifiers(memberToModify: PsiElement, containingTypeSymbols: Set<SwiftTypeSymbol>) {
  // Later-visited references are rewritten first, so replacing an earlier reference's qualifier
  // cannot detach references still waiting in the list.
  getTypesAndTheirMembersUsagesThatMustHaveQualificationChanges(memberToModify).asReversed().forEach {
    removeRedundantQualifiers(it, containingTypeSymbols)
  }
}

private fun removeRedundantQualifiers(element: SwiftReferenceElement<*>, containingTypeSymbols: Set<SwiftTypeSymbol>) {
  val excludeSymbols = containingTypeSymbols.getAdjustedAccordingToStaticnessOf(element)
  val necessaryQualifiers =
    element.getQualifierSequence()
      .map { it.advancedResolve() }
      .filter { it.symbol is SwiftTypeSymbol }
      .map { it as SwiftResolveResult<SwiftTypeSymbol> }
      .toList()
      .reversed()
      .dropWhile { isNotRequiredQualifier(it, excludeSymbols) }

  val qualifierNames = necessaryQualifiers.mapIndexed { idx, resolvedQualifier ->
    val symbol = resolvedQualifier.symbol!!;
    buildString {
      if (idx == 0) {
        // Needs to be escaped
        append(SwiftNameUtil.escapeName(symbol.name))
      } else {
        append(symbol.name)
      }
      append(getSubstitutedGenericClauseAsText(resolvedQualifier, element))
    }
  }

  // With no qualifiers left, the empty string becomes null and the qualifier is removed entirely.
  element.replaceQualifier(qualifierNames.joinToString(".").nullize())
}

private fun Set<SwiftTypeSymbol>.getAdjustedAccordingToStaticnessOf(member: SwiftReferenceElement<*>): Set<SwiftTypeSymbol> {
  // This relies on the set keeping insertion order: its first entry is the target type itself, so
  // a static member keeps its own type as qualifier.
  return if (((member.resolveToSymbol() as? SwiftMemberSymbol)?.isStatic) == true) return drop(1).toSet() else this
}

private fun isNotRequiredQualifier(resolvedQualifier: SwiftResolveResult<SwiftTypeSymbol>,
                                   excludeSymbols: Set<SwiftTypeSymbol>) =
  allGenericParametersAreOpen(resolvedQualifier.substitutor) &&
  resolvedQualifier.symbol in excludeSymbols

private fun allGenericParametersAreOpen(substitutor: SwiftSubstitutor) =
  substitutor.genericParameterSubstitutionMap.all { (key, value) -> key == value.resolveClassTypeSymbol()}

private fun getSubstitutedGenericClauseAsText(result: SwiftResolveResult<SwiftTypeSymbol>,
                                              context:PsiElement): String {
  val symbol = result.symbol ?: return ""
  val params = symbol.effectiveGenericParameters ?: return ""
  if (params.isEmpty()) {return""}

  return params.joinToString(", ", "<", ">") {
    val substitutor = result.substitutor
    substitutor.substitute(it).getReferenceAdjustedText(context)
  }
}

private fun getTypesAndTheirMembersUsagesThatMustHaveQualificationChanges(memberToAnalyse: PsiElement): List<SwiftReferenceElement<*>> {
  val excludeList = mutableListOf<PsiElement>()
  val result = mutableListOf<SwiftReferenceElement<*>>()
  val visitor = object : SwiftRecursiveVisitor() {

    override fun visitPsiElement(element: SwiftPsiElement) {
      if (element is SwiftReferenceElement<*>) {
        val resolvedMember = element.resolveToSymbol() as? SwiftMemberSymbol
        val containingTypeSymbol = resolvedMember.getContainingTypeSymbol()
        if (areInSameFile(containingTypeSymbol, element) &&
            (isPartOfQualifier(element) || isQualifiable(resolvedMember))) {
          // A reference whose parent was already collected is skipped, since rewriting the
          // parent's qualifier covers it.
          if (!excludeList.contains(element.parent)) result.add(element)
          excludeList.add(element)
        }
      }
      super.visitPsiElement(element)
    }

    private fun areInSameFile(first: SwiftTypeSymbol?, second: SwiftReferenceElement<*>): Boolean =
      first?.containingFile != null &&
      (first.containingFile == second.containingFile.originalFile.virtualFile ?: return false)

    private fun isPartOfQualifier(element: SwiftReferenceElement<*>) = element is SwiftReferenceTypeElement

    private fun isQualifiable(member: SwiftMemberSymbol?) = when (member) {
      is SwiftVariableSymbol -> member.isStatic
      is SwiftFunctionSymbol -> member.isStatic
      is SwiftSubscriptSymbol -> member.isStatic
      is SwiftInitializerSymbol -> true
      else -> false
    }
  }
  visitor.visitElement(memberToAnalyse)
  return result
}
