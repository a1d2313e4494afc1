// Stand-in for the maker's Markdown library (org.intellij.markdown): the leaf (token) types of a Markdown tree.
package org.intellij.markdown

/**
 * Only some of the library's token types are listed, so tokens such as ATX_HEADER or
 * HARD_LINE_BREAK are missing here.
 */
object MarkdownTokenTypes {
  @JvmField val TEXT = IElementType("TEXT", true)
  @JvmField val EOL = IElementType("EOL", true)
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE", true)
  @JvmField val BACKTICK = IElementType("BACKTICK", true)
  @JvmField val LIST_BULLET = IElementType("LIST_BULLET", true)
  @JvmField val LIST_NUMBER = IElementType("LIST_NUMBER", true)
  @JvmField val CODE_FENCE_START = IElementType("CODE_FENCE_START", true)
  @JvmField val CODE_FENCE_END = IElementType("CODE_FENCE_END", true)
  @JvmField val FENCE_LANG = IElementType("FENCE_LANG", true)
  @JvmField val CODE_FENCE_CONTENT = IElementType("CODE_FENCE_CONTENT", true)
  @JvmField val CODE_LINE = IElementType("CODE_LINE", true)
  @JvmField val HTML_TAG = IElementType("HTML_TAG", true)
  @JvmField val HORIZONTAL_RULE = IElementType("HORIZONTAL_RULE", true)
}
