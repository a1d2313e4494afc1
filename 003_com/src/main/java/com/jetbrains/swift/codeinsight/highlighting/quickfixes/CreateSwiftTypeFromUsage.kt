/*
 * Creates a missing Swift type declaration from an unresolved reference, either inside an
 * enclosing declaration or in a new file. The candidate locations come from the base fix. This
 * class adds the reference element itself as a marker meaning "new file" and drops type
 * declarations that cannot hold the new type. When a candidate is picked, processCandidate sends
 * the marker to NewSwiftTypeFromReferenceAction and every other context to the base
 * implementation. createAtLevel builds an internal declaration, inserts it before an anchor and
 * places the cursor on its name.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.intellij.util.IncorrectOperationException
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftGenericParameterClause
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftRequirementClause
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import javax.swing.Icon
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

open class CreateSwiftTypeFromUsage(@NotNull referenceElement: SwiftReferenceElement<*>, @NotNull name: String, @NotNull kind: SwiftDeclarationKind)
  : SwiftCreateFromUsageFixBase<SwiftReferenceElement<*>>(referenceElement, name, kind) {
  init {
    // Only type-declaring kinds are accepted; any other kind makes the assertion fail through
    // OCLog when the fix is constructed.
    OCLog.LOG.assertTrue(kind.isDeclarationType())
  }

  override fun isAvailable(@NotNull project: Project, @NotNull editor: Editor, @NotNull file: PsiFile): Boolean {
    // A protocol is never offered for a qualified reference, and no type kind is offered when the
    // qualifier resolves to a protocol.
    if (kind === SwiftDeclarationKind.protocolDeclaration && hasQualifier())
      return false
    val qualifierType = qualifierTypeSymbol
    if (qualifierType != null && qualifierType.declarationKind === SwiftDeclarationKind.protocolDeclaration) {
      return false
    }
    return super.isAvailable(project, editor, file)
  }

  override fun processCandidate(@NotNull referenceElement: SwiftReferenceElement<*>, @NotNull chosenContext: PsiElement, @NotNull editor: Editor) {
    if (shouldCreateNewFile(chosenContext)) {
      createInNewFile(referenceElement)
    }
    else {
      super.processCandidate(referenceElement, chosenContext, editor)
    }
  }

  @Contract("null -> false")
  fun shouldCreateNewFile(@Nullable targetContext: PsiElement?): Boolean {
    // The check compares identity with the stored reference, because findCandidatesFromContext
    // adds that same object as the "new file" candidate.
    return targetContext != null && targetContext === referenceElement
  }

  protected open fun createInNewFile(@NotNull typeReference: SwiftReferenceElement<*>) {
    // Only this fix's own kind is allowed, and no supertypes are required of the new type.
    createInNewFileImpl(typeReference, listOf(kind), emptyList())
  }

  protected fun createInNewFileImpl(
    @NotNull typeReference: SwiftReferenceElement<*>,
    @NotNull allowedKinds: List<SwiftDeclarationKind>,
    @NotNull expectedParentSuperTypes: List<SwiftClassType>) {
    val newFileAction = NewSwiftTypeFromReferenceAction(typeReference, name, allowedKinds, expectedParentSuperTypes)
    // If the action is unavailable, choosing "new file" does nothing.
    if (!newFileAction.isAvailable()) return

    val file = typeReference.containingFile
    // The new file goes into the same directory as the file that holds the reference.
    newFileAction.performAction(project, file.containingDirectory, file, name)
  }

  @NotNull
  override fun getCellText(@NotNull element: PsiElement): String {
    if (shouldCreateNewFile(element)) {
      return SwiftBundle.message("create.from.usage.location.new.file")
    }
    return super.getCellText(element)
  }

  @NotNull
  override fun getCellIcon(@NotNull element: PsiElement, flags: Int): Icon {
    if (shouldCreateNewFile(element)) {
      return element.containingFile.getIcon(flags)
    }
    return super.getCellIcon(element, flags)
  }

  @NotNull
  override fun findCandidates(): List<PsiElement> {
    // Only type declarations are filtered here; every other kind of candidate, including the
    // reference marker, passes through unchanged.
    return super.findCandidates()
      .filter { e -> !(e is SwiftTypeDeclaration && !checkTypeDeclarationCandidate(e)) }
  }

  override fun getTypeDeclarationContext(@Nullable referenceElement: SwiftReferenceElement<*>?): SwiftTypeDeclaration? {
    // The code walks the reference's contexts outward and returns the first type declaration that
    // passes checkTypeDeclarationCandidate, or null if none passes.
    return if (referenceElement == null) null else SwiftPsiUtil.contexts(referenceElement, false)
      ?.filterIsInstance<SwiftTypeDeclaration>()
      ?.filter { candidate -> checkTypeDeclarationCandidate(candidate) }
      ?.firstOrNull()
  }

  private fun checkTypeDeclarationCandidate(typeDeclaration: SwiftTypeDeclaration): Boolean {
    if (typeDeclaration is SwiftProtocolDeclaration) {
      return false
    }
    val ref = referenceElement
    // This finds the nearest enclosing type declaration, inheritance clause, generic parameter
    // clause or requirement clause. For example, with `struct A: B` where B is unresolved, the
    // context is A's inheritance clause, so A is rejected as the container for B.
    val context = ref?. let {
      it.contextOfType<SwiftPsiElement>(SwiftTypeDeclaration::class,
                                        SwiftTypeInheritanceClause::class,
                                        SwiftGenericParameterClause::class,
                                        SwiftRequirementClause::class)
    }
    if (context != null) {
      if (typeDeclaration.typeInheritanceClause === context || typeDeclaration.genericParameterClause === context || typeDeclaration.requirementClause === context) {
        return false
      }
    }
    if (typeDeclaration is SwiftExtensionDeclaration) {
      val baseClassReference = typeDeclaration.baseClassReference
      // For `extension Foo` where Foo is the unresolved reference, the extension is not a valid
      // container for Foo itself.
      if (ref != null && PsiTreeUtil.isAncestor(baseClassReference, ref, false)) {
        return false
      }
    }
    return true
  }

  // The reference element itself stands for creating the type in a new file
  @NotNull
  override fun findCandidatesFromContext(@NotNull referenceElement: SwiftReferenceElement<*>): List<PsiElement> {
    // The marker is appended last, so "new file" appears after every in-code location.
    return super.findCandidatesFromContext(referenceElement) + referenceElement
  }

  @Throws(IncorrectOperationException::class)
  override fun createAtLevel(@NotNull referenceElement: SwiftReferenceElement<*>, @NotNull targetLevel: SwiftPsiElement, @NotNull editor: Editor) {
    val anchor: PsiElement? = findAnchorAtContext(referenceElement, targetLevel)
    // If no anchor is found, or the anchor has no parent, the fix quietly does nothing.
    val container: PsiElement = anchor?.parent ?: return

    var declaration: SwiftTypeDeclaration = SwiftPsiElementFactory.getInstance(referenceElement)
        .createTypeDeclaration(SwiftDeclarationSpecifiers.INTERNAL, name, kind, container)

    SwiftCreateFromUsageUtils.fixAttributes(declaration, referenceElement)

    // Insertion may yield null, and then the cursor step is skipped.
    declaration = insertDeclarationBeforeAnchor(declaration, anchor) as SwiftTypeDeclaration? ?: return

    val nameId = declaration.nameIdentifier
    // The cursor goes to the name identifier when there is one and to the whole declaration
    // otherwise. After that, the document is unblocked from postponed PSI operations so that later
    // editing works on it.
    SwiftTemplateUtils.positionCursor(project, declaration.containingFile, nameId ?: declaration, nameId != null)?.let { newEditor ->
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(newEditor.document)
    }
  }
}
