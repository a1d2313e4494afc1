/*
 * Offers a quick fix that creates a missing Swift type for an unresolved reference, either in a
 * chosen scope or in a new file. The allowed type kinds and expected parent class types are
 * computed once at construction. Availability, the menu text and both creation paths then read
 * those values. The target scope is held through a smart pointer, so the text and the candidate
 * list reflect whatever that pointer still resolves to.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.presentation.java.SymbolPresentationUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import org.jetbrains.annotations.Nls

open class CreateSwiftTypeFromUsageFix private constructor(
  referenceElement: SwiftReferenceElement<*>,
  name: String,
  target: PsiElement,
  private val expectedParentClassTypes: List<SwiftClassType>,
  private val kinds: List<SwiftDeclarationKind> = SwiftCreateFromUsageUtils.getAllowedTypeKindsForReference(
    referenceElement,
    if (target !== referenceElement) target else null,
    expectedParentClassTypes
  )
) : CreateSwiftTypeFromUsage(referenceElement, name, kinds.firstOrNull() ?: SwiftDeclarationKind.classDeclaration), IntentionAction {

  constructor(referenceElement: SwiftReferenceElement<*>, name: String, target: PsiElement) :
    this(referenceElement, name, target, SwiftCreateFromUsageUtils.getExpectedSuperClassTypeSymbols(referenceElement))

  private val targetScopePtr: SmartPsiElementPointer<PsiElement> =
    SmartPointerManager.getInstance(project).createSmartPsiElementPointer(target)

  /**
   * No preview is generated for this action.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile) = IntentionPreviewInfo.EMPTY

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    // An empty kind list means no type may be created here, so the fix is hidden before any
    // superclass check runs.
    return kinds.isNotEmpty() && super.isAvailable(project, editor, file)
  }

  override fun createInNewFile(typeReference: SwiftReferenceElement<*>) {
    createInNewFileImpl(typeReference, kinds, expectedParentClassTypes)
  }

  @Nls
  private fun getLocationText(element: PsiElement?): String {
    if (shouldCreateNewFile(element)) return SwiftBundle.message("intention.create.location.in.a.new.file")
    if (element !is SwiftNamedMemberDeclaration<*>) {
      if (referenceElement?.let { element === it.containingFile } == true) return ""
      if (element == null) return ""
    }
    else {
      val symbol = element.swiftSymbol as SwiftMemberSymbol?
      if (symbol != null) {
        val kind = symbol.declarationKind
        val name = symbol.name
        val key = if (kind.isDeclarationType()) "intention.create.location.nested.in.type" else "intention.create.location.in.type"
        return SwiftBundle.message(key,
                                   kind.descriptiveText,
                                   if (element is SwiftExtensionDeclaration) element.baseClassReference?.text ?: name else name)
      }
    }

    return SwiftBundle.message("intention.create.location.in", SymbolPresentationUtil.getSymbolPresentableText(element))
  }

  override fun getText(): String {
    val target = targetScopePtr.element
    // Exactly one allowed kind names that kind, for example "struct". Two or more use the generic
    // type wording.
    val typeText = when (kinds.size) {
      1 -> SwiftBundle.message("intention.create.kind.{0}.from.usage.{1}", kinds[0].descriptiveText, name)
      else -> SwiftBundle.message("intention.create.type.from.usage.{0}", name)
    }
    val locationText = getLocationText(target)
    return if (locationText.isEmpty()) typeText else "$typeText $locationText"
  }

  /**
   * Yields an empty list once the pointed-to scope no longer resolves.
   */
  override fun findCandidates(): List<PsiElement> = listOfNotNull(targetScopePtr.element)

  override fun createAtLevel(referenceElement: SwiftReferenceElement<*>, targetLevel: SwiftPsiElement, editor: Editor) {
    assert(kinds.isNotEmpty()) { "Type kinds must not be empty" }
    val anchor = findAnchorAtContext(referenceElement, targetLevel)
    // The declaration is inserted as a sibling of the anchor, so a missing anchor or parent ends
    // creation without changes.
    val container = anchor?.parent ?: return
    val file = container.containingFile

    // Only the first allowed kind is created; the full list is handed to the template step below.
    var decl = SwiftPsiElementFactory.getInstance(referenceElement).createTypeDeclaration(name, kinds[0], container)
    SwiftCreateFromUsageUtils.fixAttributes(decl, referenceElement)
    SwiftCreateFromUsageUtils.addInheritanceAndGenerics(decl, expectedParentClassTypes, referenceElement)

    decl = insertDeclarationBeforeAnchor(decl, anchor) as SwiftTypeDeclaration? ?: return

    // Non-null only when the reference is directly the callee of a call, for example Foo(1).
    val callExpression = referenceElement.parent as? SwiftCallExpression

    SwiftCreateFromUsageUtils.positionCaretAndStartTemplate(project, decl, file, kinds, expectedParentClassTypes, callExpression)
  }
}
