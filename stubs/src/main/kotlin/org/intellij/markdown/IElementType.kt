// Stand-in for the maker's Markdown library (org.intellij.markdown, served by no registry): the type of a Markdown tree node.
package org.intellij.markdown

open class IElementType(val name: String, val isToken: Boolean = false) {
  override fun toString(): String = "Markdown:$name"
}
