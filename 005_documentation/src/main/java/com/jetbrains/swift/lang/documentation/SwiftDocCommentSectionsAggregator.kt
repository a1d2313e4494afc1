/*
 * Collects the discussion text, the parameter callouts and the return text of a Swift doc comment,
 * then joins them into one HTML body. Callers fill the three mutable fields first and then read
 * combinedSections, which rebuilds the HTML on every read.
 */
package com.jetbrains.swift.lang.documentation

internal class SwiftDocCommentSectionsAggregator {
  var discussion: String? = null
  val parameters: MutableList<Callout> = ArrayList()
  var returns: String? = null

  /**
   * Sections come in a fixed order: discussion, then parameters, then returns. A null or empty
   * section is left out, so with nothing set the result is just an empty body element.
   */
  val combinedSections: String
    get() {
      val builder = StringBuilder()
      builder.append("<body>")

      if (discussion != null) {
        builder.append("<div class='content'>")
        builder.append(discussion)
        builder.append("</div>")
      }

      if (parameters.isNotEmpty()) {
        builder.append("<table class='sections'>")
        builder.append("<tr><td valign='top' class='section'><p>")
        builder.append("<b>Parameters:</b>")
        for (callout in parameters) {
          builder.append("<tr><td valign='top' class='section'><p>")
          // Each callout becomes a row whose first cell is the key plus a colon and whose second
          // cell is the body; for example, key "x" gives "x:".
          builder.append(callout.key + ":")
          builder.append("</td><td valign='top'>")
          builder.append(callout.body)
          builder.append("</td>")
        }
        builder.append("</table>")
      }

      if (returns != null) {
        builder.append("<table class='sections'>")
        builder.append("<tr><td valign='top' class='section'><p>")
        builder.append("<b>Returns:</b>")
        builder.append("</td><td valign='top'>")
        builder.append(returns)
        builder.append("</td>")
        builder.append("</table>")
      }

      builder.append("</body>")

      return builder.toString()
    }

  data class Callout(val key: String, var body: String, val isStandaloneParameter: Boolean)
}
