/*
 * Tests the `quickdoc FILE:LINE:COL` command, which prints the documentation of the declaration at
 * a position as one line of HTML: the definition (inside its container where there is one), the
 * rendered doc comment and the file name. Each test writes a temporary main.swift and takes the
 * first line printed after the "Opened" line. Some tests go through runLoggingNoError instead of
 * Main.run and split its returned text in the same way.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class SwiftQuickDocTest {
  @Test
  fun `quickdoc command shows the declaration, its rendered doc comment and its file`() {
    val dir = Files.createTempDirectory("quickdoc")
    // The doc comment uses Markdown emphasis (`*x*`), which the test expects as `<em>`.
    Files.writeString(dir.resolve("main.swift"), "/// Doubles *x*.\nfunc twice(x: Int) -> Int { x * 2 }\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "quickdoc main.swift:2:6\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val doc = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).first()
    // Only the start, the rendered comment and the end are checked, so the rest of the signature
    // is left free.
    assertTrue(doc.startsWith("<html><body><div class=\"definition\"><pre>func <b>twice</b>("), doc)
    assertTrue(doc.contains("<div class='content'><p>Doubles <em>x</em>.</p></div>"), doc)
    assertTrue(doc.endsWith("<span class='grayed'><i>main.swift</i></span></div></body></html>"), doc)
  }

  @Test
  fun `quickdoc shows a throwing function's throws once, after its parameters`() {
    val dir = Files.createTempDirectory("quickdoc")
    Files.writeString(dir.resolve("main.swift"), "func f() throws -> Int { 1 }\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "quickdoc main.swift:1:6\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // `throws` appears once, between `()` and the arrow. The arrow is escaped as `-&gt;`.
    assertEquals("<html><body><div class=\"definition\"><pre>func <b>f</b>() throws -&gt; Int</pre></div>" +
                 "<div class='content'><span class='grayed'><i>main.swift</i></span></div></body></html>",
                 bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).first())
  }

  @Test
  fun `quickdoc links a DocC reference to the declaration of a type the folder's DocC settings show`() {
    val dir = Files.createTempDirectory("quickdoc")
    // a file in no DocC target documents public symbols only; an internal Box would leave the module as the one candidate
    Files.writeString(dir.resolve("main.swift"), "/// A shape; see ``Box``.\npublic struct Shape {}\npublic struct Box {}\n")
    val doc = runLoggingNoError(dir, "quickdoc main.swift:2:15\nexit\n").lines().dropWhile { !it.startsWith("Opened") }.drop(1).first()
    // The link points at offset 63, the name `Box`: 26 characters for the comment line, 23 for the
    // Shape line, then 14 for "public struct ".
    assertEquals("<html><body><div class=\"definition\"><pre>public struct <b>Shape</b></pre></div><body><div class='content'><p>A shape; see " +
                 "<a href=\"psi_element://$dir/main.swift#63\"><code style='font-size:100%;'>Box</code></a>.</p></div></body>" +
                 "<div class='content'><span class='grayed'><i>main.swift</i></span></div></body></html>", doc)
  }

  @Test
  fun `quickdoc shows a function-typed result after the arrow, the throws after the parameters`() {
    val dir = Files.createTempDirectory("quickdoc")
    // The result type is itself a function type, `(Int) -> Int`.
    Files.writeString(dir.resolve("main.swift"), "func make() throws -> (Int) -> Int { { $0 } }\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "quickdoc main.swift:1:6\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // Both arrows are escaped, and `throws` stays after the parameter list rather than moving into
    // the result type.
    assertEquals("<html><body><div class=\"definition\"><pre>func <b>make</b>() throws -&gt; (Int) -&gt; Int</pre></div>" +
                 "<div class='content'><span class='grayed'><i>main.swift</i></span></div></body></html>",
                 bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).first())
  }

  @Test
  fun `quickdoc shows a protocol's property written without accessors as get and set`() {
    val dir = Files.createTempDirectory("quickdoc")
    // The protocol property has no accessor block.
    Files.writeString(dir.resolve("main.swift"), "protocol Shape {\n    var name: String\n}\n")
    val doc = runLoggingNoError(dir, "quickdoc main.swift:2:9\nexit\n").lines().dropWhile { !it.startsWith("Opened") }.drop(1).first()
    // The container comes first, followed by `<br/>`. The property is shown with `{ get set }`.
    assertEquals("<html><body><div class=\"definition\"><pre>protocol Shape<br/>var <b>name</b>: String { get set }</pre></div>" +
                 "<div class='content'><span class='grayed'><i>main.swift</i></span></div></body></html>", doc)
  }
}
