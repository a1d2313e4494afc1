package com.jetbrains.cidr.documentation

import com.intellij.idea.Main
import com.jetbrains.cidr.documentation.db.json.Xcode12DocumentationHtmlBuilder
import com.jetbrains.cidr.documentation.search.LanguageEntityType
import com.jetbrains.cidr.documentation.search.SourceLanguage
import com.jetbrains.cidr.documentation.search.candidates.XcodeDocumentationCandidateBasedSearch
import com.jetbrains.cidr.documentation.search.candidates.XcodeDocumentationCandidateInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/**
 * Xcode documentation (J44) from behind the paid-edition check: the provider's search asks XcodeMetaData for the element's
 * platform, so the candidates it makes for `print(1)`, `Array<Int>` and `arr.append(2)` are handed to the search with no
 * platform; the pages come from the stand-in Xcode installation's documentation store.
 */
class XcodeDocumentationStoreTest {
  @Test
  fun `the store's pages for print and Array, none for append`() {
    Main.run(listOf(Files.createTempDirectory("xcodedoc").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    fun page(name: String, type: LanguageEntityType, container: String? = null) =
      XcodeDocumentationCandidateBasedSearch.search(XcodeDocumentationCandidateInfo.candidateList(name, listOf(container), type, null, null),
                                                    emptySet(), null, SourceLanguage.SWIFT)
        ?.let { Xcode12DocumentationHtmlBuilder(it.json, SourceLanguage.SWIFT, null).build().toString() }
    val link = "Open in Developer Documentation<icon src=\"AllIcons.Ide.External_link_arrow\"></icon></a></div>"
    fun parameter(name: String, text: String) =
      "<tr><td style=\"white-space:nowrap; padding-right:10px\" valign=\"top\"><tt>$name</tt></td><td valign=\"top\">$text<br></br><br></br></td></tr>"
    assertEquals(
      "<div class=\"content\"><div class=\"definition\"><b>func</b> <b>print</b>(_ items: <b>Any</b>..., separator: String = &quot; &quot;, " +
      "terminator: String = &quot;\\n&quot;)</div><br></br>Prints the items to the standard output." +
      "<br></br><br></br><b>Parameters</b><br></br><table>" + parameter("items", "The items, none or more.") +
      parameter("separator", "Printed between two items.") + parameter("terminator", "Printed after the last item.") +
      "</table><a href=\"https://developer.apple.com/documentation/swift/print(_:separator:terminator:)\">$link",
      page("print(_:separator:terminator:)", LanguageEntityType.Function))
    assertEquals(
      "<div class=\"content\"><div class=\"definition\">@frozen <b>struct</b> <b>Array</b>&lt;Element&gt;</div><br></br>" +
      "A collection of elements in order, reached by index.<br></br><br></br><a href=\"https://developer.apple.com/documentation/swift/array\">$link",
      page("Array", LanguageEntityType.Structure))
    assertEquals(null, page("append(_:)", LanguageEntityType.InstanceMethod, "Array"))
  }
}
