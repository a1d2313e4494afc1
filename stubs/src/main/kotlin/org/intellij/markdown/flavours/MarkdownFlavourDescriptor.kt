// Stand-in for the maker's Markdown library (org.intellij.markdown): a Markdown dialect, here the extensions of the
// served CommonMark parser (org.commonmark) it parses and renders with.
package org.intellij.markdown.flavours

import org.commonmark.Extension

interface MarkdownFlavourDescriptor {
  val commonMarkExtensions: List<Extension>
}
