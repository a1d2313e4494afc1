// Stand-in for the maker's Markdown library (org.intellij.markdown): HTML of a Markdown tree node, rendered by the served
// CommonMark renderer (org.commonmark) from the node the tree was built from; tokens give their escaped text. The file
// node's HTML is wrapped in <body>, and block HTML is written without the line breaks between tags.
package org.intellij.markdown.html

import org.commonmark.renderer.html.HtmlRenderer
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor
import org.intellij.markdown.parser.MarkdownNode

class HtmlGenerator(
  private val markdownText: String,
  private val root: ASTNode,
  private val flavour: MarkdownFlavourDescriptor,
) {
  fun generateHtml(): String {
    val node = (root as? MarkdownNode)?.commonMarkNode
    val html = if (node != null) {
      HtmlRenderer.builder().extensions(flavour.commonMarkExtensions).build().render(node)
        .trimEnd('\n').replace(Regex(">\\n+<"), "><")
    }
    else escape(root.getTextInNode(markdownText).toString())
    return if (root.type == MarkdownElementTypes.MARKDOWN_FILE) "<body>$html</body>" else html
  }

  private fun escape(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
