/*
 * Supplies Swift quick documentation: it maps completion lookups to their declarations, renders a
 * signature hint chosen by symbol kind, and turns the doc comments above a declaration into HTML.
 * findCommentsFor picks the element whose comments apply, and collectComments walks backward over
 * the adjacent doc comments. addDocForElement joins and strips those comments, then
 * appendDescription parses the Markdown into a description block followed by a table of parameter
 * and keyword sections. generateDocumentationContentStub builds the keyword skeleton for an empty
 * doc comment, and one Markdown4jProcessor instance serves every Markdown conversion.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.lang.documentation.CodeDocumentationProvider
import com.intellij.lang.documentation.DocumentationMarkup
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.text.MarkdownUtil
import com.jetbrains.cidr.lang.documentation.CidrDocumentationProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftEnumCase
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
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.ast.findChildOfType
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.ast.impl.ListCompositeNode
import org.intellij.plugins.markdown.lang.parser.MarkdownParserManager
import org.jetbrains.annotations.NonNls
import org.markdown4j.Markdown4jProcessor

class SwiftCodeDocumentationProvider : CidrDocumentationProvider(), CodeDocumentationProvider {

  override fun getDocumentationElementForLookupItem(psiManager: PsiManager?, lookupObject: Any?, element: PsiElement?): PsiElement? {
    // A SwiftSymbolResult is unwrapped to its symbol; any other lookup object is tried directly as
    // a SwiftSymbol, and super handles the case with no symbol or no psiManager.
    val symbol = ((lookupObject as? SwiftSymbolResult)?.symbol ?: lookupObject) as? SwiftSymbol
    return if (symbol != null && psiManager != null) {
      symbol.locateDefinition(psiManager.project)
    }
    else {
      super.getDocumentationElementForLookupItem(psiManager, lookupObject, element)
    }
  }

  /**
   * Returns null unless the element is a declarator with a resolved symbol; a symbol matching no
   * branch leaves the builder empty, which is still wrapped and returned.
   */
  override fun quickDocContent(element: PsiElement, originalElement: PsiElement?, fullDoc: Boolean): String? {
    if (element !is SwiftSymbolDeclarator) return null

    val symbol = element.swiftSymbol ?: return null
    val docBuilder = HtmlBuilder()

    // The combined type/initializer branch comes before the plain SwiftCallableSymbol branch, so a
    // symbol matching both is handled there.
    when (symbol) {
      is SwiftTypeAliasSymbol -> appendTypealiasHint(docBuilder, symbol)
      is SwiftAssociatedTypeSymbol -> appendAssociatedTypeHint(docBuilder, symbol)
      is SwiftGenericParameterSymbol -> appendGenericParameterHint(docBuilder, symbol)
      is SwiftEnumCaseSymbol -> appendEnumCaseHint(docBuilder, symbol, element.project)
      is SwiftVariableSymbol -> appendVariableHint(docBuilder, symbol)
      is SwiftTypeSymbol, is SwiftInitializerSymbol -> {
        // If call expression after variable - resolve it, else use just type
        val callExpression = PsiTreeUtil.getParentOfType(originalElement, SwiftCallExpression::class.java, false)
          ?.advancedResolve()

        val callable = callExpression?.symbol as? SwiftInitializerSymbol
        val substitutor = callExpression?.substitutor
        // When the call's substituted Self differs from the type that declares the initializer,
        // the concrete Self type is shown above the initializer so the reader sees which type is
        // built.
        if (callable != null && substitutor != null && substitutor.self != null && substitutor.self != callable.containingTypeSymbol) {
          appendTypeHint(docBuilder, substitutor.self!!)
          docBuilder.br()
          appendCallableHint(docBuilder, callable)
        }
        else if (callable != null && !callable.isSynthetic) {
          appendCallableHint(docBuilder, callable)
        }
        else if (symbol is SwiftTypeSymbol) {
          appendTypeHint(docBuilder, symbol)
        }
        else if (symbol is SwiftCallableSymbol) {
          appendCallableHint(docBuilder, symbol)
        }
      }
      is SwiftCallableSymbol -> appendCallableHint(docBuilder, symbol)
    }
    return if (fullDoc) {
      docBuilder.wrapWith("pre")
        .wrapWith(DocumentationMarkup.DEFINITION_ELEMENT)
        .toString()
    } else {
      return docBuilder.toString()
    }
  }

  override fun findCommentsFor(element: PsiElement?): List<PsiComment> {
    // In the identifier-pattern and enum-case branches, `return it` leaves the whole function with
    // the element's own comments, and only an empty result falls back to the enclosing declaration
    // or parent.
    val documentedElement: PsiElement? = when (element) {
      null -> null

      // Let's search comments first for variable, then for whole variable declaration
      //     /** Doc for all three vars */
      //     var a = 15, b = 42, c = 1
      //
      // and there is no doc for `b` and `c`
      is SwiftIdentifierPattern ->
        collectComments(PsiTreeUtil.getParentOfType(element, SwiftVariable::class.java))
          .takeIf { it.isNotEmpty() }?.let { return it }
        ?:  PsiTreeUtil.getParentOfType(element, SwiftVariableDeclaration::class.java)

      // comments for an operator sign are taken from its function declaration
      is SwiftOperatorSign -> PsiTreeUtil.getParentOfType(element, SwiftFunctionDeclaration::class.java)

      is SwiftEnumCase ->
        collectComments(element)
          .takeIf { it.isNotEmpty() }?.let { return it }
        ?: element.parent

      else -> element
    }
    // A null element reaches collectComments as null and yields an empty list.
    return collectComments(documentedElement)
  }

  /**
   * Walks backward over whitespace, collecting consecutive doc comments until it reaches a
   * non-comment or a plain comment, then reverses them. For example, "/// a" then "/// b" above a
   * declaration are gathered as [b, a] and returned as [a, b].
   */
  private fun collectComments(documentedElement: PsiElement?): List<PsiComment> {
    var element: PsiElement? = PsiTreeUtil.skipWhitespacesBackward(documentedElement)
    return if (element != null) {
      val all = mutableListOf<PsiComment>()
      while (element is PsiComment && CommentUtil.isDocComment(element)) {
        all.add(element)
        element = PsiTreeUtil.skipWhitespacesBackward(element)
      }
      all.asReversed()
    }
    else emptyList()
  }

  override fun stripCommentBegin(text: String): String =
    CommentUtil.stripComment(text)

  override fun addDocForElement(element: PsiElement, answer: StringBuilder) {
    val comments = findCommentsFor(element)
    // The comment texts are joined with newlines before stripping, so stripCommentBegin sees one
    // block of text.
    val join = comments.joinToString("\n") { it.text }
    appendDescription(answer, element, stripCommentBegin(join))
  }

  /**
   * Top-level list items of the form "Keyword: text" become table sections, and all other content
   * becomes the description; nothing is appended for elements without a Swift symbol.
   */
  private fun appendDescription(answer: StringBuilder, element: PsiElement, markdown: String) {
    if (element !is SwiftSymbolDeclarator) return

    val symbol = element.swiftSymbol ?: return

    val astNode = MarkdownParserManager.parseContent(markdown)

    val descriptionParts = mutableListOf<String>()

    // Splits at the first colon only and returns null when there is none. For example, "Returns:
    // The sum" gives ("Returns", the HTML for "The sum" with a leading <p> removed).
    fun splitByColon(text: CharSequence): Pair<String, String>? {
      val indexOfColon = text.indexOf(':')
      if (indexOfColon == -1) {
        return null;
      }
      val keyword = text.subSequence(0, indexOfColon).toString().trim()
      val description = text.subSequence(indexOfColon + 1, text.length).toString().trim()
      return keyword to markdownToHTML(description).removePrefix("<p>")
    }

    val parameters = mutableListOf<Pair<String, String>>()
    val additionalFields = mutableListOf<Pair<String, String>>()

    for (child in astNode.children) {
      if (child is ListCompositeNode) {
        for (listItem in child.children) {
          // Child index 1 is read as the item's text; an item with fewer children is skipped.
          val item = listItem.children.getOrNull(1) ?: continue

          val contents = item.getTextInNode(markdown).toString()
          val compoundKeyword = splitByColon(contents)

          if (compoundKeyword == null) {
            // A list item without a colon is converted whole and kept as description.
            descriptionParts.add(markdownToHTML(listItem.getTextInNode(markdown).toString()))
            continue
          }

          val (keyword, value) = compoundKeyword
          // Each nested item of a "Parameters:" list is split into a name and a description, so "-
          // x: first" gives ("x", "first"). Nested items without a colon are dropped, as is any
          // text after "Parameters:" itself.
          if (keyword.equals("Parameters", ignoreCase = true)) {
            // Nested list
            listItem.findChildOfType(MarkdownElementTypes.UNORDERED_LIST)?.children?.forEach { innerListItem ->
              if (innerListItem.type == MarkdownElementTypes.LIST_ITEM) {
                val innerItem = innerListItem.children.getOrNull(1)

                if (innerItem != null) {
                  val innerContent = innerItem.getTextInNode(markdown)
                  splitByColon(innerContent)?.let { parameters.add(it) }
                }
              }
            }
          }
          else if (keyword.startsWith("Parameter ", ignoreCase = true)) {
            // The name is whatever follows the first space, so "Parameter  count" gives "count".
            val space = keyword.indexOf(' ')
            parameters.add(keyword.substring(space + 1).trimStart() to value)
          }
          else {
            // Any other keyword becomes a section label, so "returns" is shown as "Returns:".
            additionalFields.add("${keyword.capitalize()}:" to value)
          }
        }
      }
      else {
        var text = child.getTextInNode(markdown).toString()
        // Code blocks and fences keep their raw Markdown text; other nodes are converted, and
        // results that are blank are dropped.
        if (child.type != MarkdownElementTypes.CODE_BLOCK && child.type != MarkdownElementTypes.CODE_FENCE) {
          text = markdownToHTML(text)
        }

        if (text.isNotBlank()) {
          descriptionParts.add(text)
        }
      }
    }

    if (parameters.isNotEmpty()) {
      val table = HtmlBuilder()
      var firstParameter = true
      for ((name, desc) in parameters) {
        // Parameter rows are separated by paragraph tags, and each row is the name in code, an en
        // dash, and the description HTML.
        if (firstParameter) firstParameter = false else table.append(HtmlChunk.p())
        table.append(HtmlChunk.tag("code").child(HtmlChunk.text(name)))
          .nbsp().append(HtmlChunk.htmlEntity("&ndash;")).nbsp().appendRaw(desc)
      }
      // The parameters section is inserted at index 0, so it always comes before the other keyword
      // sections.
      additionalFields.add(0, "Parameters:" to table.toString())
    }

    val descriptionRaw = descriptionParts.joinToString("")
    val rawLines = descriptionRaw.lines()
    // The lines are passed to MarkdownUtil.replaceCodeBlock and then rejoined, so whatever that
    // call leaves in the list is what reaches the output.
    MarkdownUtil.replaceCodeBlock(rawLines)

    val description = rawLines.joinToString("\n")

    // The content div and the sections table are each written only when non-empty, and the
    // containing file is always appended last.
    if (description.isNotEmpty()) {
      answer.append("<div class='content'>")
      answer.append(description)
      answer.append("</div>")
    }

    if (additionalFields.isNotEmpty()) {
      answer.append("<table class='sections'>")
     
      for ((keyword, text) in additionalFields) {
        answer.append("<tr><td valign='top' class='section'><p>")
        answer.append(keyword)
        answer.append("</td><td valign='top'>")
        answer.append("<p>")
        answer.append(text)
        answer.append("</td>")
        answer.append("</tr>")
      }
      answer.append("</table>")
    }

    appendContainingFile(answer, symbol)
  }

  /**
   * One processor instance is shared by every markdownToHTML call on this provider.
   */
  private val markdownProcessor = Markdown4jProcessor()
  
  private fun markdownToHTML(md : String) : String {
    return markdownProcessor.process(md)
  }

  /**
   * A stub is produced only when the first non-whitespace element after the empty comment is a
   * callable declaration; otherwise the result is null.
   */
  override fun generateDocumentationContentStub(emptyComment: PsiComment?): String? =
    (PsiTreeUtil.skipWhitespacesForward(emptyComment) as? SwiftCallableDeclaration<*>)?.let {
      generateDocumentationContentStub(it)
    }

  @NonNls
  fun generateDocumentationContentStub(declaration: SwiftCallableDeclaration<*>): String {
    val answer = StringBuilder()
    answer.append('\n')

    val parameters = declaration.parameterClause?.parameterList?.map {
      it.name ?: "_" // placeholder for unnamed parameters
    }
    if (parameters != null && parameters.isNotEmpty()) { 
      // A single parameter uses the inline "- Parameter name:" form without a trailing space,
      // while two or more use a nested list whose items end in ": ".
      if (parameters.size == 1) {
        answer.append("- Parameter ").append(parameters[0]).append(":\n")
      }
      else {
        answer.append("- Parameters:\n")
        parameters.forEach { answer.append("  - ").append(it).append(": \n") }
      }
    }
    if (declaration.functionResult != null) {
      answer.append("- Returns:\n")
    }
    if (declaration.isThrowing) {
      answer.append("- Throws:\n")
    }

    if (answer.lastOrNull() == '\n') {
      answer.deleteCharAt(answer.length - 1)
    }
    
    return answer.toString()
  }

  /**
   * The given comment is returned as the existing doc comment, and parseContext always returns
   * null.
   */
  override fun findExistingDocComment(contextElement: PsiComment?): PsiComment? = contextElement
  override fun parseContext(startPoint: PsiElement): com.intellij.openapi.util.Pair<PsiElement, PsiComment>? = null
}
