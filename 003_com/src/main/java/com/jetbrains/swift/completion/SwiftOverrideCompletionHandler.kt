/*
 * Offers override and implement suggestions from code completion, using the specifiers and
 * attributes the user has already typed. The constructor turns those specifiers and attributes
 * into generation options. The type declaration at the editor position and its generation context
 * are found lazily on first use. That one context is then shared by getCompletionCandidates, which
 * evaluates and filters it, and by invoke, which generates the chosen candidate. The base class
 * reads the same context and options through createContext and createGenerationOptions.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getDeclaredAccessModifierForGetter
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getDeclaredAccessModifierForSetter
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementActionHandler
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementGenerateHandler
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeImpl
import java.util.EnumSet

class SwiftOverrideCompletionHandler(editor: Editor, file: PsiFile,
                                     declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
                                     attributeList: List<SwiftAttribute>,
                                     private val options: SwiftOverrideImplementGenerateHandler.GenerationOptions,
                                     private val filter: (SwiftMemberSymbol) -> Boolean) :
        SwiftOverrideImplementActionHandler(true) {

    companion object {
        /**
         * Only these typed specifiers are copied onto the generated declaration; the others shape
         * the options or filter candidates.
         */
        private val KEEP_SPECIFIERS: EnumSet<SwiftDeclarationSpecifiers> = EnumSet.of(
                SwiftDeclarationSpecifiers.LAZY,
                SwiftDeclarationSpecifiers.WEAK,
                SwiftDeclarationSpecifiers.FINAL
        )
    }

    /**
     * Built once and reused by every caller; null when findTypeDeclaration finds no enclosing
     * type.
     */
    private val context by lazy {
        findTypeDeclaration(editor, file)?.let { createContext(it, true, true) }
    }

    private val isOverride = declarationSpecifiers.contains(SwiftDeclarationSpecifiers.OVERRIDE)
    /**
     * Both `static` and `class` count as type-level, so either one restricts candidates to static
     * symbols.
     */
    private val isStatic = declarationSpecifiers.contains(SwiftDeclarationSpecifiers.STATIC) ||
            declarationSpecifiers.contains(SwiftDeclarationSpecifiers.CLASS)

    init {
        options.apply {
            // Typing `class` sets preferClass and preferPropertyBody to true, typing `static` sets
            // both to false, and typing neither gives preferClass true and preferPropertyBody
            // false.
            preferClass = !declarationSpecifiers.contains(SwiftDeclarationSpecifiers.STATIC)
            preferPropertyBody = declarationSpecifiers.contains(SwiftDeclarationSpecifiers.CLASS)
            preferExplicitAccessModifier =
                    getDeclaredAccessModifierForGetter(declarationSpecifiers) != null
            preferExplicitAccessModifierForSetter =
                    getDeclaredAccessModifierForSetter(declarationSpecifiers) != null
            // Attributes whose name is null are dropped rather than copied.
            additionalAttributes = attributeList.mapNotNull { attr -> attr.name?.let {
                SwiftSymbolAttributeImpl.createInterned(it, attr.argument) }
            }
            // The set is copied before retainAll so the caller's set stays unchanged; for example,
            // {OVERRIDE, WEAK, FINAL} becomes {WEAK, FINAL}.
            additionalDeclarationSpecifiers = EnumSet.copyOf(declarationSpecifiers).apply { retainAll(KEEP_SPECIFIERS) }
        }
    }

    /**
     * Hands the base class the cached context instead of building a new one, so generation and
     * candidate listing work on the same evaluation.
     */
    override fun createContext(editor: Editor, file: PsiFile) = context

    /**
     * Returns null when there is no context or evaluate() fails; otherwise it returns sorted
     * candidates that pass the caller's filter.
     */
    fun getCompletionCandidates(): List<SwiftMemberChooserObject>? {
        return context?.run {
            if (evaluate()) sortedCandidates.asSequence()
                    .filter { filter(it.symbol) }
                    .filter { !isStatic || it.symbol.isStatic == isStatic }
                    .filter { !isOverride || it.isNeedsOverrideKeyword == isOverride }
                    .distinctBy { it.symbol }
                    .toList()
            else null
        }
    }

    /**
     * The context must be non-null here, or the `!!` throws a NullPointerException.
     */
    fun invoke(project: Project, editor: Editor, file: PsiFile, candidate: SwiftMemberChooserObject) {
        generateElements(project, editor, file,
                context!!,
                getCaretPosition(project, editor, context!!),
                listOf(candidate))
    }

    override fun createGenerationOptions() = options

}
