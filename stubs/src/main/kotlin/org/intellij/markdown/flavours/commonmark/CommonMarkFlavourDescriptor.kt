// Stand-in for the maker's Markdown library (org.intellij.markdown): plain CommonMark.
package org.intellij.markdown.flavours.commonmark

import org.commonmark.Extension
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor

open class CommonMarkFlavourDescriptor : MarkdownFlavourDescriptor {
  override val commonMarkExtensions: List<Extension> get() = emptyList()
}
