/*
 * Checks the HTML that Xcode12DocumentationHtmlBuilder renders from a documentation page's JSON.
 * Each test first runs the host once with only `exit` and discards its output. It then parses a
 * page with Gson and builds it. The built HTML is searched for expected fragments and passed as
 * the assertion message, so a failure prints it.
 */
package com.jetbrains.cidr.documentation

import com.google.gson.JsonParser
import com.intellij.idea.Main
import com.jetbrains.cidr.documentation.db.json.Xcode12DocumentationHtmlBuilder
import com.jetbrains.cidr.documentation.search.SourceLanguage
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class XcodeDocumentationHtmlTest {
  @Test
  fun `renders an Xcode documentation page and links to the developer site`() {
    // The host run comes before the builder is used; its output goes to a buffer that is never
    // read.
    Main.run(listOf(Files.createTempDirectory("docs").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val page = JsonParser.parseString("""
      {"metadata": {"role": "article", "title": "Views"},
       "identifier": {"url": "doc://com.apple.documentation/documentation/swiftui/views"},
       "abstract": [{"type": "text", "text": "Compose a "}, {"type": "codeVoice", "code": "View<T>"}],
       "references": {}}
    """).asJsonObject
    val html = Xcode12DocumentationHtmlBuilder(page, SourceLanguage.SWIFT, null).build().toString()
    // The title, the text run and the codeVoice run all appear. The `<` and `>` of View<T> come
    // out escaped as &lt; and &gt;.
    assertTrue(html.contains("Views") && html.contains("Compose a ") && html.contains("View&lt;T&gt;"), html)
    assertTrue(html.contains("https://developer.apple.com/documentation/swiftui/views"), html)
    // a page with nothing to show renders nothing
    assertNull(Xcode12DocumentationHtmlBuilder(JsonParser.parseString("""{"metadata": {}}""").asJsonObject, SourceLanguage.SWIFT, null).build())
  }

  @Test
  fun `a code listing breaks after each line, also after one that repeats the last line`() {
    Main.run(listOf(Files.createTempDirectory("docs").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val page = JsonParser.parseString("""
      {"metadata": {"title": "Shapes"},
       "primaryContentSections": [{"kind": "content", "content": [
         {"type": "heading", "anchor": "overview", "level": 2, "text": "Overview"},
         {"type": "codeListing", "syntax": "swift", "code": ["struct A {", "}", "struct B {", "}"]}]}]}
    """).asJsonObject
    val html = Xcode12DocumentationHtmlBuilder(page, SourceLanguage.SWIFT, null).build().toString()
    // The second line `}` equals the last line, yet a <br/> still follows it; after the last line
    // no break is expected.
    assertTrue(html.contains("struct A {<br/>}<br/>struct B {<br/>}"), html)
  }
}
