/*
 * Moves members out of a Swift extension and into the type declaration that the extension extends.
 * findTargetElement collects the members under the carets. getReasonWhyItCanNotBeExtractedOrNull
 * rejects a move when that type cannot be resolved or is outside analysis scope. performRefactor
 * rewrites qualifiers in the members, copies them to the end of the type and deletes the
 * originals. The qualifier pass finds references to types and static members declared in the same
 * file, then strips any leading qualifiers that name the target type or one of its enclosing
 * types, as long as their generic parameters are not bound.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.asSafely
import com.intellij.util.text.nullize
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.formatElementIncludingSurroundingWhitespace
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftStructDeclaration
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVirtualDocComment
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.function.Supplier
import org.jetbrains.annotations.Contract

class SwiftMoveFromExtensionToTypeDeclarationIntention :
  SwiftMemberExtractingIntention<List<SwiftMemberDeclaration>>(
    "intention.extract.from.extension.to.type.declaration.familyName"
  ) {

  /**
   * Returns null rather than an empty list when no extractable member is selected, so the
   * intention is offered only when there is something to move.
   */
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): List<SwiftMemberDeclaration>? {
    // The search is strict, so a type declaration passed in as the element itself is skipped and
    // its enclosing type is found instead.
    val targetExtension = PsiTreeUtil.getParentOfType(element, SwiftTypeDeclaration::class.java, true)
      ?.let { type ->
        val allCarets = editor.caretModel.allCarets
        // When a caret sits on a type nested directly in an extension, the extension becomes the
        // container, so the nested type is moved as a member instead of being searched for
        // members.
        if (isCaretOnNestedTypeDeclaration(type, allCarets)) type.parent else type
      }
      ?.asSafely<SwiftExtensionDeclaration>()

    return targetExtension?.allExtractableMembersThatAreInSelectionsOf(editor.caretModel.allCarets)?.ifEmpty { null }
  }

  override fun invoke(project: Project, editor: Editor, target: List<SwiftMemberDeclaration>) {
    // The move is refused with an error hint before any PSI change when no reason check passes.
    target.getReasonWhyItCanNotBeExtractedOrNull()?.let { reason ->
      return CommonRefactoringUtil.showErrorHint(
        project, editor, reason.message,
        SwiftBundle.message("intention.extract.from.extension.to.type.declaration.error.message.title"),
        "refactoring.extractMembersFromExtensionToType",
      )
    }

    // Both non-null assertions rely on the check above, which returns a reason whenever the
    // extension or its original type cannot be found.
    val extension = target.getEnclosingExtensionDeclaration()!!
    val type = extension.getOriginalTypeDeclaration()!!
    performRefactor(target, type)

    // Once every declaration has been moved out, the empty extension is removed as well.
    if (extension.declarations.isEmpty()) {
      extension.delete()
    }
  }

  override fun getText(targetElement: List<SwiftMemberDeclaration>): Supplier<@IntentionName String> =
    when (val element = targetElement.singleOrNull()) {
      is SwiftStructDeclaration -> SwiftBundle.messagePointer("intention.extract.struct.0.to.type.declaration", element.name)
      is SwiftClassDeclaration -> SwiftBundle.messagePointer("intention.extract.class.0.to.type.declaration", element.name)
      is SwiftEnumDeclaration -> SwiftBundle.messagePointer("intention.extract.enum.0.to.type.declaration", element.name)
      is SwiftVariableDeclaration -> {
        // For a declaration of several variables, such as `var a, b: Int`, only the first name
        // appears in the text.
        SwiftBundle.messagePointer("intention.extract.property.0.to.type.declaration", element.variables.first().name)
      }
      is SwiftFunctionDeclaration -> SwiftBundle.messagePointer("intention.extract.function.0.to.type.declaration", element.name)
      is SwiftSubscriptDeclaration -> SwiftBundle.messagePointer("intention.extract.subscript.to.type.declaration")
      is SwiftInitializerDeclaration -> SwiftBundle.messagePointer("intention.extract.initializer.to.type.declaration")
      is SwiftTypeAliasDeclaration -> SwiftBundle.messagePointer("intention.extract.typealias.0.to.type.declaration", element.name)
      else -> SwiftBundle.messagePointer("intention.extract.multiple.members.to.type.declaration")
    }

  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    val membersToExtract = findTargetElementAtCaret(file, editor) ?: return IntentionPreviewInfo.EMPTY
    val extension = membersToExtract.getEnclosingExtensionDeclaration() ?: return IntentionPreviewInfo.EMPTY
    val type = extension.getOriginalTypeDeclaration()

    membersToExtract.getReasonWhyItCanNotBeExtractedOrNull()?.let { reason ->
      return IntentionPreviewInfo.Html(HtmlChunk.text(reason.message))
    }

    // A member that is not a named element makes the whole preview empty instead of a partial one.
    val mappedMembers = membersToExtract.map { it.asNamedElementOrNull() ?: return IntentionPreviewInfo.EMPTY }
    return IntentionPreviewInfo.moveMultiplePsi(mappedMembers, type!!)
  }

  override fun List<SwiftMemberDeclaration>.getReasonWhyItCanNotBeExtractedOrNull(): ReasonWhyItCannotExtract? {
    val type = getEnclosingExtensionDeclaration()?.getOriginalTypeDeclaration()
      ?: return ReasonWhyItCannotExtract.UnParameterized.OriginalTypeCouldNotBeFound

    if (!type.containingFile.isSwiftCodeAnalysisAllowed()) {
      return ReasonWhyItCannotExtract.UnParameterized.OriginalTypeOutsideOfAnalysisScope
    }
    return null
  }
}

private val helpId = "refactoring.extractMembersFromExtensionToType"

/**
 * True only for a type declared directly inside an extension with at least one caret on it, which
 * findTargetElement uses to move the extension up as the container.
 */
internal fun isCaretOnNestedTypeDeclaration(member: SwiftTypeDeclaration, carets: List<Caret>): Boolean {
  return member.parent is SwiftExtensionDeclaration && carets.any { it.isOn(member) }
}

@Contract(pure = false)
internal fun performRefactor(target: List<SwiftMemberDeclaration>, type: SwiftTypeDeclaration) {
  // Carries each member's doc comments along; these are expanded into their separate comment
  // elements below so they are copied in order ahead of their member.
  val members = target.withDocComments()

  // Walks outward from the target type through its containing types, so a target `Outer.Inner`
  // gives the ordered set {Inner, Outer}, with the target itself first.
  val containingTypeSymbols = generateSequence(type.swiftSymbol) { it.containingTypeSymbol }.toSet()

  val membersAndComments = members.flatMap { (it as? SwiftVirtualDocComment)?.comments ?: listOf(it) }
  addMembersToEndAndSimplifyQualifiers(type, membersAndComments, containingTypeSymbols)

  // The originals are deleted only after the copies have been added, so an extension left empty
  // can be removed afterwards by invoke.
  members.forEach { it.delete() }
}

internal fun List<SwiftMemberDeclaration>.getEnclosingExtensionDeclaration(): SwiftExtensionDeclaration? {
  // Calls first(), so the list must not be empty; findTargetElement never returns an empty list.
  return first().containingClass as? SwiftExtensionDeclaration
}

internal fun SwiftExtensionDeclaration.getOriginalTypeDeclaration(): SwiftTypeDeclaration? {
  // Resolves the extended type reference to its class type and symbol and then to the declaring
  // PSI, and returns null at any step that fails to resolve.
  return baseClassReference?.type?.resolveType()?.asSwiftClassType()?.resolveToSymbol()?.locateDefinition(project) as? SwiftTypeDeclaration
}

private fun addMembersToEndAndSimplifyQualifiers(type: SwiftTypeDeclaration,
                                                 members: List<PsiElement>,
                                                 containingTypeSymbols: Set<SwiftTypeSymbol>) {
  // Qualifiers are simplified on the source elements, before they are copied into the type.
  members.forEach { removeRedundantQualifiers(it, containingTypeSymbols) }

  // A formatted placeholder function is placed just before the type's last child to act as an
  // anchor, so each member added before it lands in order after the existing members; the
  // placeholder is deleted once they are in.
  val dummyElement = SwiftPsiElementFactory.getInstance(type.project).createFunction("func placeHolder(){}")
  val placeHolderMember = type.addBefore(dummyElement, type.lastChild)
  formatElementIncludingSurroundingWhitespace(placeHolderMember)
  members.forEach { type.addBefore(it, placeHolderMember) }
  placeHolderMember.delete()
}

@Contract(pure = false)
private fun removeRedundantQualifiers(memberToModify: PsiElement, containingTypeSymbols: Set<SwiftTypeSymbol>) {
  // The references are handled in reverse visit order, so nested references are rewritten before
  // the references that contain them are replaced.
  getTypesAndTheirMembersUsagesThatMustHaveQualificationChanges(memberToModify).asReversed().forEach {
    removeRedundantQualifiers(it, containingTypeSymbols)
  }
}

private fun removeRedundantQualifiers(element: SwiftReferenceElement<*>, containingTypeSymbols: Set<SwiftTypeSymbol>) {
  // The leading qualifiers are reversed, then dropped while redundant; dropping stops at the first
  // qualifier that must stay, and every qualifier after it is kept as well.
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

  // When no qualifier is needed, the joined string is empty and nullize turns it into null, which
  // is what replaceQualifier receives.
  element.replaceQualifier(qualifierNames.joinToString(".").nullize())
}

private fun Set<SwiftTypeSymbol>.getAdjustedAccordingToStaticnessOf(member: SwiftReferenceElement<*>): Set<SwiftTypeSymbol> {
  // For a static member the first symbol, which is the target type itself, stops counting as
  // redundant, so a qualifier naming that type stays in front of the static member.
  return if (((member.resolveToSymbol() as? SwiftMemberSymbol)?.isStatic) == true) return drop(1).toSet() else this
}

/**
 * A qualifier is redundant only if it names the target type or an enclosing type and its generic
 * arguments are unbound; `Box<Int>` keeps its qualifier while `Box<T>`, with T mapped to itself,
 * can lose it.
 */
private fun isNotRequiredQualifier(resolvedQualifier: SwiftResolveResult<SwiftTypeSymbol>,
                                   excludeSymbols: Set<SwiftTypeSymbol>) =
  allGenericParametersAreOpen(resolvedQualifier.substitutor) &&
  resolvedQualifier.symbol in excludeSymbols

private fun allGenericParametersAreOpen(substitutor: SwiftSubstitutor) =
  substitutor.genericParameterSubstitutionMap.all { (key, value) -> key == value.resolveClassTypeSymbol()}

/**
 * Gives "" for a non-generic or unresolved symbol, and otherwise text such as "<Int, T>", built
 * from each parameter's substitution and written to suit the reference's context.
 */
private fun getSubstitutedGenericClauseAsText(result: SwiftResolveResult<SwiftTypeSymbol>,
                                              context:PsiElement): String {
  val symbol = result.symbol ?: return ""
  val params = symbol.effectiveGenericParameters ?: return ""
  if (params.isEmpty()) {return ""}

  return params.joinToString(", ", "<", ">") {
    val substitutor = result.substitutor
    substitutor.substitute(it).getReferenceAdjustedText(context)
  }
}

/**
 * Collects references whose member is declared in the same file as the reference, provided they
 * are type references, static variables, functions or subscripts, or initializers; instance
 * members are never collected.
 */
private fun getTypesAndTheirMembersUsagesThatMustHaveQualificationChanges(memberToAnalyse: PsiElement): List<SwiftReferenceElement<*>> {
  val excludeList = mutableListOf<PsiElement>()
  val result = mutableListOf<SwiftReferenceElement<*>>()
  val visitor = object : SwiftRecursiveVisitor() {

    override fun visitPsiElement(element: SwiftPsiElement) {
      if (element is SwiftReferenceElement<*>) {
        val resolvedMember = element.resolveToSymbol() as? SwiftMemberSymbol
        val containingTypeSymbol = resolvedMember?.containingTypeSymbol
        if (areInSameFile(containingTypeSymbol, element) &&
            (isPartOfQualifier(element) || isQualifiable(resolvedMember))) {
          // A match whose direct parent was also a match is not recorded, though it is still added
          // to excludeList, so each qualifier chain is recorded only by its outermost element.
          if (!excludeList.contains(element.parent)) result.add(element)
          excludeList.add(element)
        }
      }
      super.visitPsiElement(element)
    }

    // Compares against the original file's virtual file, so a reference inside a copied file still
    // matches a type in the original; a symbol with no file never matches.
    private fun areInSameFile(first: SwiftTypeSymbol?, second: SwiftReferenceElement<*>): Boolean =
      first?.containingFile != null &&
      first.containingFile == second.containingFile.originalFile.virtualFile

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
