// Stand-in for the maker's Markdown library (org.intellij.markdown): parses Markdown with the served CommonMark parser
// (org.commonmark, source spans on) and hands the tree on in the library's form: composite nodes for blocks and inline
// markup, tokens for the text between them (EOL, WHITE_SPACE), list bullets, backticks and code fence parts, each with
// its range in the parsed text (markup characters between parts, such as the * of emphasis, count as TEXT).
package org.intellij.markdown.parser

import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak
import org.commonmark.parser.IncludeSourceSpans
import org.commonmark.parser.Parser
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor
import org.intellij.markdown.flavours.gfm.GFMElementTypes

class MarkdownParser(private val flavour: MarkdownFlavourDescriptor) {
  fun buildMarkdownTreeFromString(text: String): ASTNode {
    val parser = Parser.builder()
      .extensions(flavour.commonMarkExtensions)
      .includeSourceSpans(IncludeSourceSpans.BLOCKS_AND_INLINES)
      .build()
    val document = parser.parse(text)
    val root = MarkdownNode(MarkdownElementTypes.MARKDOWN_FILE, 0, text.length, document, flavour)
    addChildren(root, document, text)
    return root
  }

  /**
   * Every link is typed INLINE_LINK here, and setext headings get ATX_ names like the others.
   * org.intellij.markdown also has FULL_REFERENCE_LINK, SHORT_REFERENCE_LINK, AUTOLINK, SETEXT_1
   * and SETEXT_2. Any CommonMark node not listed is typed by its Java class name, which is not one
   * of the library's element types.
   */
  private fun typeOf(node: Node): IElementType = when (node) {
    is Paragraph -> MarkdownElementTypes.PARAGRAPH
    is BulletList -> MarkdownElementTypes.UNORDERED_LIST
    is OrderedList -> MarkdownElementTypes.ORDERED_LIST
    is ListItem -> MarkdownElementTypes.LIST_ITEM
    is BlockQuote -> MarkdownElementTypes.BLOCK_QUOTE
    is FencedCodeBlock -> MarkdownElementTypes.CODE_FENCE
    is IndentedCodeBlock -> MarkdownElementTypes.CODE_BLOCK
    is Code -> MarkdownElementTypes.CODE_SPAN
    is HtmlBlock -> MarkdownElementTypes.HTML_BLOCK
    is Emphasis -> MarkdownElementTypes.EMPH
    is StrongEmphasis -> MarkdownElementTypes.STRONG
    is Link -> MarkdownElementTypes.INLINE_LINK
    is Image -> MarkdownElementTypes.IMAGE
    is Heading -> IElementType("ATX_${node.level}")
    is Text -> MarkdownTokenTypes.TEXT
    is HtmlInline -> MarkdownTokenTypes.HTML_TAG
    is ThematicBreak -> MarkdownTokenTypes.HORIZONTAL_RULE
    is TableBlock -> GFMElementTypes.TABLE
    else -> IElementType(node.javaClass.simpleName)
  }

  /** The node's range in the text: from its first source span to the end of its last (null without spans). */
  private fun range(node: Node): IntRange? {
    val spans = node.sourceSpans
    if (spans.isEmpty()) return null
    return spans.first().inputIndex until spans.last().inputIndex + spans.last().length
  }

  private fun addChildren(parent: MarkdownNode, node: Node, text: String) {
    val parts = ArrayList<MarkdownNode>()
    when (node) {
      is Code -> {
        val source = text.substring(parent.startOffset, parent.endOffset)
        val ticks = source.takeWhile { it == '`' }.length
        if (ticks > 0 && source.length >= 2 * ticks) {
          parts += token(MarkdownTokenTypes.BACKTICK, parent.startOffset, parent.startOffset + ticks, parent)
          if (source.length > 2 * ticks) parts += token(MarkdownTokenTypes.TEXT, parent.startOffset + ticks, parent.endOffset - ticks, parent)
          parts += token(MarkdownTokenTypes.BACKTICK, parent.endOffset - ticks, parent.endOffset, parent)
        }
      }
      is FencedCodeBlock -> addFenceParts(parent, node, text, parts)
      is IndentedCodeBlock -> forEachLine(parent, text) { start, end ->
        var from = start
        while (from < end && from - start < 4 && text[from] == ' ') from++
        if (from < end) parts += token(MarkdownTokenTypes.CODE_LINE, from, end, parent)
      }
      else -> {
        var child = node.firstChild
        while (child != null) {
          val r = range(child)
          if (r != null) {
            val childNode = MarkdownNode(typeOf(child), r.first, r.last + 1, child, flavour)
            addChildren(childNode, child, text)
            parts += childNode
          }
          child = child.next
        }
        if (node is ListItem) {
          // the bullet (or number) with the blank after it runs up to the item's first block
          val firstStart = parts.firstOrNull()?.startOffset ?: parent.endOffset
          if (firstStart > parent.startOffset) {
            val marker = if (node.parent is OrderedList) MarkdownTokenTypes.LIST_NUMBER else MarkdownTokenTypes.LIST_BULLET
            parts.add(0, token(marker, parent.startOffset, firstStart, parent))
          }
        }
      }
    }
    // the text between the parts becomes EOL (when it breaks the line) or WHITE_SPACE tokens
    var at = parent.startOffset
    for (part in parts.sortedBy { it.startOffset }) {
      if (part.startOffset > at) parent.add(gap(at, part.startOffset, text, parent))
      parent.add(part)
      at = maxOf(at, part.endOffset)
    }
    if (parts.isNotEmpty() && at < parent.endOffset) parent.add(gap(at, parent.endOffset, text, parent))
  }

  private fun addFenceParts(parent: MarkdownNode, node: FencedCodeBlock, text: String, parts: MutableList<MarkdownNode>) {
    val lines = ArrayList<Pair<Int, Int>>()
    forEachLine(parent, text) { start, end -> lines += start to end }
    val fenceChar = text.getOrNull(lines.firstOrNull()?.let { (s, e) -> (s until e).firstOrNull { text[it] != ' ' } } ?: -1) ?: return
    fun fenceRun(start: Int, end: Int): IntRange? {
      var from = start
      while (from < end && text[from] == ' ') from++
      var to = from
      while (to < end && text[to] == fenceChar) to++
      return if (to - from >= 3) from until to else null
    }
    lines.forEachIndexed { i, (start, end) ->
      val run = if (i == 0 || i == lines.size - 1) fenceRun(start, end) else null
      when {
        i == 0 && run != null -> {
          parts += token(MarkdownTokenTypes.CODE_FENCE_START, run.first, run.last + 1, parent)
          val info = node.info
          if (!info.isNullOrBlank()) {
            val infoStart = text.indexOf(info, run.last + 1)
            if (infoStart in (run.last + 1) until end) parts += token(MarkdownTokenTypes.FENCE_LANG, infoStart, infoStart + info.length, parent)
          }
        }
        i == lines.size - 1 && i > 0 && run != null && text.substring(run.last + 1, end).isBlank() ->
          parts += token(MarkdownTokenTypes.CODE_FENCE_END, run.first, run.last + 1, parent)
        end > start -> parts += token(MarkdownTokenTypes.CODE_FENCE_CONTENT, start, end, parent)
      }
    }
  }

  private fun forEachLine(parent: MarkdownNode, text: String, each: (Int, Int) -> Unit) {
    var start = parent.startOffset
    while (start <= parent.endOffset) {
      var end = text.indexOf('\n', start)
      if (end < 0 || end > parent.endOffset) end = parent.endOffset
      val lineEnd = if (end > start && text[end - 1] == '\r') end - 1 else end
      each(start, lineEnd)
      if (end >= parent.endOffset) break
      start = end + 1
    }
  }

  private fun token(type: IElementType, start: Int, end: Int, parent: MarkdownNode) =
    MarkdownNode(type, start, end, null, parent.flavour)

  private fun gap(start: Int, end: Int, text: String, parent: MarkdownNode): MarkdownNode {
    val gapText = text.substring(start, end)
    // Each gap becomes a single token. A gap holding a line break is all EOL, and markup such as
    // the * of emphasis, a heading's # or a quote's > is TEXT. org.intellij.markdown's lexer gives
    // such markup its own tokens (EMPH, ATX_HEADER, BLOCK_QUOTE) and keeps whitespace apart from
    // line breaks.
    val type = when {
      gapText.contains('\n') -> MarkdownTokenTypes.EOL
      gapText.isBlank() -> MarkdownTokenTypes.WHITE_SPACE
      else -> MarkdownTokenTypes.TEXT // markup such as the * of emphasis
    }
    return token(type, start, end, parent)
  }
}
