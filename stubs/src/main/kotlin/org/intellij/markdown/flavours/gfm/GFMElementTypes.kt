// Stand-in for the maker's Markdown library (org.intellij.markdown): the node types GitHub-flavoured Markdown adds.
package org.intellij.markdown.flavours.gfm

import org.intellij.markdown.IElementType

object GFMElementTypes {
  @JvmField val TABLE = IElementType("TABLE")
  @JvmField val HEADER = IElementType("HEADER")
  @JvmField val ROW = IElementType("ROW")
  @JvmField val STRIKETHROUGH = IElementType("STRIKETHROUGH")
}
