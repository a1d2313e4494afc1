// Stand-in for the maker's Markdown library (org.intellij.markdown): the composite node types of a Markdown tree.
package org.intellij.markdown

/**
 * Only a subset of the library's node types is listed, so types such as SETEXT_1 or
 * LINK_DEFINITION are missing here.
 */
object MarkdownElementTypes {
  @JvmField val MARKDOWN_FILE = IElementType("MARKDOWN_FILE")
  @JvmField val UNORDERED_LIST = IElementType("UNORDERED_LIST")
  @JvmField val ORDERED_LIST = IElementType("ORDERED_LIST")
  @JvmField val LIST_ITEM = IElementType("LIST_ITEM")
  @JvmField val BLOCK_QUOTE = IElementType("BLOCK_QUOTE")
  @JvmField val CODE_FENCE = IElementType("CODE_FENCE")
  @JvmField val CODE_BLOCK = IElementType("CODE_BLOCK")
  @JvmField val CODE_SPAN = IElementType("CODE_SPAN")
  @JvmField val HTML_BLOCK = IElementType("HTML_BLOCK")
  @JvmField val PARAGRAPH = IElementType("PARAGRAPH")
  @JvmField val EMPH = IElementType("EMPH")
  @JvmField val STRONG = IElementType("STRONG")
  @JvmField val INLINE_LINK = IElementType("INLINE_LINK")
  @JvmField val IMAGE = IElementType("IMAGE")
  @JvmField val ATX_1 = IElementType("ATX_1")
  @JvmField val ATX_2 = IElementType("ATX_2")
  @JvmField val ATX_3 = IElementType("ATX_3")
  @JvmField val ATX_4 = IElementType("ATX_4")
  @JvmField val ATX_5 = IElementType("ATX_5")
  @JvmField val ATX_6 = IElementType("ATX_6")
}
