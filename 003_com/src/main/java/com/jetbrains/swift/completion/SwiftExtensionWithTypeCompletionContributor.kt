/*
 * Offers "extension Name" completions at the top level of a Swift file, one for each type declared
 * in that file, with nested types written as dotted paths. A processor walks the file's type
 * declarations recursively and keeps a stack of enclosing names to build each path. Each resulting
 * lookup element shares one insert handler, which adds braces and follows the code style's spacing
 * settings.
 */
package com.jetbrains.swift.completion

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.Processor
import com.intellij.util.containers.Stack
import com.jetbrains.swift.completion.inserthandlers.SwiftWithBracesInsertHandler
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.presentation.getTypeIcon
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

import javax.swing.Icon

class SwiftExtensionWithTypeCompletionContributor : SwiftCompletionContributor(), DumbAware {
    init {
        extendSmartAndBasic(SwiftCompletionLocations.TOP_LEVEL_UNQUALIFIED) { parameters, _, result ->
            result.addAllElements(addExtensionCompletionsFromFile(parameters.originalFile))
        }
    }

    object InsertHandler : SwiftWithBracesInsertHandler() {
        override fun stringToInsert(context: InsertionContext): String {
            val spaceBeforeBrace = spaceIf(CodeStyle.getLanguageSettings(context.file).SPACE_BEFORE_CLASS_LBRACE)
            // Completing with ':' adds a colon with the caret after it, ready for a conformance
            // list, and then empty braces; any other completion character puts the caret inside
            // the braces.
            return if (context.completionChar == ':') {
                val spaceBeforeColon = spaceIf((CodeStyle.getCustomSettings(context.file, SwiftCodeStyleSettings::class.java).SPACE_BEFORE_SUPERCLASS_COLON))
                "$spaceBeforeColon:${caret}$spaceBeforeBrace{}"
            } else {
                "$spaceBeforeBrace{${caret}}"
            }
        }
    }

    private fun addExtensionCompletionsFromFile(file: PsiFile): MutableList<LookupElement> {
        val elements: MutableList<LookupElement> = mutableListOf()
        val qualifiers: Stack<String> = Stack()
        val processor: Processor<SwiftTypeDeclaration> = object : Processor<SwiftTypeDeclaration> {
            override fun process(declaration: SwiftTypeDeclaration): Boolean {
                // Priority is chosen before the push below, so an empty stack means a top-level
                // type, which ranks higher; nested types rank lower.
                val priority = if (qualifiers.isEmpty()) {
                    SwiftCompletionPriority.KEYWORD_PLUS_NAME_PRIORITY
                } else {
                    SwiftCompletionPriority.KEYWORD_PLUS_LOW_NAME_PRIORITY
                }
                // A nameless or unescapable declaration is skipped together with its nested types,
                // and returning true keeps its siblings in the walk.
                val name = declaration.name ?: return true
                val escapedName = SwiftNameUtil.escapeName(name) ?: return true
                // Pushing before the recursion and popping after it qualify nested names without
                // leaking into siblings: for struct A containing class B, this yields "A" and then
                // "A.B".
                qualifiers.push(escapedName)
                val qualifiedPath = qualifiers.joinToString(".")
                elements += SwiftCompletionPriority.withPriority(ExtensionLookupElement(qualifiedPath, declaration.declarationKind), priority)
                // Reuses this same processor, so nesting at any depth is handled with the shared
                // stack.
                processTypeChildren(declaration, this)
                qualifiers.pop()
                return true
            }
        }
        processTypeChildren(file, processor)
        return elements
    }

    class ExtensionLookupElement(name: String, declarationKind: SwiftDeclarationKind) : SwiftLookupElement<String>(name) {
        @NlsSafe
        private val lookupString: String = "extension $name"
        private val icon: Icon? = getTypeIcon(declarationKind, true)

        override fun getLookupString(): String = lookupString

        override fun getInsertHandler(): SwiftWithBracesInsertHandler = InsertHandler

        override fun renderElementForCache(presentation: LookupElementPresentation) {
            presentation.itemText = lookupString
            // The tail text shows as grayed and hints that braces will be inserted.
            presentation.setTailText(" {…}", true)
            presentation.icon = icon
        }
    }

    /**
     * Only children matching SwiftTokenTypes.CLASSES that are not extensions are visited; all
     * stops at the first false, but the processor above always returns true.
     */
    private fun processTypeChildren(psiElement: PsiElement, processor: Processor<SwiftTypeDeclaration>): Boolean =
            SwiftPsiUtil.children(psiElement, SwiftTokenTypes.CLASSES)
                    .filterIsInstance<SwiftTypeDeclaration>()
                    .filter { it.declarationKind != SwiftDeclarationKind.extensionDeclaration }
                    .all { processor.process(it) }
}
