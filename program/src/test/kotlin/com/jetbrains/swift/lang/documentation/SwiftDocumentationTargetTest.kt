/*
 * Tests the `doctarget FILE:LINE:COL` command. For each position it prints two lines: the target's
 * presentation (the name, then " | " and the enclosing type if there is one) and its documentation
 * as HTML. The documentation holds the definition, the rendered Markdown comment if there is one,
 * and the file name.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `doctarget` as the host runs it: the registered Swift documentation target provider (005's Markdown one), the target
 *  made again from its pointer, its presentation and its Markdown-rendered documentation. */
class SwiftDocumentationTargetTest {
  @Test
  fun `a documented method through a call, and a variable without documentation, an unlabeled parameter shown by its inner name in italics`() {
    val dir = Files.createTempDirectory("doctarget")
    Files.writeString(dir.resolve("a.swift"), "struct Greeter {\n    /// Greets **someone**.\n    /// - Returns: The greeting.\n" +
                                              "    func greet() -> String { return \"hi\" }\n}\n\nlet text = Greeter().greet()\nlet none = text\n" +
                                              "struct Bag {\n    func add(_ item: String, count times: Int) {}\n}\n")
    val bytes = ByteArrayOutputStream()
    // Position 7:22 is the `g` of `greet` in the call, 8:12 is `text` on the right of `=`, and
    // 10:10 is the name `add`.
    Main.run(listOf(dir.toString()), "doctarget a.swift:7:22\ndoctarget a.swift:8:12\ndoctarget a.swift:10:10\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // The variable has no doc comment, so only its definition (with the type String) and its file
    // appear. `add` is presented as `add(_:count:)`: `item` is shown in italics and `times` is
    // shown by its label `count`.
    assertEquals("""
      greet() | Greeter
      <html><body><div class="definition"><pre>struct Greeter<br/>func <b>greet</b>() -&gt; String</pre></div><body><div class='content'><p>Greets <strong>someone</strong>.</p></div><table class='sections'><tr><td valign='top' class='section'><p><b>Returns:</b></td><td valign='top'>The greeting.</td></table></body><div class='content'><span class='grayed'><i>a.swift</i></span></div></body></html>
      text
      <html><body><div class="definition"><pre>let <b>text</b>: String = Greeter().greet()</pre></div><div class='content'><span class='grayed'><i>a.swift</i></span></div></body></html>
      add(_:count:) | Bag
      <html><body><div class="definition"><pre>struct Bag<br/>func <b>add</b>(<i>item:</i> String, count: Int)</pre></div><div class='content'><span class='grayed'><i>a.swift</i></span></div></body></html>
      """.trimIndent() + "\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
