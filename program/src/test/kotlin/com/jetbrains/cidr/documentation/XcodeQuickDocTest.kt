/*
 * Checks `quickdoc` on three places in one Swift file: the call to print, the Array type and the
 * append call. The host runs once with the three commands, the project folder is deleted, and the
 * lines after the `Opened` line are compared whole. print and Array render a page with a
 * definition, an abstract and a developer-site link. append renders its own declaration inside the
 * containing struct.
 */
package com.jetbrains.cidr.documentation

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `quickdoc` on standard-library symbols: Xcode's page from the stand-in installation's documentation store, else the declaration's own. */
class XcodeQuickDocTest {
  @Test
  fun `the store's pages for print and Array, the declaration for append`() {
    val dir = Files.createTempDirectory("xcodedoc")
    Files.writeString(dir.resolve("main.swift"), "func run() {\n    var arr: Array<Int> = [1]\n    arr.append(2)\n    print(arr)\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "quickdoc main.swift:4:5\nquickdoc main.swift:2:14\nquickdoc main.swift:3:9\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    // The shared ending of each store page: the link text, the external-link icon, and the closing
    // of the anchor and its div.
    val link = "Open in Developer Documentation<icon src=\"AllIcons.Ide.External_link_arrow\"></icon></a></div>"
    // Builds one row of the Parameters table: the name in <tt> in a non-wrapping cell, and its
    // text followed by two line breaks.
    fun parameter(name: String, text: String) =
      "<tr><td style=\"white-space:nowrap; padding-right:10px\" valign=\"top\"><tt>$name</tt></td><td valign=\"top\">$text<br></br><br></br></td></tr>"
    // The print page lists its three parameters in declaration order. Quotes in the default values
    // are escaped as &quot;.
    assertEquals(listOf(
      "<div class=\"content\"><div class=\"definition\"><b>func</b> <b>print</b>(_ items: <b>Any</b>..., separator: String = &quot; &quot;, " +
      "terminator: String = &quot;\\n&quot;)</div><br></br>Prints the items to the standard output." +
      "<br></br><br></br><b>Parameters</b><br></br><table>" + parameter("items", "The items, none or more.") +
      parameter("separator", "Printed between two items.") +
      parameter("terminator", "Printed after the last item.") +
      "</table><a href=\"https://developer.apple.com/documentation/swift/print(_:separator:terminator:)\">$link",
      "<div class=\"content\"><div class=\"definition\">@frozen <b>struct</b> <b>Array</b>&lt;Element&gt;</div><br></br>" +
      "A collection of elements in order, reached by index.<br></br><br></br><a href=\"https://developer.apple.com/documentation/swift/array\">$link",
      "<html><body><div class=\"definition\"><pre>@frozen public struct Array&lt;Element&gt;: Collection, ExpressibleByArrayLiteral, " +
      "CustomStringConvertible<br/>public mutating func <b>append</b>(<i>newElement:</i> Element)</pre></div>" +
      "<div class='content'><span class='grayed'><i>Swift</i></span></div></body></html>"), out)
  }
}
