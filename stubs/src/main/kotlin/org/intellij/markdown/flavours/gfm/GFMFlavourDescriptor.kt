// Stand-in for the maker's Markdown library (org.intellij.markdown): GitHub-flavoured Markdown (CommonMark with tables).
package org.intellij.markdown.flavours.gfm

import org.commonmark.Extension
import org.commonmark.ext.gfm.tables.TablesExtension
import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor

open class GFMFlavourDescriptor : CommonMarkFlavourDescriptor() {
  override val commonMarkExtensions: List<Extension> get() = listOf(TablesExtension.create())
}
