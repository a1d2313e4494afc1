/*
 * Builds the HTML that Swift quick documentation shows and writes doc-comment skeletons for Swift
 * declarations. quickDocContent picks a signature hint by the kind of the resolved symbol.
 * addDocForElement collects the doc comments, strips their markers and passes the Markdown to
 * appendDescription, which sorts list items into parameters and keyword sections and renders the
 * free text and a section table. generateDocumentationContentStub goes the other way, producing an
 * empty Markdown list from a declaration's parameters, result, throws clause or enum cases. The
 * only state held across calls is one shared Markdown processor.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.lang.documentation.CodeDocumentationProvider
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.text.MarkdownUtil
import com.jetbrains.cidr.lang.documentation.CidrDocumentationProvider
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationOwner
import com.jetbrains.swift.psi.SwiftEnumCase
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.petebevin.markdown.MarkdownProcessor
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.ast.findChildOfType
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.ast.impl.ListCompositeNode
import org.intellij.plugins.markdown.lang.parser.MarkdownParserManager

class SwiftCodeDocumentationProvider : CidrDocumentationProvider(), CodeDocumentationProvider {
    /**
     * Returns null when the element is not a Swift declarator, has no symbol, or no branch appends
     * anything. The type-or-initializer branch comes before the final callable branch, so
     * initializer symbols always take it.
     */
    override fun quickDocContent(element: PsiElement, originalElement: PsiElement?, fullDoc: Boolean): String? {
        if (element !is SwiftSymbolDeclarator) return null
        val symbol = element.getSwiftSymbol() ?: return null
        return buildString {
            when {
                symbol is SwiftTypeAliasSymbol -> {
                    appendTypealiasHint(this, symbol)
                }
                symbol is SwiftAssociatedTypeSymbol -> {
                    appendAssociatedTypeHint(this, symbol)
                }
                symbol is SwiftGenericParameterSymbol -> {
                    appendGenericParameterHint(this, symbol)
                }
                symbol is SwiftVariableSymbol -> {
                    appendVariableHint(this, symbol)
                }
                symbol is SwiftEnumCaseSymbol -> {
                    appendEnumCaseHint(this, symbol, element.getProject())
                }
                symbol is SwiftTypeSymbol || symbol is SwiftInitializerSymbol -> {
                    // The search includes originalElement itself; when it sits in a call, the call
                    // is resolved to find which initializer is really used.
                    val callExpr = PsiTreeUtil.getParentOfType(originalElement, SwiftCallExpression::class.java, false)
                    if (callExpr != null) {
                        val result = callExpr.advancedResolve()
                        val ctr = result.symbol
                        if (ctr is SwiftInitializerSymbol) {
                            val substitutor = result.substitutor
                            val initializedType = substitutor.self
                            // When the substituted self type differs from the type that declares
                            // the initializer, both are shown, separated by a line break.
                            if (initializedType != null && initializedType != ctr.containingTypeSymbol) {
                                appendTypeHint(this, initializedType)
                                append("<br/>")
                                appendCallableHint(this, ctr)
                                return@buildString
                            }
                            // A synthetic initializer is not shown on its own; control falls
                            // through to the hint for the hovered symbol.
                            if (!ctr.isSynthetic) {
                                appendCallableHint(this, ctr)
                                return@buildString
                            }
                        }
                    }
                    when (symbol) {
                        is SwiftTypeSymbol -> {
                            appendTypeHint(this, symbol)
                        }
                        is SwiftCallableSymbol -> {
                            appendCallableHint(this, symbol)
                        }
                    }
                }
                symbol is SwiftCallableSymbol -> {
                    appendCallableHint(this, symbol)
                }
            }
        }.let { subresult ->
            if (subresult.isNotEmpty()) {
                return buildString {
                    if (fullDoc) {
                        append("<div class='definition'>")
                        append("<pre>")
                    }
                    append(subresult)
                    if (fullDoc) {
                        append("</pre>")
                        append("</div>")
                    }
                }
            } else {
                return null
            }
        }
    }

    /**
     * Walks outward from the element until a level with comments is found. An identifier pattern
     * first tries its SwiftVariable, then its whole variable declaration. An enum case tries
     * itself, then its parent, so a comment written above the case clause still applies.
     */
    override fun findCommentsFor(element: PsiElement?): MutableList<PsiComment> {
        var element = element
        if (element is SwiftIdentifierPattern) {
            val results = super.findCommentsFor(PsiTreeUtil.getParentOfType(element, SwiftVariable::class.java))
            if (results.size > 0) {
                return results
            }
            element = PsiTreeUtil.getParentOfType(element, SwiftVariableDeclaration::class.java)
        } else if (element is SwiftOperatorSign) {
            // An operator sign has no comments of its own, so its enclosing function declaration
            // is used instead.
            element = PsiTreeUtil.getParentOfType(element, SwiftFunctionDeclaration::class.java)
        }

        if (element is SwiftEnumCase) {
            val results = super.findCommentsFor(element)
            if (results.size > 0) {
                return results
            }
            element = element.parent
        }

        return super.findCommentsFor(element)
    }

    protected override fun stripCommentBegin(text: String): String {
        return CommentUtil.stripComment(text)
    }

    override fun addDocForElement(element: PsiElement, answer: StringBuilder) {
        val comments = findCommentsFor(element)

        // All comment texts are joined with newlines first, so stripCommentBegin runs once over
        // the combined text.
        val rawComment = comments.joinToString("\n") { it.text }
        val comment = stripCommentBegin(rawComment)
        appendDescription(answer, element, comment)
    }

    /**
     * Does nothing unless the element resolves to a Swift symbol. Otherwise it appends a content
     * div for the paragraphs, then a section table, then the containing file.
     */
    private fun appendDescription(builder: StringBuilder, element: PsiElement, md: String) {
        if (element !is SwiftSymbolDeclarator) return
        val symbol = element.getSwiftSymbol() ?: return
        val parse = MarkdownParserManager.parseContent(md)
        val paragraphs = arrayListOf<String>()
        // Splits "keyword: value" and renders the value as HTML
        fun split(text: CharSequence): Pair<String, String>? {
            val sep = text.indexOf(':')
            if (sep == -1) return null
            val keyword = text.subSequence(0, sep).toString().trim()
            val description = text.subSequence(sep + 1, text.length).toString().trim()
            return keyword to markdownToHTML(description).removePrefix("<p>")
        }
        val parameters = ArrayList<Pair<String, String>>()
        val table = ArrayList<Pair<String, String>>()
        for (child in parse.children) {
            when (child) {
                is ListCompositeNode -> {
                    children@ for (listItem in child.children) {
                        // Child 0 of a list item is skipped and child 1 is read as the item's
                        // text. Items that have no child 1 are dropped.
                        val firstChild = listItem.children.getOrNull(1) ?: continue
                        val text = firstChild.getTextInNode(md)
                        val itemData = split(text)
                        // A list item without a colon is not a section, so the whole item is
                        // rendered as an ordinary paragraph.
                        if (itemData == null) {
                            paragraphs += markdownToHTML(listItem.getTextInNode(md).toString())
                            continue@children
                        }
                        val (keyword, description) = itemData
                        when {
                            keyword.equals("Parameters", true) -> {
                                // A "Parameters:" item is read only through its nested bullet
                                // list; each nested "name: text" item adds one parameter, and
                                // nested items without a colon are skipped.
                                val list = listItem.findChildOfType(MarkdownElementTypes.UNORDERED_LIST) ?: continue@children
                                for (parameter in list.children) {
                                    if (parameter.type != MarkdownElementTypes.LIST_ITEM) continue
                                    val parameterFirstChild = parameter.children.getOrNull(1) ?: continue
                                    val parameterData = split(parameterFirstChild.getTextInNode(md)) ?: continue
                                    val (name, parameterDescription) = parameterData
                                    parameters += name to parameterDescription
                                }
                            }
                            keyword.startsWith("Parameter ", true) -> {
                                val space = keyword.indexOf(' ')
                                // The name is taken after the first space, with extra spaces
                                // trimmed, so "Parameter  count: n" gives the name "count".
                                val paramName = keyword.substring(space + 1).trimStart().toString()
                                parameters += paramName to description
                            }
                            else -> {
                                // Any other keyword becomes its own row, for example "returns"
                                // becomes "Returns:". Rows keep the order of the source.
                                table += keyword.capitalize() + ':' to description
                            }
                        }
                    }
                }
                else -> {
                    val text = child.getTextInNode(md).toString()
                    // Code blocks and fences keep their raw text rather than going through the
                    // Markdown processor; blank results are dropped.
                    val paragraph = if (child.type != MarkdownElementTypes.CODE_BLOCK && child.type != MarkdownElementTypes.CODE_FENCE) markdownToHTML(text) else text
                    if (paragraph.isNotBlank()) {
                        paragraphs += paragraph
                    }
                }
            }
        }
        if (parameters.isNotEmpty()) {
            // Parameters share one row, each entry being the name in code followed by an en dash
            // and its text, separated by <p>.
            val paramTable = parameters.joinToString("<p>") { (name, pDescription) ->
                "<code>$name</code> &ndash; $pDescription"
            }
            // Inserted at index 0, so the parameters row always precedes every other section.
            table.add(0, "Parameters:" to paramTable)
        }
        // The paragraphs are joined with no separator and split back into lines, then passed to
        // replaceCodeBlock before being joined again with newlines.
        val lines = paragraphs.joinToString("").lines()
        MarkdownUtil.replaceCodeBlock(lines)
        val description = lines.joinToString("\n")
        if (description.isNotEmpty()) {
            builder.append("<div class='content'>")
            builder.append(description)
            builder.append("</div>")
        }
        if (table.isNotEmpty()) {
            builder.append("<table class='sections'>")
            for ((keyword, value) in table) {
                // Each row has a section-name cell and a value cell, both top-aligned and both
                // opened with <p>.
                builder.append("<tr><td valign='top' class='section'><p>")
                builder.append(keyword)
                builder.append("</td><td valign='top'>")
                builder.append("<p>")
                builder.append(value)
                builder.append("</td>")
                builder.append("</tr>")
            }
            builder.append("</table>")
        }
        appendContainingFile(builder, symbol)
    }

    /**
     * One processor instance is created per provider and reused by every markdownToHTML call.
     */
    private val markdownProcessor = MarkdownProcessor()

    private fun markdownToHTML(md: String): String {
        return markdownProcessor.markdown(md)
    }

    override fun generateDocumentationContentStub(emptyComment: PsiComment?): String? {
        // A stub is offered only when the first non-whitespace element after the empty comment is
        // a Swift declaration owner.
        val declOwner = PsiTreeUtil.skipWhitespacesForward(emptyComment) as? SwiftDeclarationOwner
        if (declOwner != null) {
            return generateDocumentationContentStub(declOwner)
        }
        return null
    }

    /**
     * The output starts with a newline so that the list begins below the comment opener. For
     * example, a throwing func with parameters a and b that returns Int gives "- Parameters:" with
     * nested "a: " and "b: " items, then "- Returns:" and "- Throws:".
     */
    fun generateDocumentationContentStub(declaration: SwiftDeclarationOwner): String {
        val sb = StringBuilder()
        sb.append('\n')
        if (declaration is SwiftCallableDeclaration) {
            // A parameter without a name is written as "_".
            val parameters = declaration.parameterClause?.parameterList?.map { p -> p.name ?: "_" }
            if (parameters != null && parameters.isNotEmpty()) {
                // A single parameter uses the inline "Parameter name:" form; two or more use the
                // nested Parameters list that appendDescription also reads.
                if (parameters.size == 1) {
                    sb.append("- Parameter ")
                    sb.append(parameters[0])
                    sb.append(":\n")
                } else {
                    sb.append("- Parameters:\n")
                    for (parameter in parameters) {
                        sb.append("  - ")
                        sb.append(parameter)
                        sb.append(": \n")
                    }
                }
            }
            if (declaration.functionResult != null) {
                sb.append("- Returns:\n")
            }
            if (declaration.isThrowing) {
                sb.append("- Throws:\n")
            }
        } else if (declaration is SwiftEnumDeclaration) {
            // Each case in each case clause gets its own "name: " item, in source order.
            for (clause in declaration.enumCaseClauseList) {
                for (case in clause.enumCaseList) {
                    sb.append("- ")
                    sb.append(case.name)
                    sb.append(": \n")
                }
            }
        }
        // Removes the final newline. A declaration that yields no items reduces to an empty
        // string.
        if (sb.lastOrNull() == '\n') {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.toString()
    }

    override fun parseContext(startPoint: PsiElement): com.intellij.openapi.util.Pair<PsiElement, PsiComment>? {
        // Always returns null, so no context pair is ever offered.
        return null
    }

    /**
     * Returns the given comment as it is, null included.
     */
    override fun findExistingDocComment(contextElement: PsiComment?): PsiComment? {
        return contextElement
    }
}
