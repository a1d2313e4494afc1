/*
 * Builds Swift documentation for the IDE: rendered quick docs and hover text, the definition to
 * show for a completion item, and doc comment stubs for callable declarations. generateDoc and
 * getQuickNavigateInfo hand off to the base class's inner methods and wrap their result with
 * wrapDocInHtml. quickDocContent renders a declaration hint chosen by symbol kind, and
 * addDocForElement adds the declaration's doc comment text and its containing file. Stubs list
 * parameters, Returns and Throws from SwiftDocContent and are emitted as line or block comments
 * depending on Swift code style settings.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.application.options.CodeStyle
import com.intellij.lang.documentation.CodeDocumentationProvider
import com.intellij.lang.documentation.DocumentationMarkup
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.codeStyle.IndentHelper
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.documentation.CidrDocumentationProvider
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.documentation.SwiftBuiltinDocumentationTags
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol
import com.jetbrains.swift.lang.documentation.SwiftDocContent.Companion.getSwiftDocContent
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDocumentableDeclaration
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.SwiftGenericParameterClause
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftVirtualDocComment
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftOperatorSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

open class SwiftCodeDocumentationProvider : CidrDocumentationProvider(), CodeDocumentationProvider {
    override fun generateDoc(element: PsiElement?, originalElement: PsiElement?): String? {
        // Returns null whenever isNewApi is set; otherwise the base class result, if not null, is
        // wrapped with wrapDocInHtml.
        if (isNewApi) return null
        return super.generateDocInner(element, originalElement)?.wrapDocInHtml()
    }

    override fun getQuickNavigateInfo(element: PsiElement?, originalElement: PsiElement?): String? {
        if (isNewApi) return null
        return super.getQuickNavigateInfoInner(element, originalElement)?.wrapDocInHtml()
    }

    override fun getDocumentationElementForLookupItem(psiManager: PsiManager?,
                                                      obj: Any?,
                                                      element: PsiElement?): PsiElement? {
        // Lookup items carry either a symbol result or a bare symbol
        val symbol = (obj as? SwiftSymbolResult<*>)?.symbol ?: obj as? SwiftSymbol
        // A symbol alone is not enough, because locateDefinition needs the project. If
        // locateDefinition finds nothing, null is returned and the base class fallback is not
        // tried.
        if (symbol != null && psiManager != null) {
            return symbol.locateDefinition(psiManager.project)
        }
        // Without a Swift symbol, fall back to original implementation
        return super<CidrDocumentationProvider>.getDocumentationElementForLookupItem(psiManager, obj, element)
    }

    /**
     * Branch order matters, because when takes the first match: an initializer symbol always goes
     * to the type/initializer branch and never reaches the later SwiftCallableSymbol branch. With
     * fullDoc the hint is wrapped in pre and then in the definition element; otherwise the bare
     * HTML is returned.
     */
    override fun quickDocContent(element: PsiElement, originalElement: PsiElement?, fullDoc: Boolean): String? {
        val symbol = element.asSwiftSymbol() ?: return null
        val sb = HtmlBuilder()
        when (symbol) {
            is SwiftTypeAliasSymbol -> sb.appendTypealiasHint(symbol)
            is SwiftAssociatedTypeSymbol -> sb.appendAssociatedTypeHint(symbol, element.project)
            is SwiftGenericParameterSymbol -> sb.appendGenericParameterHint(symbol, element.project)
            is SwiftEnumCaseSymbol -> sb.appendEnumCaseHint(symbol, element.project)
            is SwiftVariableSymbol -> sb.appendVariableHint(symbol, originalElement)
            is SwiftTypeSymbol, is SwiftInitializerSymbol -> {
                // Inside a call, describe the initializer that is actually invoked
                val call = PsiTreeUtil.getParentOfType(originalElement, SwiftCallExpression::class.java, false)
                // The search is not strict, so originalElement itself can be the call. A null
                // originalElement, or one outside any call, skips to the plain hints below.
                if (call != null) {
                    val advResolve = call.advancedResolve()
                    val initializer = advResolve.symbol
                    if (initializer is SwiftInitializerSymbol) {
                        val subst = advResolve.substitutor
                        val self = subst.self
                        // When the substitutor's self type is not the type that declares the
                        // initializer, the hint shows the self type first and then the initializer
                        // on the next line.
                        if (self != null && self != initializer.containingTypeSymbol) {
                            sb.appendTypeHint(self)
                            sb.br()
                            sb.appendCallableHint(initializer)
                            return (if (fullDoc) sb.wrapWith("pre").wrapWith(DocumentationMarkup.DEFINITION_ELEMENT) else sb).toString()
                        }

                        // A synthetic initializer with a matching self type is not shown on its
                        // own and falls through to the plain hint for the original symbol.
                        if (!initializer.isSynthetic) {
                            sb.appendCallableHint(initializer)
                            return (if (fullDoc) sb.wrapWith("pre").wrapWith(DocumentationMarkup.DEFINITION_ELEMENT) else sb).toString()
                        }
                    }

                }

                // A type symbol gets its type hint here even when a call was found, if that call
                // did not resolve to a suitable initializer.
                when (symbol) {
                    is SwiftTypeSymbol -> sb.appendTypeHint(symbol)
                    is SwiftCallableSymbol -> sb.appendCallableHint(symbol)
                }
            }
            is SwiftCallableSymbol -> sb.appendCallableHint(symbol)
            is SwiftOperatorSymbol -> sb.appendOperatorHint(symbol)
            is SwiftModuleSymbol -> sb.appendModuleHint(symbol)
            else -> {
                // Any other symbol kind is logged as an error and produces no documentation.
                OCLog.LOG.error("Unhandled documentation for ${symbol.javaClass.simpleName}")
                return null
            }
        }

        return (if (fullDoc) sb.wrapWith("pre").wrapWith(DocumentationMarkup.DEFINITION_ELEMENT) else sb).toString()
    }

    override fun findCommentsFor(element: PsiElement?): List<PsiComment> {
        // Returns an empty list when the element is not documentable, has no effective doc
        // comment, or that comment has no comments.
        if (element !is SwiftDocumentableDeclaration) return emptyList()
        val effectiveDocComment = element.effectiveDocComment ?: return emptyList()
        return effectiveDocComment.comments ?: emptyList()
    }

    override fun stripCommentBegin(text: String): String = CommentUtil.stripComment(text)

    override fun addDocForElement(element: PsiElement, answer: StringBuilder) {
        // An element that does not map to a Swift symbol contributes nothing, not even its doc
        // comment text.
        val symbol = element.asSwiftSymbol() ?: return
        if (element is SwiftDocumentableDeclaration) {
            element.effectiveDocComment?.let { answer.appendDescription(it) }
        }
        answer.appendContainingFile(symbol)
    }

    open fun StringBuilder.appendDescription(comment: SwiftVirtualDocComment) {
        // The comment text is inserted as it is once its markers are stripped, followed by a
        // grayed note from the bundle. When the stripped text is empty, nothing is appended.
        val content = CommentUtil.stripComment(comment.text)
        if (content.isNotEmpty()) {
            append("<div class='content'>")
            append(content)
            append("<p>")
            append("<span class='grayed'>")
            append(SwiftBundle.message("doc.comments.enable.markdown"))
            append("</span>")
            append("</div>")
        }
    }

    override fun parseContext(startPoint: PsiElement): Pair<PsiElement, PsiComment>? = null

    @NlsSafe
    override fun generateDocumentationContentStub(emptyComment: PsiComment?): String? {
        // A stub is only produced when the next non-whitespace element after the comment is a
        // callable declaration; otherwise the result is null.
        val parentElement = PsiTreeUtil.skipWhitespacesForward(emptyComment)
        val declaration = parentElement as? SwiftCallableDeclaration<*> ?: return null
        return generateDocumentationContentStub(declaration).joinToString("\n")
    }

    @NlsSafe
    fun generateDocumentationContentStub(declaration: SwiftCallableDeclaration<*>): List<String> {
        // The list always starts with an empty line. For example, with delimiter "-" and a
        // throwing function f(a:b:) returning Int, the result is "", "- Parameters:", "  - a: ", "
        // - b: ", "- Returns:", "- Throws:".
        val result = mutableListOf("")
        val docTags = declaration.getSwiftDocContent()
        // Without doc content, only the single empty line is returned.
        if (docTags != null) {
            val settings = CodeStyle.getCustomSettings(declaration.containingFile, SwiftCodeStyleSettings::class.java)
            val listItemDelimiter = settings.DOC_COMMENT_LIST_ITEM_DELIMITER.symbol
            result.addAll(generateParameters(docTags, listItemDelimiter))
            if (docTags.returnsNotVoid) result.add("$listItemDelimiter Returns:")
            if (docTags.isThrowing) result.add("$listItemDelimiter Throws:")
        }
        return result
    }

    fun generateDocumentationContentComments(declaration: SwiftCallableDeclaration<*>): Sequence<PsiComment> {
        val factory = SwiftPsiElementFactory.getInstance(declaration.project)
        val settings = CodeStyle.getCustomSettings(declaration.containingFile, SwiftCodeStyleSettings::class.java)
        var stub = generateDocumentationContentStub(declaration)
        // With block comments preferred, the whole stub becomes one string that holds a single
        // block comment. Otherwise each stub line becomes its own comment prefixed with "///".
        if (settings.PREFER_BLOCK_DOC_COMMENTS) {
            stub = createBlockComment(stub, declaration)
        }
        // The sequence is lazy, so comments are created by the factory only as it is iterated, and
        // each new iteration creates new comment elements.
        return stub.asSequence()
            .map { factory.createComment(if (settings.PREFER_BLOCK_DOC_COMMENTS) it else "/// $it") }
    }

    private fun createBlockComment(commentContents: List<String>, declaration: SwiftCallableDeclaration<*>): List<String> {
        val indentSize = IndentHelper.getInstance()
            .getIndent(declaration.containingFile, declaration.node)
        val indentString = " ".repeat(indentSize)

        // Comment lines are indented one space deeper than the declaration itself.
        val commentsIndent = indentString + " "
        // The prefix and postfix newlines put the content on lines of its own. For example, "" and
        // "- Returns:" become "\n\n- Returns:\n".
        val unformattedCommentText = commentContents.joinToString(separator = "\n", prefix = "\n", postfix = "\n")
        val indentedCommentText = CommentUtil.indentDocumentationStub(unformattedCommentText, commentsIndent)
        // When formatting fails, the error is logged and the list comes back empty, so no comments
        // are generated.
        if (indentedCommentText == null) {
            OCLog.LOG.error("Unable to format block documentation for ${declaration.javaClass.simpleName}")
            return listOf()
        }
        return listOf(CommentUtil.convertEOLCommentToBlockComment(indentedCommentText, true))
    }

    private fun generateParameters(swiftDocContent: SwiftDocContent, listItemDelimiter: String): List<String> {
        val result = mutableListOf<String>()
        val parameters = swiftDocContent.parameters
        // One parameter uses the singular tag with the name on one line. Two or more get the
        // plural tag header followed by one two-space-indented item per name, each ending with a
        // space after its colon.
        when (parameters.size) {
            0 -> {}
            1 -> result.add("$listItemDelimiter ${SwiftBuiltinDocumentationTags.parameterTag} ${parameters.single()}:")
            else -> {
                result.add("$listItemDelimiter ${SwiftBuiltinDocumentationTags.parametersTag}:")
                parameters.forEach { parameter ->
                    result.add("  $listItemDelimiter $parameter: ")
                }
            }
        }

        return result
    }

    /**
     * The given comment is returned unchanged as the existing doc comment.
     */
    override fun findExistingDocComment(contextElement: PsiComment?) = contextElement

    fun findDocumentableDeclaration(element: PsiElement) : SwiftCallableDeclaration<*>? {
        // A direct callable parent is used first. Otherwise the code climbs to the nearest
        // parameter clause, generic parameter clause, function result or async/throws clause and
        // takes that clause's parent. The result is null if neither step finds a callable
        // declaration.
        var declaration = element.parent as? SwiftCallableDeclaration<*>
        if (declaration == null) {
            declaration = element.parentOfTypes(
                SwiftParameterClause::class,
                SwiftGenericParameterClause::class,
                SwiftFunctionResult::class,
                SwiftAsyncThrowsClause::class
            )?.parent as? SwiftCallableDeclaration<*>
        }
        return declaration
    }
}
