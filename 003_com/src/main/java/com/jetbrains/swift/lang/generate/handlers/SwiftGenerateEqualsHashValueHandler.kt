/*
 * Drives generation of equality and hash members for Swift types other than enums. createContext
 * runs under a modal progress and builds the context. If matching members already exist, it asks
 * whether to replace them and checks that they are writable. selectElements shows a wizard and
 * stores the chosen template in equalsTemplate. createGenerationOptions then returns that
 * template, and createGenerateHandler passes it to the context's generator, so selection must
 * happen first. generateElements captures pointers before the superclass inserts code. Afterwards
 * it may swap an Equatable conformance for Hashable and deletes the old members.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.lang.generate.SwiftGenerateEqualsHashWizard
import com.jetbrains.swift.lang.generate.toPointer
import com.jetbrains.swift.lang.generate.handlers.SwiftGenerateEqualsHashValueElement.Kind.EQUALS
import com.jetbrains.swift.lang.generate.handlers.SwiftGenerateEqualsHashValueElement.Kind.HASH
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.minus
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.moveCaretToGeneratedDeclaration
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

open class SwiftGenerateEqualsHashValueHandler :
  SwiftAbstractGenerateHandler<SwiftGenerateEqualsHashValueContext, SwiftGenerateEqualsHashValueElement, SwiftGenerateEqualsHashValueGenerator, SwiftGenerateEqualsTemplate>() {
  /**
   * Stays IF_STATEMENT until the wizard is confirmed; a cancelled wizard leaves it unchanged.
   */
  protected var equalsTemplate: SwiftGenerateEqualsTemplate = SwiftGenerateEqualsTemplate.IF_STATEMENT
  /**
   * All implementation type kinds except enum declarations.
   */
  private val declarationKinds = SwiftDeclarationKind.IMPLEMENTATION_TYPES - SwiftDeclarationKind.enumDeclaration

  override fun findTypeDeclaration(editor: Editor, file: PsiFile): SwiftTypeDeclaration? {
    val declaration = super.findTypeDeclaration(editor, file)
    val declarationKind = declaration?.declarationKind
    // A null declaration gives a null kind, which is not in the set, so the result is null as
    // well.
    if (declarationKind !in declarationKinds) return null
    return declaration
  }

  override fun createContext(editor: Editor, file: PsiFile): SwiftGenerateEqualsHashValueContext? {
    val project = file.project

    val context = underModalProgress(project, "generate.preparing.generation.title") {
      val declaration = findTypeDeclaration(editor, file) ?: return@underModalProgress null
      val typeSymbol = declaration.swiftSymbol ?: return@underModalProgress null
      // The check uses the unwrapped symbol, so code inside an extension is judged by the kind of
      // the type it extends.
      if (typeSymbol.unwrapExtension().declarationKind !in declarationKinds) {
        showErrorHint(
          editor,
          SwiftBundle.message("generate.cannot.generate.0.for.1", SwiftBundle.message("generate.equals.hash"),
                  typeSymbol.unwrapExtension().declarationKind.descriptiveText)
        )
        return@underModalProgress null
      }
      SwiftGenerateEqualsHashValueContext.create(declaration, typeSymbol)
    } ?: return null

    val existingDeclarations = context.existingMembersDeclarations
    if (existingDeclarations.isNotEmpty()) {
      // Without a message, generation goes ahead without asking. The existing members are still
      // deleted later in generateElements.
      val message = context.alreadyDefinedMessage ?: return context
      if (!shouldDeleteDeclarations(message)) return null
      // Any single read-only member aborts the whole action before code is generated.
      if (existingDeclarations.any { !CommonRefactoringUtil.checkReadOnlyStatus(it) }) {
        showErrorHint(editor, SwiftBundle.message("error.cannot.perform.refactoring"))
        return null
      }
    }
    return context
  }

  /**
   * Returns true only when the user answers Yes.
   */
  protected open fun shouldDeleteDeclarations(@NlsContexts.DialogMessage message: String): Boolean =
    Messages.showYesNoDialog(message,
                             SwiftBundle.message("generate.0.title", SwiftBundle.message("generate.equals.hash")),
                             Messages.getQuestionIcon()) == Messages.YES

  override fun selectElements(context: SwiftGenerateEqualsHashValueContext): List<SwiftGenerateEqualsHashValueElement>? {
    val (selectedEquatable, selectedHashable) = selectProperties(context) ?: return null

    // The hash element is listed before the equality element, and each carries its own property
    // selection.
    return listOf(
      SwiftGenerateEqualsHashValueElement(selectedHashable, HASH),
      SwiftGenerateEqualsHashValueElement(selectedEquatable, EQUALS)
    )
  }

  /**
   * The first list holds the equatable properties and the second the hashable ones. The result is
   * null when the wizard is cancelled.
   */
  protected open fun selectProperties(context: SwiftGenerateEqualsHashValueContext): Pair<List<SwiftVariableSymbol>, List<SwiftVariableSymbol>>? {
    val wizard = SwiftGenerateEqualsHashWizard(context.equatableProperties, context.hashableProperties, context.project)
    if (!wizard.showAndGet()) return null
    equalsTemplate = wizard.equalsTemplate
    return wizard.selectedEquatable to wizard.selectedHashable
  }

  override fun generateElements(
    project: Project,
    editor: Editor,
    file: PsiFile,
    context: SwiftGenerateEqualsHashValueContext,
    position: Int,
    selectedElements: List<SwiftGenerateEqualsHashValueElement>
  ) {
    // Smart pointers are taken before generation edits the file, so the old members can still be
    // found and deleted afterwards.
    val declarationsToDeletePointers = context.existingMembersDeclarations.map { it.toPointer() }

    val symbolInExtension = context.symbol.locateDefinition(project)
    // If the definition does not resolve to a type declaration, nothing is generated.
    val typeDefinition = symbolInExtension as? SwiftTypeDeclaration ?: return

    // Only the first inheritance entry that resolves to Equatable is recorded.
    val inheritedEquatablePointer = typeDefinition.typeInheritanceClause?.typeElementList?.find {
      isEquatable(it)
    }?.toPointer()
    val typeDefinitionPointer = typeDefinition.toPointer()
    // The Hashable name is adjusted for this type before any edits.
    val hashableShortName = SwiftGenerateTypePresentationBuilder(typeDefinition).adjustFullyQualifiedName(SwiftCommonClassNames.swiftHashable)

    super.generateElements(project, editor, file, context, position, selectedElements)

    if (context.shouldAddHashableInheritance) {
      // Equatable is removed and Hashable added, since in Swift Hashable already refines
      // Equatable.
      inheritedEquatablePointer?.element?.delete()
      (typeDefinitionPointer.element as? SwiftTypeDeclaration)?.addSuperTypeElement(hashableShortName.toString())
    }
    // Pointers whose elements no longer exist return null and are skipped.
    declarationsToDeletePointers.mapNotNull(SmartPsiElementPointer<*>::getElement).forEach(PsiElement::delete)
  }

  override fun createGenerationOptions() = equalsTemplate

  override fun createGenerateHandler(
    context: SwiftGenerateEqualsHashValueContext,
    options: SwiftGenerateEqualsTemplate
  ) = context.createGenerator(options)


  override fun moveToDeclaration(editor: Editor, firstDeclaration: SwiftMemberDeclaration) {
    moveCaretToGeneratedDeclaration(editor, firstDeclaration, false)
  }

  /**
   * A type that fails to resolve counts as not Equatable.
   */
  private fun isEquatable(it: SwiftTypeElement) =
    SwiftTypeUtil.resolveClassTypeSymbol(it.type)?.hasQualifiedName(SwiftCommonClassNames.swiftEquatable, it.project) == true
}
