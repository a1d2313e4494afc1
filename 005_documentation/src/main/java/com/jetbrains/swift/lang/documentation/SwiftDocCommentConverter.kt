/*
 * Converts the text of a Swift virtual doc comment into HTML and collects the result in a
 * SwiftDocCommentSectionsAggregator, split into discussion, parameters, returns and tag callouts.
 * toHtml picks one of two paths: a line-based HeaderDoc parser when the text starts with '@', or a
 * walk over a CommonMark tree. The tree walk appends to a shared discussion builder and sends list
 * items and '@' paragraphs to the callout parsers, which render each callout body as Markdown.
 * Inline code spans can become links to targets that are resolved from DocC symbol links in the
 * real PSI comment. Code snippets are highlighted or escaped according to the documentation
 * settings.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.lang.Language
import com.intellij.lang.documentation.DocumentationSettings
import com.intellij.openapi.editor.HighlighterColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.richcopy.HtmlSyntaxInfoUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementsAtOffsetUp
import com.intellij.psi.util.siblings
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.cidr.lang.documentation.doxygen.api.DoxygenCmd
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.documentation.SwiftBuiltinDocumentationTags
import com.jetbrains.swift.psi.SwiftBlockComment
import com.jetbrains.swift.psi.SwiftComment
import com.jetbrains.swift.psi.SwiftEolComment
import com.jetbrains.swift.psi.SwiftVirtualDocComment
import com.jetbrains.swift.psi.impl.CommentUtil
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor
import org.intellij.markdown.flavours.gfm.GFMElementTypes
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.MarkdownParser
import java.util.Locale

/**
 * Every getText call slices offsets out of strippedComment, so it only works for nodes of a tree
 * that was parsed from that exact string.
 */
internal class SwiftDocCommentConverter(private val comment: SwiftVirtualDocComment) {
  /**
   * Leading whitespace of the content is dropped first, and then the common indent of the
   * remaining lines is removed.
   */
  private val strippedComment: String = comment.content.trimStart().toString().trimIndent()

  fun toHtml(): String {
    return when {
      // Only the first character decides the path, so a comment starting with '@' never goes
      // through the Markdown tree walk.
      strippedComment.startsWith('@') -> extractHeaderDocSectionsAsHtml(strippedComment)
      else -> {
        val mdParser = MarkdownParser(CommonMarkFlavourDescriptor())
        val root = mdParser.buildMarkdownTreeFromString(strippedComment)
        extractSectionsAsHtml(root)
      }
    }.combinedSections
  }

  /**
   * Nodes of trees built from other strings, as in checkForCallout and tableToHTML, must not use
   * this, because their offsets would point into the wrong text.
   */
  private fun ASTNode.getText(): String = getTextInNode(strippedComment).toString()

  /**
   * The action receives a callback that recurses into the node's children, and recursion only
   * happens if the action calls it. A branch that skips the callback handles its whole subtree
   * itself.
   */
  private fun visit(node: ASTNode, action: ASTNode.(() -> Unit) -> Unit) {
    node.action {
      node.children.forEach { visit(it, action) }
    }
  }

  private fun extractSectionsAsHtml(root: ASTNode): SwiftDocCommentSectionsAggregator {
    // Set by FENCE_LANG tokens, which come before the fence's content lines, and used as the
    // language for those lines.
    var currentCodeFenceLang = "swift"
    val discussion = StringBuilder()
    val sections = SwiftDocCommentSectionsAggregator()
    visit(root) { processChildren ->
      val nodeText = getText()
      when (type) {
        // Only the root recurses automatically, so each top-level node is dispatched by the
        // branches below.
        MarkdownElementTypes.MARKDOWN_FILE -> processChildren()
        // The whole list is handled by processUnorderedList, and its children are not visited
        // here.
        MarkdownElementTypes.UNORDERED_LIST -> processUnorderedList(sections, this, discussion)
        MarkdownTokenTypes.FENCE_LANG -> {
          currentCodeFenceLang = nodeText
        }
        MarkdownElementTypes.CODE_SPAN -> {
          // The delimiter is the first backtick run. For "``a`b``" it is "``", and stripping it
          // from both ends leaves "a`b".
          children
            .firstOrNull { it.type == MarkdownTokenTypes.BACKTICK }
            ?.getText()
            ?.let { delimiter ->
              val text = getText().substring(delimiter.length).removeSuffix(delimiter)
              // Produces a psi_element link made of the target's file path and offset, joined by
              // '#'. Without a resolved target, the span is rendered without a link.
              val psiLink = resolveDocCSymbolReferenceToLocation(text)?.let { "${it.first}#${it.second}" }
              if (psiLink != null) {
                discussion.append("""<a href="psi_element://$psiLink">""")
              }
              discussion.append("""<code style='font-size:${DocumentationSettings.getMonospaceFontSizeCorrection(true)}%;'>""")
              // Inline spans are always lexed as Swift, whatever the language of the last code
              // fence.
              appendCode(discussion, isHighLightingEnabled(this), comment.project, SwiftLanguage.INSTANCE, text)
              discussion.append("</code>")
              if (psiLink != null) {
                discussion.append("</a>")
              }
            }
        }
        MarkdownElementTypes.CODE_BLOCK, MarkdownElementTypes.CODE_FENCE -> {
          // The wrapper is opened before the children are visited, so their code lines land inside
          // it.
          discussion.append("""<pre><code style='font-size:${DocumentationSettings.getMonospaceFontSizeCorrection(true)}%;'>""")
          processChildren()
          discussion.append("</code></pre>")
        }
        // Fence markers are leaf tokens, so recursing emits nothing and the backticks stay out of
        // the HTML.
        MarkdownTokenTypes.CODE_FENCE_END, MarkdownTokenTypes.CODE_FENCE_START -> {
          processChildren()
        }
        // Each code line is rendered on its own and followed by <br>. EOL tokens inside a fence
        // have no PARAGRAPH parent, so they add nothing.
        MarkdownTokenTypes.CODE_LINE, MarkdownTokenTypes.CODE_FENCE_CONTENT -> {
          appendCode(
            discussion,
            isHighLightingEnabled(this),
            comment.project,
            guessLanguage(currentCodeFenceLang) ?: SwiftLanguage.INSTANCE,
            nodeText
          )
          discussion.append("<br>")
        }
        MarkdownElementTypes.PARAGRAPH -> {
          // Heuristic: a paragraph holding both "|" and "---" is reparsed as GFM, and tableToHTML
          // falls back to CommonMark when the result is not a table.
          if (nodeText.contains("|") && nodeText.contains("---")) {
            discussion.append(tableToHTML(nodeText))
          } else if (nodeText.startsWith("@")) processHeaderDocLines(nodeText, discussion, sections)
          else {
            discussion.append("<p>")
            processChildren()
            discussion.append("</p>")
          }
        }
        MarkdownTokenTypes.EOL -> {
          // Line breaks inside a paragraph become spaces, so the wrapped lines join into one line;
          // elsewhere they are dropped.
          discussion.append(if (parent?.type == MarkdownElementTypes.PARAGRAPH) " " else "")
        }
        else -> {
          // Any other node is rendered by the library's generator, using offsets into
          // strippedComment.
          discussion.append(markdownToHTML(this, strippedComment))
        }
      }
    }
    // This runs after the walk, so it replaces any discussion value that processHeaderDocLines set
    // for an '@' paragraph.
    sections.discussion = discussion.toString()
    return sections
  }

  // Looks up the DocC symbol link with the given text in the PSI doc comment and returns the target's file path and offset.
  private fun resolveDocCSymbolReferenceToLocation(reference: String): Pair<String, Int>? {
      val containingFile = comment.containingFile
      // Takes the first SwiftComment found while walking up from the elements at the virtual
      // comment's start offset.
      val docComment = containingFile.elementsAtOffsetUp(comment.startOffset)
        .asSequence()
        .mapNotNull { it.first as? SwiftComment }
        .firstOrNull() ?: return null

      if (!CommentUtil.isDocComment(docComment)) return null

      // A doc comment can span several sibling comments. The range runs from docComment up to the
      // first element that is neither whitespace nor a comment.
      val nextAfterComment = PsiTreeUtil.skipWhitespacesAndCommentsForward(docComment) ?: return null
      val prevComments = docComment.siblings().takeWhile { it !== nextAfterComment }

      val docCSymbolReferenceElement= prevComments.flatMap {
            when (it) {
                is SwiftBlockComment -> it.doccSymbolReferenceLinkList ?: emptyList()
                is SwiftEolComment -> it.doccSymbolReferenceLinkList ?: emptyList()
                else -> emptyList()
            }
      }.find { it.doccSymbolReferenceElement.doccReferenceText == reference
      }?: return null

      val dest = docCSymbolReferenceElement.doccSymbolReferenceElement.resolveToSymbol() ?: return null
      // Yields null when the target has no containing file.
      return Pair(dest.containingFile?.path ?: return null, dest.offset)
  }

  private fun parseCallout(content: String): SwiftDocCommentSectionsAggregator.Callout? {
    // Example: "- Parameter x: the value" becomes "Parameter x: the value", colonIndex is 11, and
    // keyStart 9 skips "Parameter". The key " x" is trimmed to "x" and the value is "the value".
    val text = content.removeListMarker()
    val colonIndex = text.indexOf(':')
    // A list item without a colon is not a callout, and the caller renders it as a plain list
    // item.
    if (colonIndex == -1) return null
    // The trailing space is required, so "Parameters: ..." is not a parameter callout; its key is
    // "Parameters".
    val isParameterCallout = text.startsWith("Parameter ", ignoreCase = true)
    val keyStart = if (isParameterCallout) 9 else 0
    val valueStart = colonIndex + 1
    return parseCallout(text, keyStart, colonIndex, valueStart, isParameterCallout)
  }

  // Parses "command description" or "param name description" (the leading '@' already removed).
  private fun parseHeaderDocCallout(content: String): SwiftDocCommentSectionsAggregator.Callout? {
    // Example for "param x the value" (the existing comment's notation): firstSpace is 5 and
    // secondSpace is 7. So the callout key is "x" and the body is "the value". For "param x",
    // secondSpace falls back to the length, 7, and the body is empty.
    val firstSpace = content.indexOf(' ')
    val secondSpace = content.indexOf(' ', firstSpace + 1).let { if (it == -1) content.length else it }
    // With no space at all, as in "@return" with nothing after it, there is no callout, and
    // processLines treats the line as an unparsed discussion tag.
    if (firstSpace == -1) return null
    val isParameterCallout = content.startsWith(DoxygenCmd.PARAM.toString(), true)
    val keyStart = if (isParameterCallout) firstSpace + 1 else 0
    val keyEnd = if (isParameterCallout) secondSpace else firstSpace
    // minOf keeps the index inside the string when there is no body, so substring returns ""
    // instead of throwing.
    val valueStart = minOf((if (isParameterCallout) secondSpace else firstSpace) + 1, content.length)
    return parseCallout(content, keyStart, keyEnd, valueStart, isParameterCallout)
  }

  private fun parseCallout(text: String, keyStart: Int, keyEnd: Int, valueStart: Int, isParameterCallout: Boolean):
    SwiftDocCommentSectionsAggregator.Callout {
    val calloutKey = text.substring(keyStart, keyEnd).trim()
    val calloutValue = text.substring(valueStart).trim()
    return SwiftDocCommentSectionsAggregator.Callout(calloutKey, calloutValue, isParameterCallout)
  }

  private fun checkForCallout(node: ASTNode, capitalize: Boolean): SwiftDocCommentSectionsAggregator.Callout? {
    // Child 0 of a list item is its marker and child 1 must be its first paragraph; any other
    // shape is not a callout.
    if (node.children.size < 2) return null
    if (node.children[1].type != MarkdownElementTypes.PARAGRAPH) return null
    val rawText: String = node.children[1].getText()
    val callout = parseCallout(rawText)
    return checkForCallout(callout, capitalize, node)
  }

  private fun checkForCallout(content: String): SwiftDocCommentSectionsAggregator.Callout? {
    val callout = parseHeaderDocCallout(content.drop(1))
    return checkForCallout(callout, true, null)
  }

  private fun checkForCallout(
    callout: SwiftDocCommentSectionsAggregator.Callout?,
    capitalize: Boolean,
    node: ASTNode?,
  ): SwiftDocCommentSectionsAggregator.Callout? {
    if (callout == null) return null
    val (rawKey, value, isParamCallout) = callout
    // Parameter names keep their case. Other keys get a capital first letter, so "returns" becomes
    // "Returns" and matches the comparisons in processUnorderedList.
    val key: String = if (capitalize && !isParamCallout) capitalize(rawKey) else rawKey
    // A "Parameters" group header gets an empty body; the caller reads its nested list instead.
    if (key == "Parameters") return SwiftDocCommentSectionsAggregator.Callout(key, "", false)
    // The body is the callout value plus the rest of the item's children, parsed as fresh
    // Markdown. The outer <p> is stripped so that a single-paragraph body renders inline.
    val body: String = (if (node != null) value + "\n" + getExtendedDescription(node) else value).let { body ->
      val mdParser = MarkdownParser(CommonMarkFlavourDescriptor())
      val tree = mdParser.buildMarkdownTreeFromString(body)
      markdownToHTML(tree, body).removeSurrounding("<p>", "</p>")
    }
    return SwiftDocCommentSectionsAggregator.Callout(key, body, isParamCallout)
  }

  private fun getExtendedDescription(node: ASTNode): String {
    // Skips the marker and the first paragraph, which already supplied the callout value.
    return node.children.drop(2).joinToString("") { it.getText() }.trimIndent()
  }

  private fun processUnorderedList(sections: SwiftDocCommentSectionsAggregator, node: ASTNode, discussion: StringBuilder) {
    val remainingDiscussion = StringBuilder()
    val tagDiscussion = mutableListOf<SwiftDocCommentSectionsAggregator.Callout>()
    node.findListItems().forEach {
      val callout = checkForCallout(it, true)
      // The order of checks matters. Group headers expand their nested items, and a later Returns
      // replaces an earlier one. Known tags are collected, and anything else, including colon
      // items with unknown keys, stays an ordinary list item.
      if (callout != null && callout.isStandaloneParameter) sections.parameters.add(callout)
      else if (callout != null && callout.key == "Parameters") {
        it.findNestedParameterListItems()?.forEach { item ->
          checkForCallout(item, false)?.let { callout -> sections.parameters.add(callout) }
        }
      } else if (callout != null && callout.key == "Returns") sections.returns = callout.body
      else if (callout != null && SwiftBuiltinDocumentationTags.allTags.contains(callout.key)) tagDiscussion.add(callout)
      else remainingDiscussion.append(markdownToHTML(it, strippedComment))
    }
    // All leftover items are rewrapped in a single <ul>, followed by the tag callouts, each with a
    // bold key above its body.
    if (remainingDiscussion.isNotEmpty()) discussion.append("<ul>$remainingDiscussion</ul>")
    if (tagDiscussion.isNotEmpty()) tagDiscussion.joinTo(discussion, "") { "<p><b>${it.key}:</b><br>${it.body}</p>" }
  }

  private fun extractHeaderDocSectionsAsHtml(text: String): SwiftDocCommentSectionsAggregator {
    val discussion = StringBuilder()
    val sections = SwiftDocCommentSectionsAggregator()
    processHeaderDocLines(text, discussion, sections)
    return sections
  }

  private fun processHeaderDocLines(text: String, discussion: StringBuilder, sections: SwiftDocCommentSectionsAggregator) {
    // The tag callouts are appended after whatever the discussion builder already holds.
    val tagDiscussion = processLines(text, sections)
    if (tagDiscussion.isNotEmpty()) tagDiscussion.joinTo(discussion, "") { "<p><b>${it.key}:</b><br>${it.body}</p>" }
    sections.discussion = discussion.toString()
  }

  // Lines starting with '@' open a new section; other lines are appended to the section opened last.
  private fun processLines(text: String, sections: SwiftDocCommentSectionsAggregator): MutableList<SwiftDocCommentSectionsAggregator.Callout> {
    // Tracks which section continuation lines extend. It is null until the first '@' line, so
    // lines before that line are dropped.
    var state: SectionType? = null
    val tagDiscussion = mutableListOf<SwiftDocCommentSectionsAggregator.Callout>()
    text.split('\n').forEach {
      val trimmedLine = it.trimStart()
      if (trimmedLine.startsWith('@')) {
        checkForCallout(trimmedLine).let { callout ->
          state = when {
            callout != null && callout.isStandaloneParameter -> {
              sections.parameters.add(callout)
              SectionType.PARAMETERS
            }
            // The callout may be null here, and a null key never equals the RESULT command text.
            callout?.key.equals(DoxygenCmd.RESULT.toString(), true) -> {
              // A later result line replaces the body of an earlier one.
              sections.returns = callout?.body
              SectionType.RETURNS
            }
            else -> {
              if (callout != null) tagDiscussion.add(callout)
              SectionType.DISCUSSION
            }
          }
        }
      } else {
        val value = "<br>" + trimmedLine
        when (state) {
          // PARAMETERS is only set right after a parameter was added, so last() always finds an
          // element.
          SectionType.PARAMETERS -> sections.parameters.last().let { it.body += value }
          SectionType.RETURNS -> sections.returns += value
          // Continuation lines go to the most recently collected tag, and they are dropped when no
          // tag has been collected yet.
          SectionType.DISCUSSION -> tagDiscussion.lastOrNull()?.let { it.body += value }
          else -> Unit
        }
      }
    }
    return tagDiscussion
  }

  private fun markdownToHTML(node: ASTNode, commentText: String): String {
    val htmlGen = HtmlGenerator(commentText, node, CommonMarkFlavourDescriptor())
    // The generator wraps its output in a body element, which is stripped so that the fragment can
    // be concatenated.
    val htmlString: String = htmlGen.generateHtml().removeSurrounding("<body>", "</body>")
    // When the generator yields nothing, the node's raw text is used, unless the whole source text
    // is blank.
    return htmlString.ifEmpty { if (commentText.isBlank()) "" else node.getText() }
  }

  private fun tableToHTML(md: String): String {
    val markdownProcessor = MarkdownParser(GFMFlavourDescriptor())
    val root = markdownProcessor.buildMarkdownTreeFromString(md)
    // Only the first child of the reparsed tree is checked for a table.
    if (root.children.firstOrNull()?.type != GFMElementTypes.TABLE) return markdownToHTML(root, md)
    val gfmGen = HtmlGenerator(md, root, GFMFlavourDescriptor())
    val htmlString: String = gfmGen.generateHtml().removeSurrounding("<body>", "</body>")
    return htmlString
  }

  private fun appendCode(sb: StringBuilder, doHighlighting: Boolean, project: Project, language: Language, codeSnippet: String) {
    if (doHighlighting) {
      val html = StringBuilder()
      HtmlSyntaxInfoUtil.appendHighlightedByLexerAndEncodedAsHtmlCodeSnippet(html, project, language, codeSnippet, false,
                                                                             DocumentationSettings.getHighlightingSaturation(true))
      // The attributes are cloned before being changed, so the global scheme keeps its background
      // color. Only this span loses it.
      val attributes = EditorColorsManager.getInstance().globalScheme.getAttributes(HighlighterColors.TEXT).clone().apply {
        backgroundColor = null
      }
      HtmlSyntaxInfoUtil.appendStyledSpan(sb, attributes, html.toString(), DocumentationSettings.getHighlightingSaturation(true))
    }
    else sb.append(StringUtil.escapeXmlEntities(codeSnippet))
  }

  private fun isHighLightingEnabled(node: ASTNode): Boolean {
    if ((node.type == MarkdownTokenTypes.CODE_FENCE_CONTENT || node.type == MarkdownTokenTypes.CODE_LINE) &&
        DocumentationSettings.isHighlightingOfCodeBlocksEnabled()) {
      return true
    }
    if (node.type == MarkdownElementTypes.CODE_SPAN &&
        DocumentationSettings.getInlineCodeHighlightingMode() != DocumentationSettings.InlineCodeHighlightingMode.NO_HIGHLIGHTING) {
      // Inline spans delimited by double backticks are never highlighted. For example, "``x``"
      // stays plain, while "`x`" is highlighted when the setting allows it.
      return node.children.firstOrNull { it.type == MarkdownTokenTypes.BACKTICK }?.getText() != "``"
    }
    return false
  }

  private fun guessLanguage(name: String): Language? {
    // The lowercased name is tried as an exact ID first, and then compared with the lowercased ID
    // of every registered language. Returns null for unknown names, and callers fall back to
    // Swift.
    val id = StringUtil.toLowerCase(name)
    return Language.findLanguageByID(id)
           ?: Language.getRegisteredLanguages().firstOrNull { StringUtil.toLowerCase(it.id) == id }
  }

  private fun capitalize(value: String): String {
    // Only a lowercase first character changes, using the default locale's titlecase; "x" becomes
    // "X" and an empty string is returned unchanged.
    return if (value.isNotEmpty()) value[0].let { (if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()) + value.substring(1) }
    else value
  }

  private fun ASTNode.findNestedParameterListItems(): List<ASTNode>? {
    return children.firstOrNull { it.type == MarkdownElementTypes.UNORDERED_LIST }?.findListItems()
  }

  private fun ASTNode.findListItems(): List<ASTNode> {
    return children.filter { it.type == MarkdownElementTypes.LIST_ITEM }
  }

  private fun String.removeListMarker(): String {
    val listMarkers = listOf('+', '-', '*')
    // Skips leading whitespace and any mix of '+', '-' and '*', so "- * x" becomes "x". Text made
    // only of markers and whitespace is returned unchanged.
    val beginningOfRealContent = indexOfFirst { !it.isWhitespace() && it !in listMarkers }
    return if (beginningOfRealContent != -1) drop(beginningOfRealContent) else this
  }
}
