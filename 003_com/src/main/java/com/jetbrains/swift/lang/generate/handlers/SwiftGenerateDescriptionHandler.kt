/*
 * Generates a string description property for a Swift type and adds the protocol conformance when
 * the type lacks it. createContext finds the type under the caret inside a modal progress and
 * rejects kinds outside declarationKinds. If the property already exists, it asks whether to
 * replace it and checks that the old definition is writable. selectElements then lets the user
 * pick properties and a template in one dialog, and stores the template in the template field for
 * createGenerationOptions, so selection has to happen before generation. generateElements takes
 * pointers first, lets the base class insert code, and then deletes the old property and adds the
 * supertype through those pointers.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiFile
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.lang.generate.SwiftTemplateChooserPanel
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.moveCaretToGeneratedDeclaration
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.lang.generate.toPointer

/**
 * Generate `techBook.description` property in the form of:
 * ```SWIFT
 *   override var description: String {
 *       return "price: \(price), released: \(released), reference: \(reference)"
 *   }
 * ```
 * or maybe using multiline string
 */
open class SwiftGenerateDescriptionHandler(
  private val propertyName: String,
  private val protocolName: QualifiedName
) : SwiftAbstractGenerateHandler<SwiftGenerateDescriptionContext, SwiftGenerateDescriptionElement, SwiftGenerateDescriptionGenerator, SwiftGenerateDescriptionTemplate>() {

  /**
   * Written by selectProperties from the chooser panel and read by createGenerationOptions; it
   * stays SINGLE_LINE when the dialog is skipped, as with an empty property list, or when an
   * override of selectProperties leaves it unset.
   */
  private var template = SwiftGenerateDescriptionTemplate.SINGLE_LINE

  /**
   * Kinds accepted by both findTypeDeclaration and createContext: the implementation types with
   * enum declarations taken out.
   */
  private val declarationKinds = SwiftDeclarationKind.IMPLEMENTATION_TYPES - SwiftDeclarationKind.enumDeclaration

  override fun createContext(editor: Editor, file: PsiFile): SwiftGenerateDescriptionContext? {
    val project = file.project
    val context = underModalProgress(project, "generate.preparing.generation.title") {
      val declaration = findTypeDeclaration(editor, file) ?: return@underModalProgress null
      val swiftSymbol = declaration.swiftSymbol ?: return@underModalProgress null
      val defDeclaration = swiftSymbol.unwrapExtension()
      val declarationKind = defDeclaration.declarationKind
      // The kind is tested on the result of unwrapExtension, not on declaration itself, and a
      // rejected kind produces a hint naming that kind.
      if (declarationKind !in this.declarationKinds) {
        showErrorHint(editor, SwiftBundle.message("generate.cannot.generate.0.for.1", propertyName, declarationKind.descriptiveText))
        return@underModalProgress null
      }
      SwiftGenerateDescriptionContext(declaration, swiftSymbol, propertyName, protocolName)
    }
                  ?: return null

    val descriptionProperty = context.descriptionProperty
    if (descriptionProperty != null) {
      // Answering no to the replacement dialog cancels generation outright; a definition that is
      // missing or fails the read-only check also aborts, because generateElements later deletes
      // it.
      if (!shouldDeleteOldDescription(descriptionProperty)) return null
      val propertyElement = descriptionProperty.locateDefinition(file.project)
      if (propertyElement == null || !CommonRefactoringUtil.checkReadOnlyStatus(propertyElement)) {
        showErrorHint(editor, SwiftBundle.message("error.cannot.perform.refactoring"))
        return null
      }
    }
    return context
  }

  protected open fun shouldDeleteOldDescription(property: SwiftVariableSymbol): Boolean {
    val message = SwiftBundle.message("generate.property.0.is.already.defined", propertyName)
    return Messages.showYesNoDialog(
      message, SwiftBundle.message("generate.0.title", propertyName), Messages.getQuestionIcon()) == Messages.YES
  }

  override fun findTypeDeclaration(editor: Editor, file: PsiFile): SwiftTypeDeclaration? {
    val declaration = super.findTypeDeclaration(editor, file)
    return declaration?.let {
      val declarationKind = it.declarationKind
      if (declarationKind != null && declarationKind in this.declarationKinds) {
        it
      }
      else null
    }
  }

  override fun selectElements(context: SwiftGenerateDescriptionContext): List<SwiftGenerateDescriptionElement>? {
    val properties = context.properties
    // With no properties, the dialog is skipped and the empty list passes through, so one element
    // is still generated; a null selection (a cancelled dialog) returns null and stops generation.
    val selectedProps = if (properties.isEmpty()) properties else selectProperties(properties, context) ?: return null
    return listOf(SwiftGenerateDescriptionElement(context.file, selectedProps, context.baseSymbol.name, context.declarationSpecifiers))
  }

  protected open fun selectProperties(properties: List<SwiftVariableSymbol>,
                                      context: SwiftGenerateDescriptionContext): List<SwiftVariableSymbol>? {
    val templates = SwiftGenerateDescriptionTemplate.values()
    val headerPanel = SwiftTemplateChooserPanel(*templates)

    val selectedProperties = selectSymbols(properties, context.project, context.symbol,
                                           SwiftBundle.message("generate.0.title", propertyName), true, { true }, headerPanel)

    // Read only after selectSymbols returns, so it holds the panel's final choice; the cast
    // assumes the panel was built from SwiftGenerateDescriptionTemplate values.
    template = headerPanel.selectedTemplate as SwiftGenerateDescriptionTemplate
    return selectedProperties
  }

  override fun generateElements(project: Project, editor: Editor, file: PsiFile,
                                context: SwiftGenerateDescriptionContext,
                                position: Int,
                                selectedElements: List<SwiftGenerateDescriptionElement>) {
    val descriptionProperty = context.descriptionProperty
    // Pointers are taken before super.generateElements, because inserting code can invalidate
    // plain PSI references held across the edit.
    val oldDescriptionPointer = descriptionProperty?.locateDefinition(project)?.let {
      it.toPointer()
    }
    val element = context.symbol.locateDefinition(project)
    // Without a type declaration for the symbol, nothing is generated and nothing is deleted.
    val typeDefinition = (element as? SwiftTypeDeclaration) ?: return
    // The protocol name is adjusted against the target type, so the supertype text added below may
    // differ from protocolName.
    val adjustedProtocolName = SwiftGenerateTypePresentationBuilder(typeDefinition).adjustFullyQualifiedName(protocolName)
    val typeDefinitionPointer = typeDefinition.toPointer()

    super.generateElements(project, editor, file, context, position, selectedElements)

    // The old property is removed only after the new one exists, and only if its pointer still
    // resolves.
    oldDescriptionPointer?.element?.delete() // Delete after generating description property

    // Conformance is added only when the context reports that the type does not already inherit
    // the protocol, so the supertype is never listed twice.
    if (!context.inheritsProtocol) {
      typeDefinitionPointer.element?.addSuperTypeElement(adjustedProtocolName.toString())
    }
  }

  override fun createGenerationOptions(): SwiftGenerateDescriptionTemplate = template

  override fun createGenerateHandler(context: SwiftGenerateDescriptionContext, options: SwiftGenerateDescriptionTemplate): SwiftGenerateDescriptionGenerator {
    return SwiftGenerateDescriptionGenerator(context.declaration, options, propertyName)
  }

  override fun moveToDeclaration(editor: Editor, firstDeclaration: SwiftMemberDeclaration) {
    moveCaretToGeneratedDeclaration(editor, firstDeclaration, false)
  }

}
