/*
 * Generates Swift initializers for the class or struct at the caret, declining enums, protocols
 * and extensions. A context is built under modal progress, then selectElements asks for a super
 * initializer (only when there are several) and for the properties to assign. It makes one
 * candidate per chosen super initializer and drops any whose signature matches an initializer the
 * type already has. The first such existing initializer is kept in a field, which later steers the
 * caret. selectElements must therefore run before moveToDeclaration or
 * showEmptySelectedElementsError for those to see it.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftBundle.message
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.moveCaretToGeneratedDeclaration

open class SwiftGenerateInitHandler : SwiftAbstractGenerateHandler<SwiftGenerateInitContext,
        SwiftGenerateInitElement,
        SwiftGenerateInitGenerator,
        Any?>() {
    /**
     * Stays null when no candidate matched an existing initializer; it is only assigned while it
     * is still null.
     */
    private var alreadyImplementedInit: SwiftMemberDeclaration? = null

    override fun findTypeDeclaration(editor: Editor, file: PsiFile): SwiftTypeDeclaration? {
        // The type found by the superclass is discarded for enum, protocol and extension
        // declarations, so no context is created for them.
        return super.findTypeDeclaration(editor, file)?.takeIf { td ->
            td.declarationKind != SwiftDeclarationKind.enumDeclaration
                    && td.declarationKind != SwiftDeclarationKind.protocolDeclaration
                    && td.declarationKind != SwiftDeclarationKind.extensionDeclaration
        }
    }

    override fun moveToDeclaration(editor: Editor, firstDeclaration: SwiftMemberDeclaration) {
        // When an existing initializer matched, the caret goes there instead of to the generated
        // code; the last flag is true only when none matched.
        moveCaretToGeneratedDeclaration(
                editor, alreadyImplementedInit ?: firstDeclaration, false,
                alreadyImplementedInit == null)
    }

    override fun createContext(editor: Editor, file: PsiFile): SwiftGenerateInitContext? {
        val project = file.project
        return underModalProgress(project, "generate.preparing.generation.title") {
            val declaration = findTypeDeclaration(editor, file)
            // Yields null when there is no suitable type or when its symbol is null.
            declaration?.swiftSymbol?.let { SwiftGenerateInitContext(declaration, it) }
        }
    }

    override fun selectElements(context: SwiftGenerateInitContext): List<SwiftGenerateInitElement>? {
        val superInits = context.superClassInitializers
        // With no super initializers there is one candidate without a super call. One is used
        // without asking. Several open a chooser, and cancelling it (null) aborts the whole
        // action.
        val inits = when (superInits.size) {
            0 -> null
            1 -> superInits
            else -> selectSuperInitializers(superInits, context) ?: return null
        }

        val properties = context.properties
        // The chooser only opens when there are properties, and cancelling it aborts.
        // isUninitialized is the predicate passed along with the properties.
        val chosenProperties = if (properties.isEmpty()) properties else selectProperties(properties, context) ?: return null
        // Each candidate gets the same property list; for example, two chosen super initializers
        // and three properties give two candidates, each assigning all three.
        val elements = inits?.map {
            SwiftGenerateInitElement(context, it, chosenProperties)
        } ?: listOf(SwiftGenerateInitElement(context, null, chosenProperties))
        return filterAlreadyImplementedInits(elements, context)
    }

    private fun filterAlreadyImplementedInits(elements: List<SwiftGenerateInitElement>, context: SwiftGenerateInitContext): List<SwiftGenerateInitElement> {
        val result = arrayListOf<SwiftGenerateInitElement>()
        for (element in elements) {
            // Each existing initializer is compared using its own substitutor.
            val implementedInit = context.typeInitializers.firstOrNull { element.hasSameSignature(it, context.getSubstitutor(it)) }
            if (implementedInit != null) {
                // remember the first existing initializer so the caret can be moved to it
                if (alreadyImplementedInit == null) {
                    // The cast gives null if the definition found is not an initializer
                    // declaration.
                    alreadyImplementedInit = implementedInit.locateDefinition(context.project) as? SwiftInitializerDeclaration
                }
            } else {
                result.add(element)
            }
        }
        return result
    }

    override fun showEmptySelectedElementsError(editor: Editor) {
        // Runs when filtering left nothing to generate; the caret first moves to the existing
        // initializer, if one was remembered.
        alreadyImplementedInit?.let { moveToDeclaration(editor, it) }
        showErrorHint(editor, message("generate.init.init.already.exists"))
    }

    open fun selectSuperInitializers(inits: List<SwiftInitializerSymbol>, context: SwiftGenerateInitContext): List<SwiftInitializerSymbol>? {
        // superClass is asserted non-null; this is reached only when there are at least two super
        // initializers.
        return selectSymbols(inits, context.project, context.superClass!!, message("generate.init.choose.super.init"), false) {
            context.getSubstitutor(it)
        }
    }

    open fun selectProperties(props: List<SwiftVariableSymbol>, context: SwiftGenerateInitContext): List<SwiftVariableSymbol>? {
        return selectSymbols(props, context.project, context.symbol, message("generate.init.choose.properties"), true, { it.isUninitialized }) {
            context.getSubstitutor(it)
        }
    }

    override fun createGenerationOptions(): Any? = null

    override fun createGenerateHandler(context: SwiftGenerateInitContext, options: Any?): SwiftGenerateInitGenerator {
        return SwiftGenerateInitGenerator(context.declaration)
    }
}
