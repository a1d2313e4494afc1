/*
 * Offers override and implement completion items inside Swift type bodies. Each provider
 * registered in init matches one caret context: the start or end of a line in a type body, after
 * `func`, after `var`, after `let`, or after a free-standing operator. Each one narrows the
 * candidate symbols with its own filter and then calls one of the two `complete` overloads. Those
 * overloads build a SwiftOverrideCompletionHandler, take its candidates and add lookup items, with
 * operator and non-operator members matched by different prefix matchers. When an item is chosen,
 * InsertHandler deletes the typed text from a start offset fixed at completion time, then hands
 * the chosen member to the same handler so it can generate it. A nested TypedHandlerDelegate opens
 * the popup when an operator character is typed where a new member may begin.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.TokenType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.IconManager
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getDeclaredAccessModifiers
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementGenerateHandler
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
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSettableVariableSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import java.util.EnumSet

/**
 * Shared patterns live in the companion and are reused by the nested auto-popup handler; providers
 * are registered in init.
 */
class SwiftOverrideImplementCompletionContributor : SwiftCompletionContributor() {

    companion object {

        /**
         * Walks back over leaves, skipping empty ones, and accepts when it reaches an `{`, a
         * whitespace leaf containing a newline, or the file start with only whitespace in between.
         * For `{ foo` the whitespace " " has no newline, so the walk continues to `{` and the
         * result is true; for `x foo` it meets `x` and the result is false.
         */
        val AT_START_OF_LINE: PatternCondition<PsiElement> =
            object : PatternCondition<PsiElement>("at start of line") {
                override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
                    var node: PsiElement? = PsiTreeUtil.prevLeaf(t, true)
                    while (node != null
                            && SwiftPsiUtil.getElementType(node) != SwiftParserTypes.L_CURLY) {
                        if (node !is PsiWhiteSpace) return false
                        // A newline ends the walk by setting node to null, and the loop then exits
                        // with true.
                        node = if ((node as PsiWhiteSpace).textContains('\n')) null
                        else PsiTreeUtil.prevLeaf(node, true)
                    }
                    return true
                }
            }
        /**
         * Mirror of AT_START_OF_LINE looking forward: only whitespace may follow until a `}`, a
         * newline-bearing whitespace leaf, or the end of the file.
         */
        val AT_END_OF_LINE: PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("at end of line") {
            override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
                var node: PsiElement? = PsiTreeUtil.nextLeaf(t, true)
                while (node != null
                        && SwiftPsiUtil.getElementType(node) != SwiftParserTypes.R_CURLY) {
                    if (node !is PsiWhiteSpace) return false
                    node = if ((node as PsiWhiteSpace).textContains('\n')) null else PsiTreeUtil.nextLeaf(node, true)
                }
                return true
            }
        }

        /**
         * Matches an element whose preceding leaf matches pattern, after skipping whitespace,
         * comments, empty or error elements and operator tokens. With this, `func ==` still counts
         * as being right after `func`.
         */
        private fun <T> inOperatorRefAfterLeaf(pattern: ElementPattern<T>): ElementPattern<PsiElement> {
            return PlatformPatterns.psiElement().afterLeafSkipping(
                StandardPatterns.or(
                    PlatformPatterns.psiElement().whitespaceCommentEmptyOrError(),
                    PlatformPatterns.psiElement().withElementType(SwiftTokenTypes.OPERATORS)
                ),
                pattern
            )
        }

        /**
         * A `func` keyword whose grandparent is a type declaration, that is, a member function
         * being started in a type body.
         */
        private val AFTER_FUNC: ElementPattern<PsiElement> =
            inOperatorRefAfterLeaf(
                PlatformPatterns.psiElement(SwiftParserTypes.FUNC)
                    .withSuperParent(2, PlatformPatterns.psiElement(SwiftTypeDeclaration::class.java))
            )

        private val AFTER_FUNC_AND_END_OF_LINE: PsiElementPattern.Capture<PsiElement> =
            (PlatformPatterns.psiElement()
                .with(SwiftCompletionLocations.NOT_INSIDE_MEMBER_DECLARATION)
                .with(AT_END_OF_LINE)
                .and(AFTER_FUNC))

        /**
         * Requires a variable declaration as ancestor, with the search stopping at the nearest
         * type declaration, and also requires an enclosing type declaration, so only property
         * declarations of a type qualify.
         */
        private val INSIDE_VARIABLE_DECLARATION = (PlatformPatterns.psiElement()
            .with(SwiftCompletionLocations.NOT_INSIDE_MEMBER_DECLARATION)
            .with(AT_END_OF_LINE))
            .inside(
                true,
                PlatformPatterns.psiElement(SwiftVariableDeclaration::class.java),
                PlatformPatterns.psiElement(SwiftTypeDeclaration::class.java)
            )
            .inside(false, PlatformPatterns.psiElement(SwiftTypeDeclaration::class.java))

        /**
         * afterLeaf compares the leaf text literally, so only the exact keyword `var` directly
         * before the element matches.
         */
        private val AFTER_VAR = PlatformPatterns.psiElement()
            .afterLeaf("var")
            .and(INSIDE_VARIABLE_DECLARATION)

        private val AFTER_LET = PlatformPatterns.psiElement()
            .afterLeaf("let")
            .and(INSIDE_VARIABLE_DECLARATION)

        /**
         * Leaves that may come before an operator run for the run to count as standing alone.
         */
        private val OPERATOR_SEPARATORS: TokenSet = TokenSet.create(
            TokenType.WHITE_SPACE,
            SwiftParserTypes.L_CURLY,
            SwiftParserTypes.R_CURLY
        )

        /**
         * Inside a type declaration without crossing a statement owner, at end of line, in an
         * operator position, with the operator run preceded by whitespace or a brace.
         */
        private val INSIDE_OPERATOR_MEMBER = (PlatformPatterns.psiElement()
            .with(SwiftCompletionLocations.NOT_INSIDE_MEMBER_DECLARATION)
            .with(AT_END_OF_LINE))
            .inside(
                true,
                PlatformPatterns.psiElement(SwiftTypeDeclaration::class.java),
                PlatformPatterns.psiElement(SwiftStatementOwner::class.java)
            )
            .and(SwiftCompletionLocations.INSIDE_OPERATOR)
            .with(object : PatternCondition<PsiElement>("operator separated by space") {
                override fun accepts(o: PsiElement, context: ProcessingContext): Boolean {
                    // The leaf before the completion element ends the operator run; if no such
                    // leaf exists, the condition fails.
                    return PsiTreeUtil.prevLeaf(o, true)?.let { isOperatorSeparatedBySpace(it) } ?: false
                }
            })

        /**
         * Moves back over the operator run with skipOperatorsBackward and checks the leaf before
         * it. Whitespace, `{` or `}` there gives true; any other token, or no leaf, gives false.
         */
        private fun isOperatorSeparatedBySpace(operatorEnd: PsiElement): Boolean {
            val operatorStart = operatorEnd.skipOperatorsBackward()
            val nonWhitespaceLeaf =
                PsiTreeUtil.prevLeaf(operatorStart, true)
            return OPERATOR_SEPARATORS.contains(nonWhitespaceLeaf?.node?.elementType)
        }

        /**
         * Requests a member lookup popup on typed operator characters. The actual decision is
         * deferred to doCheckAutoPopup, which AutoPopupController evaluates against the file.
         */
        class SwiftOverrideCompletionAutoPopupHandler : TypedHandlerDelegate() {

            private val AT_NEW_MEMBER_DECLARATION_POSITION =
                object : PatternCondition<PsiElement>("at-new-member-declaration-position") {
                    // If start is not an operator token, returns only its previous leaf. Otherwise
                    // it walks back over the whole operator run and returns the first non-operator
                    // leaf, or null if operators reach back to the file start.
                    private fun prevNonOperatorLeaf(start: PsiElement): PsiElement? {
                        var cur = start
                        if (SwiftPsiUtil.getElementType(cur) !in SwiftTokenTypes.OPERATORS)
                            return PsiTreeUtil.prevLeaf(cur, true)
                        while (SwiftPsiUtil.getElementType(cur) in SwiftTokenTypes.OPERATORS) {
                            cur = PsiTreeUtil.prevLeaf(cur, true) ?: return null
                        }
                        return cur
                    }

                    // True when the leaf before the operator run is a brace or whitespace
                    // containing a newline. Whitespace on the same line makes it recurse from that
                    // whitespace. For "}\n  +" the leaf before `+` is the newline whitespace,
                    // giving true. For "foo +" the recursion reaches `foo`, giving false. A null
                    // leaf falls to the else branch and gives false.
                    private fun atStartPosition(position: PsiElement): Boolean {
                        val pos = prevNonOperatorLeaf(position)
                        return when (pos?.node?.elementType) {
                            SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY -> true
                            TokenType.WHITE_SPACE -> {
                                // pos is non-null here because a null pos would have produced a
                                // null element type and taken the else branch.
                                if (pos!!.text.contains('\n'))
                                    true
                                else
                                    atStartPosition(pos)
                            }
                            else -> false
                        }
                    }

                    override fun accepts(t: PsiElement, context: ProcessingContext?) = atStartPosition(t)
                }

            /**
             * The typed character's parent is the type declaration itself, or an error element
             * directly inside it, and the character starts a new member position.
             */
            private val IN_TYPE_BODY = PlatformPatterns.psiElement()
                .withParent(
                    StandardPatterns.or(
                        PlatformPatterns.psiElement(SwiftTypeDeclaration::class.java),
                        PlatformPatterns
                            .psiElement(PsiErrorElement::class.java)
                            .withParent(SwiftTypeDeclaration::class.java)
                    )
                )
                .with(AT_NEW_MEMBER_DECLARATION_POSITION)

            /**
             * An `=` token the parser placed three levels below a property declaration of a type,
             * while the `=` itself begins a new line. Such a token is still treated as a popup
             * position.
             */
            private val EQUALS_OF_PROPERTY_INITIALIZER_ON_NEW_LINE = PlatformPatterns
                .psiElement(SwiftParserTypes.EQUAL)
                .withSuperParent(
                    3,
                    PlatformPatterns.psiElement(SwiftVariableDeclaration::class.java)
                        .withParent(SwiftTypeDeclaration::class.java)
                )
                .with(AT_NEW_MEMBER_DECLARATION_POSITION)

            /**
             * Inside a type declaration, with the preceding leaf (after skipping whitespace and
             * operators) either being `class` or having a SwiftAttributes within five ancestors.
             * This covers operators typed after modifiers.
             */
            private val AFTER_ATTRIBUTES = PlatformPatterns
                .psiElement()
                .inside(SwiftTypeDeclaration::class.java)
                .and(
                    inOperatorRefAfterLeaf(
                        StandardPatterns.or(
                            PlatformPatterns.psiElement().withAncestor(
                                5,
                                PlatformPatterns.psiElement(SwiftAttributes::class.java)
                            ),
                            PlatformPatterns.psiElement(SwiftParserTypes.CLASS)
                        )
                    )
                )

            /**
             * Always returns CONTINUE so normal typing goes on. The popup is requested only for
             * Swift files and characters that SwiftOperatorUtils reports as operator characters.
             */
            override fun checkAutoPopup(
                charTyped: Char,
                project: Project,
                editor: Editor,
                file: PsiFile
            ): Result {
                if (file is SwiftFile && SwiftOperatorUtils.isOperatorCharacter(project, charTyped)) {
                    AutoPopupController.getInstance(project).autoPopupMemberLookup(editor,
                        CompletionType.BASIC, { f: PsiFile -> doCheckAutoPopup(editor, f) })
                }
                return Result.CONTINUE
            }

            private fun doCheckAutoPopup(editor: Editor, file: PsiFile): Boolean {
                // The element before the caret is the character just typed. At offset 0 there is
                // none, so the result is false.
                val offset = editor.caretModel.offset
                if (offset > 0) {
                    val position = file.findElementAt(offset - 1)
                    return IN_TYPE_BODY.accepts(position) ||
                        AFTER_FUNC.accepts(position) ||
                        AFTER_ATTRIBUTES.accepts(position) ||
                        EQUALS_OF_PROPERTY_INITIALIZER_ON_NEW_LINE.accepts(position)
                }
                return false
            }
        }

        /**
         * Accepts a `class` keyword either as the previous visible leaf or one visible leaf
         * further back, so one token may sit between it and the element. It then returns the type
         * declaration enclosing that keyword, or null if a SwiftStatement comes first or no
         * `class` keyword is found.
         */
        fun findClassDeclaration(element: PsiElement): SwiftAttributesHolder? {
            var keyword = PsiTreeUtil.prevVisibleLeaf(element) ?: return null
            if (SwiftPsiUtil.getElementType(keyword) != SwiftParserTypes.CLASS) {
                keyword = PsiTreeUtil.prevVisibleLeaf(keyword) ?: return null
            }
            // After the optional second step the leaf must be `class`; any other token yields
            // null.
            if (keyword.node?.elementType != SwiftParserTypes.CLASS) return null
            return PsiTreeUtil.getParentOfType(
                keyword,
                SwiftTypeDeclaration::class.java,
                true,
                SwiftStatement::class.java
            )
        }
    }

    init {
        // Type body positions at line start or end. A preceding `class` keyword means the whole
        // declaration from its start is replaced, with its specifiers, CLASS and any attributes
        // before the position merged. Otherwise only attributes written just before the position
        // are considered.
        extendWithResolve(
            CompletionType.BASIC,
            SwiftCompletionLocations.TYPE_BODY
                .and(
                    StandardPatterns.or(
                        PlatformPatterns.psiElement().with(AT_START_OF_LINE),
                        PlatformPatterns.psiElement().with(AT_END_OF_LINE)
                    )
                )
        ) { parameters: CompletionParameters, _: ProcessingContext, result: CompletionResultSet ->
            val position = parameters.position
            val declaration = findClassDeclaration(position)
            if (declaration != null) {
                // The EnumSet clone receives the additions, so the set taken from the
                // declaration's attributes is not changed.
                val declarationSpecifiers = declaration.attributes.declarationSpecifiers.clone()
                declarationSpecifiers.add(SwiftDeclarationSpecifiers.CLASS)
                val attributes = findExistingAttributes(parameters.position)
                attributes?.let { declarationSpecifiers.addAll(it.declarationSpecifiers) }
                // The replacement starts at the declaration start, so the `class` keyword and its
                // modifiers are deleted on insert.
                complete(
                    parameters,
                    result,
                    declaration.textRange.startOffset,
                    declarationSpecifiers,
                    declaration.attributes.attributeList,
                    SwiftOverrideImplementGenerateHandler.GenerationOptions()
                ) { true }
            } else {
                // Without a `class` keyword, the delete start becomes the start of the attributes
                // before the position, or of the position itself.
                complete(
                    parameters,
                    result,
                    findExistingAttributes(parameters.position),
                    SwiftOverrideImplementGenerateHandler.GenerationOptions()
                ) { true }
            }
        }

        // After `func` at line end, only function symbols are offered. The existing attributes of
        // the function being written become the replaced prefix.
        extendWithResolve(
            CompletionType.BASIC,
            AFTER_FUNC_AND_END_OF_LINE
        ) { parameters: CompletionParameters, _: ProcessingContext, result: CompletionResultSet ->
            var position: PsiElement = parameters.position
            while (SwiftPsiUtil.getElementType(position) != SwiftParserTypes.FUNC) {
                // A `func` leaf must exist behind the position because AFTER_FUNC matched with
                // only whitespace, comments and operators skipped; the non-null assertion relies
                // on that.
                position = PsiTreeUtil.prevLeaf(position)!!
            }
            val functionDeclaration = PsiTreeUtil.getParentOfType(position, SwiftFunctionDeclaration::class.java)!!
            complete(
                parameters,
                result,
                functionDeclaration.attributes,
                SwiftOverrideImplementGenerateHandler.GenerationOptions()
            ) { member ->
                member is SwiftFunctionSymbol
            }
        }

        // After `var` in a property of a type, any variable symbol is offered, and the property's
        // attributes form the replaced prefix.
        extendWithResolve(
            CompletionType.BASIC,
            AFTER_VAR
        ) { parameters: CompletionParameters, _: ProcessingContext, result: CompletionResultSet ->
            val propertyDeclaration =
                PsiTreeUtil.getParentOfType(parameters.position, SwiftVariableDeclaration::class.java)!!
            complete(
                parameters,
                result,
                propertyDeclaration.attributes,
                SwiftOverrideImplementGenerateHandler.GenerationOptions()
            ) { it is SwiftVariableSymbol }
        }

        extendWithResolve(
            CompletionType.BASIC,
            AFTER_LET
        ) { parameters: CompletionParameters, _: ProcessingContext, result: CompletionResultSet ->
            val propertyDeclaration =
                PsiTreeUtil.getParentOfType(parameters.position, SwiftVariableDeclaration::class.java)!!
            // After `let`, only read-only settable variables are offered, and preferLet is set on
            // the options passed to the generator.
            val options = SwiftOverrideImplementGenerateHandler.GenerationOptions()
            options.preferLet = true
            complete(
                parameters,
                result,
                propertyDeclaration.attributes,
                options
            ) { it is SwiftSettableVariableSymbol && it.isReadOnly }
        }

        // After a free-standing operator, only operator functions are offered.
        extendWithResolve(
            CompletionType.BASIC,
            INSIDE_OPERATOR_MEMBER
        ) { parameters: CompletionParameters, _: ProcessingContext, result: CompletionResultSet ->
            val position = PsiTreeUtil.prevLeaf(parameters.position, true) ?: return@extendWithResolve
            // Attribute source in order: the type declaration found through a preceding `class`
            // keyword, then the enclosing function declaration, then attributes before the start
            // of the operator run.
            var attributes = findClassDeclaration(position)?.attributes
                ?: PsiTreeUtil.getParentOfType(position, SwiftFunctionDeclaration::class.java)?.attributes
            if (attributes == null) {
                attributes = findExistingAttributes(position.skipOperatorsBackward())
            }

            complete(parameters, result, attributes, SwiftOverrideImplementGenerateHandler.GenerationOptions()) {
                it.declarationKind.isOperatorFunction()
            }
        }
    }

    /**
     * Picks the delete start: the start of the existing attributes if any, otherwise the start of
     * the operator run before the position. A null attributes value yields an empty specifier set
     * and an empty attribute list.
     */
    private fun complete(
        parameters: CompletionParameters,
        result: CompletionResultSet,
        attributes: SwiftAttributes?,
        options: SwiftOverrideImplementGenerateHandler.GenerationOptions,
        filter: (SwiftMemberSymbol) -> Boolean
    ) {
        val element: PsiElement = attributes ?: parameters.position.skipOperatorsBackward()
        complete(
            parameters,
            result,
            element.textRange.startOffset,
            attributes?.declarationSpecifiers
                ?: EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java),
            attributes?.attributeList ?: emptyList(),
            options,
            filter
        )
    }

    /**
     * One SwiftOverrideCompletionHandler both lists the candidates and, through InsertHandler,
     * generates the chosen member with the same specifiers, attributes, options and filter. When
     * it returns null candidates, nothing is added.
     */
    private fun complete(
        parameters: CompletionParameters,
        result: CompletionResultSet,
        replaceStart: Int,
        declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
        attributeList: List<SwiftAttribute>,
        options: SwiftOverrideImplementGenerateHandler.GenerationOptions,
        filter: (SwiftMemberSymbol) -> Boolean
    ) {
        val editor = parameters.editor
        val file = parameters.originalFile

        val handler = SwiftOverrideCompletionHandler(
            editor,
            file,
            declarationSpecifiers,
            attributeList,
            options,
            filter
        )
        val insertHandler = InsertHandler(handler, replaceStart, declarationSpecifiers)

        val candidates = handler.getCompletionCandidates() ?: return

        // Only when the position text is exactly this literal are operator items tried first. If
        // they were added under a non-empty operator prefix, non-operator items are skipped;
        // otherwise both groups are added.
        if (parameters.position.textMatches("IntellijIdeaRulezzz")) {
            if (addOperatorElements(result, candidates, insertHandler, parameters.position)) return
        }
        addNonOperatorElements(result, candidates, insertHandler)
    }

    /**
     * Adds only operator-function candidates, matched by a SwiftOperatorPrefixMatcher built from
     * the position. The return value reports whether that matcher found a non-empty prefix, which
     * the caller uses to skip non-operator items.
     */
    private fun addOperatorElements(
        resultSet: CompletionResultSet,
        candidates: List<SwiftMemberChooserObject>,
        insertHandler: InsertHandler,
        position: PsiElement
    ): Boolean {
        val prefixMatcher = SwiftOperatorPrefixMatcher(position)
        val filteredCandidates = candidates.filter { it.symbol.declarationKind.isOperatorFunction() }

        resultSet
            .withPrefixMatcher(prefixMatcher)
            .addAllElements(
                filteredCandidates.map {
                    SwiftCompletionPriority.withPriority(
                        builder(it).withInsertHandler(insertHandler),
                        SwiftCompletionPriority.OVERRIDE_IMPLEMENT_PRIORITY
                    )
                }
            )
        return prefixMatcher.prefix.isNotEmpty()
    }

    /**
     * Adds the remaining non-operator candidates under a SwiftWithParametersPrefixMatcher built
     * from the current prefix text. It always returns true, and the caller ignores the result.
     */
    private fun addNonOperatorElements(
        resultSet: CompletionResultSet,
        candidates: List<SwiftMemberChooserObject>,
        insertHandler: InsertHandler
    ): Boolean {
        val prefix = resultSet.prefixMatcher.prefix
        val prefixMatcher = SwiftWithParametersPrefixMatcher(prefix, true)
        val filteredCandidates = candidates.filter { !it.symbol.declarationKind.isOperatorFunction() }
        resultSet
            .withPrefixMatcher(prefixMatcher)
            .addAllElements(
                filteredCandidates.map {
                    SwiftCompletionPriority.withPriority(
                        builder(it).withInsertHandler(insertHandler),
                        SwiftCompletionPriority.OVERRIDE_IMPLEMENT_PRIORITY
                    )
                }
            )
        return true
    }

    /**
     * The lookup string is the symbol name, while the displayed text comes from the chooser. The
     * icon row pairs the symbol icon with the overriding or implementing gutter icon. The type
     * text is the containing type's name, and the grayed tail shows " {…}" for functions and " =
     * …" for variables.
     */
    private fun builder(chooser: SwiftMemberChooserObject): LookupElementBuilder =
        LookupElementBuilder.create(chooser, chooser.symbol.name)
            .withPresentableText(chooser.text)
            .withIcon(
                IconManager.getInstance().createRowIcon(
                    chooser.symbol.getIcon(chooser.project),
                    if (chooser.isOverride) AllIcons.Gutter.OverridingMethod else AllIcons.Gutter.ImplementingMethod
                )
            )
            .withTypeText(chooser.symbol.containingTypeSymbol?.presentableName)
            .withTailText(if (chooser.symbol !is SwiftVariableSymbol) " {\u2026}" else " = \u2026", true)

    /**
     * Returns the attributes node enclosing the previous visible leaf, for example modifiers
     * written just before the caret, or null if that leaf is not inside one.
     */
    private fun findExistingAttributes(element: PsiElement): SwiftAttributes? {
        val keyword = PsiTreeUtil.prevVisibleLeaf(element) ?: return null
        return PsiTreeUtil.getParentOfType(keyword, SwiftAttributes::class.java)
    }

    /**
     * deleteStart and declarationSpecifiers are fixed when the lookup items are built, so they
     * describe the text before the caret at completion time.
     */
    private class InsertHandler(
        private val overrideHandler: SwiftOverrideCompletionHandler,
        private val deleteStart: Int,
        private val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>
    ) : com.intellij.codeInsight.completion.InsertHandler<LookupElement> {

        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            // Suppresses the completion character so the typed selection key is not added after
            // the generated member.
            context.setAddCompletionChar(false)
            val editor = context.editor
            val document = editor.document

            // Removes everything from deleteStart to the end of the inserted item, that is,
            // modifiers, `class`, the operator run and the typed prefix, so only the generated
            // member remains.
            document.deleteString(deleteStart, context.tailOffset)
            // Committing keeps the PSI in step with the edited document before the generator reads
            // the file.
            PsiDocumentManager.getInstance(context.project).commitDocument(document)

            val candidate = item.`object` as SwiftMemberChooserObject
            // The candidate's access levels are raised by the access modifiers already written,
            // and the result is stored back on the candidate object.
            candidate.accessLevels = candidate.accessLevels.promote(
                getDeclaredAccessModifiers(declarationSpecifiers)
            )
            overrideHandler.invoke(context.project, editor, context.file, candidate)
        }
    }
}
