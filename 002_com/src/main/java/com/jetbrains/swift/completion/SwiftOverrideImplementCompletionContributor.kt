/*
 * Offers completion items inside Swift type bodies that, once chosen, generate an override or
 * implementation of an inherited or required member. The init block registers five providers for
 * different caret positions: the start or end of a line in a type body, after `func`, after `var`,
 * after `let`, and after an operator token. Each provider calls complete with its own symbol
 * filter. complete builds an override/implement context from the editor, narrows its candidates by
 * the declaration specifiers already typed, and adds lookup elements that all share one
 * InsertHandler. On insertion, that handler deletes the typed text, copies the typed modifiers and
 * attributes onto the chosen candidate, and passes it to SwiftOverrideImplementHandler to write
 * the declaration.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.RowIcon
import com.intellij.util.ProcessingContext
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.completion.SwiftCompletionLocations.NOT_INSIDE_MEMBER_DECLARATION
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementContext
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementGenerateHandler
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementGenerateHandler.GenerationOptions
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementHandler
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributes
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.symbols.SwiftCanBeStatic
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttributeImpl
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol

import java.util.EnumSet

class SwiftOverrideImplementCompletionContributor() : CompletionContributor() {
    /**
     * Typing an operator character opens the popup on its own when a SwiftTypeDeclaration encloses
     * the position. The parent search stops at the first SwiftStatement, so a type declaration
     * that lies above a statement does not count.
     */
    override fun invokeAutoPopup(position: PsiElement, typeChar: Char): Boolean {
        if (SwiftOperatorUtils.isOperatorCharacter(position.project, typeChar)
                && PsiTreeUtil.getParentOfType(position, SwiftTypeDeclaration::class.java, true, SwiftStatement::class.java) != null) {
            return true
        }
        return super.invokeAutoPopup(position, typeChar)
    }

    /**
     * Replacement starts at any attributes already typed before the name, so they are rewritten
     * together with it. Without attributes it starts at the element returned by
     * skipOperatorsBackward, with an empty specifier set and attribute list.
     */
    private fun complete(parameters: CompletionParameters,
                         result: CompletionResultSet,
                         attributes: SwiftAttributes?,
                         options: SwiftOverrideImplementGenerateHandler.GenerationOptions,
                         filter: (SwiftMemberSymbol) -> Boolean) {
        val startOffset = (attributes ?: skipOperatorsBackward(parameters.position)).textRange.startOffset
        val declarationSpecifiers = attributes?.declarationSpecifiers ?: EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java)
        val attributeList = attributes?.attributeList ?: listOf<SwiftAttribute>()
        complete(parameters, result, startOffset, declarationSpecifiers, attributeList, options, filter)
    }

    /**
     * No items are added when createContext returns null or the context fails to evaluate. Typed
     * specifiers steer the generation options. For example, `class` gives isStatic true,
     * preferClass true and preferPropertyBody true, while `static` gives isStatic true and
     * preferClass false.
     */
    fun complete(parameters: CompletionParameters,
                 result: CompletionResultSet,
                 replaceStart: Int,
                 declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
                 attributeList: List<SwiftAttribute>,
                 options: SwiftOverrideImplementGenerateHandler.GenerationOptions,
                 filter: (SwiftMemberSymbol) -> Boolean) {
        val editor = parameters.editor
        val originalFile = parameters.originalFile as SwiftFile
        val context = SwiftOverrideImplementHandler.createContext(editor, originalFile, true, true) ?: return
        if (!context.evaluate()) return

        val isOverride = declarationSpecifiers.contains(SwiftDeclarationSpecifiers.OVERRIDE)
        val isStatic = declarationSpecifiers.contains(SwiftDeclarationSpecifiers.STATIC)
                || declarationSpecifiers.contains(SwiftDeclarationSpecifiers.CLASS)
        options.preferClass = !declarationSpecifiers.contains(SwiftDeclarationSpecifiers.STATIC)
        options.preferPropertyBody = declarationSpecifiers.contains(SwiftDeclarationSpecifiers.CLASS)

        val insertHandler = InsertHandler(context, replaceStart, attributeList, declarationSpecifiers, options)
        // Besides the provider's filter, typing `static` or `class` keeps only symbols that
        // implement SwiftCanBeStatic and report isStatic true; any other symbol compares null with
        // true and is dropped. Typing `override` keeps only candidates that need the override
        // keyword. With neither typed, only the provider's filter applies.
        val candidates = context.sortedCandidates.filter {
            val symbol = it.symbol
            filter(symbol)
                    && (!isStatic || (symbol as? SwiftCanBeStatic)?.isStatic == isStatic)  // static is filtered
                    && (!isOverride || it.isNeedsOverrideKeyword == isOverride)     // override needs override
        }.toList()

        // Operator functions are split from the rest because the two groups are matched against
        // the typed text by different prefix matchers.
        val operatorCandidates = candidates.filter { it.symbol.declarationKind.isOperatorFunction }.toList()
        val regularCandidates = candidates.filterNot { it.symbol.declarationKind.isOperatorFunction }.toList()

        // operators are offered only when the position holds nothing but the completion dummy identifier
        if (parameters.position.textMatches("IntellijIdeaRulezzz")) {
            // withPrefixMatcher returns a separate result set, so operator items are matched by a
            // matcher built from the position, not by the default prefix.
            val set = result.withPrefixMatcher(SwiftOperatorPrefixMatcher(parameters.position))
            set.addAllElements(operatorCandidates.map { builder(it).withInsertHandler(insertHandler) })
        }

        val prefix = result.prefixMatcher.prefix
        val set = result.withPrefixMatcher(SwiftWithParametersPrefixMatcher(prefix, true))
        set.addAllElements(regularCandidates.map { builder(it).withInsertHandler(insertHandler) })
    }

    /**
     * The chooser object itself is the lookup object, and handleInsert casts it back. The lookup
     * string is the bare symbol name. The icon pairs the symbol icon with an overriding or an
     * implementing gutter icon. The grayed tail shows " = …" for properties and " {…}" for every
     * other symbol.
     */
    private fun builder(it: SwiftMemberChooserObject): LookupElementBuilder {
        return LookupElementBuilder.create(it, it.symbol.name)
                .withPresentableText(it.text)
                .withIcon(RowIcon(it.symbol.icon, if (it.isOverride) AllIcons.Gutter.OverridingMethod else AllIcons.Gutter.ImplementingMethod))
                .withTypeText(it.symbol.containingTypeSymbol?.presentableText)
                .withTailText(if (it.symbol is SwiftPropertySymbol) " = \u2026" else " {\u2026}", true)
    }

    /**
     * Returns the SwiftAttributes that contains the visible leaf just before the operator-skipped
     * element, or null when that leaf is not inside one.
     */
    private fun findExistingAttributes(element: PsiElement): SwiftAttributes? {
        val prev = PsiTreeUtil.prevVisibleLeaf(skipOperatorsBackward(element))
        return PsiTreeUtil.getParentOfType(prev, SwiftAttributes::class.java)
    }

    companion object {
        /**
         * Walks leaves backwards from the element, skipping empty ones, and fails on the first
         * leaf that is not whitespace. It succeeds at a whitespace leaf that contains a newline,
         * at an opening `{`, or at the file start. For example, `{ fo` is accepted, but `x = 1;
         * fo` on the same line is rejected.
         */
        val AT_START_OF_LINE: PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("at start of line") {
            override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
                var node = PsiTreeUtil.prevLeaf(t, true)
                while (node != null && node.node.elementType != SwiftParserTypes.L_CURLY) {
                    if (node !is PsiWhiteSpace) return false
                    node = if (!node.textContains('\n')) PsiTreeUtil.prevLeaf(node, true) else null
                }
                return true
            }
        }
        /**
         * Mirror of AT_START_OF_LINE going forwards. Only whitespace may follow the element up to
         * a newline, a closing `}`, or the end of the file.
         */
        val AT_END_OF_LINE: PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("at end of line") {
            override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
                var node = PsiTreeUtil.nextLeaf(t, true)
                while (node != null && node.node.elementType != SwiftParserTypes.R_CURLY) {
                    if (node !is PsiWhiteSpace) return false
                    node = if (!node.textContains('\n')) PsiTreeUtil.nextLeaf(node, true) else null
                }
                return true
            }
        }
        /**
         * These are the only typed specifiers copied onto the generated declaration. Specifiers
         * such as override, static and class only steer filtering and options, and access
         * modifiers are merged separately through promote.
         */
        private val KEEP_SPECIFIERS = EnumSet.of(SwiftDeclarationSpecifiers.LAZY, SwiftDeclarationSpecifiers.WEAK, SwiftDeclarationSpecifiers.FINAL)
        /**
         * Caret right after a `func` keyword whose parent is a function declaration, at the end of
         * its line, with a SwiftTypeDeclaration somewhere above (the non-strict inside also
         * accepts the position itself).
         */
        private val AFTER_FUNC = psiElement()
                .with(NOT_INSIDE_MEMBER_DECLARATION)
                .with(AT_END_OF_LINE)
                .afterLeaf("func")
                .withParent(SwiftFunctionDeclaration::class.java)
                .inside(false, psiElement(SwiftTypeDeclaration::class.java))
        /**
         * The strict inside requires a SwiftVariableDeclaration found before reaching a
         * SwiftTypeDeclaration, and the second inside requires that type declaration to exist.
         * Together they mean a property declared directly in a type body.
         */
        private val INSIDE_VARIABLE_DECLARATION = psiElement()
                .with(NOT_INSIDE_MEMBER_DECLARATION)
                .with(AT_END_OF_LINE)
                .inside(true, psiElement(SwiftVariableDeclaration::class.java), psiElement(SwiftTypeDeclaration::class.java))
                .inside(false, psiElement(SwiftTypeDeclaration::class.java))
        private val AFTER_VAR = psiElement().afterLeaf("var").and(INSIDE_VARIABLE_DECLARATION)
        private val AFTER_LET = psiElement().afterLeaf("let").and(INSIDE_VARIABLE_DECLARATION)
        /**
         * Matches positions right after an operator token in a type body. The search stops at a
         * SwiftStatementOwner, so positions inside member bodies do not match.
         */
        private val INSIDE_OPERATOR: PsiElementPattern.Capture<PsiElement> = psiElement()
                .with(NOT_INSIDE_MEMBER_DECLARATION)
                .with(AT_END_OF_LINE)
                .inside(true, psiElement(SwiftTypeDeclaration::class.java), psiElement(SwiftStatementOwner::class.java))
                .with(object : PatternCondition<PsiElement>("inside operator") {
                    override fun accepts(o: PsiElement, context: ProcessingContext): Boolean = SwiftTokenTypes.OPERATORS.contains(PsiTreeUtil.prevLeaf(o)?.node?.elementType)
                })

        /**
         * One instance is created per complete call and is shared by every item that call adds. It
         * therefore holds the replacement start and the typed specifiers for all of them.
         */
        private class InsertHandler(private val overrideImplementContext: SwiftOverrideImplementContext,
                                    private val deleteStart: Int,
                                    attributeList: List<SwiftAttribute>,
                                    private val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
                                    val options: SwiftOverrideImplementGenerateHandler.GenerationOptions) : com.intellij.codeInsight.completion.InsertHandler<LookupElement> {
            // Typed attributes without a name are dropped. The others are rebuilt as symbol
            // attributes that keep their name and argument.
            private val attributeList = attributeList.mapNotNull { it.name.let { name -> if (name != null) SwiftSymbolAttributeImpl(name, it.argument) else null } }

            override fun handleInsert(context: InsertionContext, item: LookupElement) {
                // No completion character is appended, because the generator writes the whole
                // declaration itself.
                context.setAddCompletionChar(false)
                val editor = context.editor
                // Removes everything from the start of the typed modifiers or declaration through
                // the inserted lookup string. The generator then inserts the full declaration at
                // that spot instead of next to the typed text.
                editor.document.deleteString(deleteStart, context.tailOffset)
                // The generator works on PSI, so the document edit must be committed before it
                // runs.
                PsiDocumentManager.getInstance(context.project).commitDocument(editor.document)
                val candidate = item.`object` as SwiftMemberChooserObject
                val declaredAccessModifiers = SwiftAccessControlUtils.getDeclaredAccessModifiers(declarationSpecifiers)
                // Access modifiers are merged only when some were typed; an empty set leaves the
                // candidate's own modifiers unchanged.
                if (!declaredAccessModifiers.isEmpty()) {
                    candidate.accessModifiers = SwiftAccessControlUtils.promote(candidate.accessModifiers, declaredAccessModifiers)
                }
                candidate.additionalAttributes = attributeList
                // For example, typed `override final` adds only `final` here, since override is
                // not in KEEP_SPECIFIERS.
                candidate.additionalDeclarationSpecifiers = ContainerUtil.intersection(declarationSpecifiers, KEEP_SPECIFIERS)
                SwiftOverrideImplementHandler.overrideOrImplement(context.project, editor, overrideImplementContext, candidate, options)
            }
        }

        /**
         * When `class` is one of the two visible leaves before the element, the returned type
         * declaration is treated as a member that starts with the `class` specifier. The parent
         * search does not cross a SwiftStatement, and null is returned otherwise.
         */
        fun findClassDeclaration(element: PsiElement): SwiftAttributesHolder? {
            if (isClassDeclarationThatCanBeDeclarationSpecifier(element)) {
                return PsiTreeUtil.getParentOfType(element, SwiftTypeDeclaration::class.java, true, SwiftStatement::class.java)
            }
            return null
        }

        // true if the `class` keyword is one of the two visible leaves before the element
        private fun isClassDeclarationThatCanBeDeclarationSpecifier(element: PsiElement): Boolean {
            // Returns false when nothing visible precedes the element; otherwise it checks that
            // leaf and, failing that, the one before it.
            var prev: PsiElement? = PsiTreeUtil.prevVisibleLeaf(element) ?: return false
            if (prev?.node?.elementType == SwiftParserTypes.CLASS) {
                return true
            }
            prev = PsiTreeUtil.prevVisibleLeaf(prev!!)
            return prev?.node?.elementType == SwiftParserTypes.CLASS
        }
    }

    init {
        // General case: any line start or end in a type body, offering all candidates that pass
        // the specifier checks.
        extend(CompletionType.BASIC,
                SwiftCompletionLocations.TYPE_BODY.and(StandardPatterns.or(PlatformPatterns.psiElement().with(AT_START_OF_LINE), PlatformPatterns.psiElement().with(AT_END_OF_LINE))),
                object : CompletionProvider<CompletionParameters>() {
                    override fun addCompletions(parameters: CompletionParameters,
                                                context: ProcessingContext,
                                                result: CompletionResultSet) {
                        val position = parameters.position
                        val declaration = findClassDeclaration(position)
                        if (declaration != null) {
                            // the `class` keyword parsed as a type declaration is treated as a declaration specifier
                            val declarationSpecifiers = declaration.attributes.declarationSpecifiers.clone()
                            declarationSpecifiers.add(SwiftDeclarationSpecifiers.CLASS)
                            complete(parameters, result, declaration.textRange.startOffset, declarationSpecifiers, declaration.attributes.attributeList, GenerationOptions()) { true }
                        } else {
                            complete(parameters, result, findExistingAttributes(parameters.position), GenerationOptions()) { true }
                        }
                    }
                })
        extend(CompletionType.BASIC,
                AFTER_FUNC,
                object : CompletionProvider<CompletionParameters>() {
                    override fun addCompletions(parameters: CompletionParameters,
                                                context: ProcessingContext,
                                                result: CompletionResultSet) {
                        // AFTER_FUNC already requires a SwiftFunctionDeclaration parent, so this
                        // lookup finds one. Only function symbols are offered.
                        val functionDeclaration = PsiTreeUtil.getParentOfType(parameters.position, SwiftFunctionDeclaration::class.java)!!
                        complete(parameters, result, functionDeclaration.attributes, GenerationOptions()) { it is SwiftFunctionSymbol }
                    }
                })
        extend(CompletionType.BASIC,
                AFTER_VAR,
                object : CompletionProvider<CompletionParameters>() {
                    override fun addCompletions(parameters: CompletionParameters,
                                                context: ProcessingContext,
                                                result: CompletionResultSet) {
                        // After `var`, only property symbols are offered, and attributes come from
                        // the enclosing variable declaration.
                        val propertyDeclaration = PsiTreeUtil.getParentOfType(parameters.position, SwiftVariableDeclaration::class.java)!!
                        complete(parameters, result, propertyDeclaration.attributes, GenerationOptions()) { it is SwiftPropertySymbol }
                    }
                })
        extend(CompletionType.BASIC,
                AFTER_LET,
                object : CompletionProvider<CompletionParameters>() {
                    override fun addCompletions(parameters: CompletionParameters,
                                                context: ProcessingContext,
                                                result: CompletionResultSet) {
                        val propertyDeclaration = PsiTreeUtil.getParentOfType(parameters.position, SwiftVariableDeclaration::class.java)!!
                        // After `let`, generation prefers `let`, and only read-only properties are
                        // offered, since a writable property is not offered here.
                        val options = GenerationOptions()
                        options.preferLet = true
                        complete(parameters, result, propertyDeclaration.attributes, options) { it is SwiftPropertySymbol && it.isReadOnly }
                    }
                })
        extend(CompletionType.BASIC,
                INSIDE_OPERATOR,
                object : CompletionProvider<CompletionParameters>() {
                    override fun addCompletions(parameters: CompletionParameters,
                                                context: ProcessingContext,
                                                result: CompletionResultSet) {
                        // After an operator token, only operator functions are offered, with
                        // replacement starting at any attributes found before the operator.
                        complete(parameters, result, findExistingAttributes(parameters.position), GenerationOptions()) { it.declarationKind.isOperatorFunction }
                    }
                })
    }
}
