/*
 * Tests the `doc FILE` command, which prints one line per doc comment in the file: the comment's
 * LINE:COL, then its rendered HTML body. Markdown emphasis, code spans, Parameter, Returns and
 * Note sections, fenced code and DocC links are all covered in one file. Blank lines and
 * everything up to and including the "Opened" line are dropped.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class SwiftRenderedDocTest {
  @Test
  fun `doc command renders Markdown doc comments with parameter, returns and callout sections`() {
    val dir = Files.createTempDirectory("doc")
    Files.writeString(dir.resolve("main.swift"), """
      /// Adds `a` to *b*.
      /// - Parameter a: The first.
      /// - Returns: The sum.
      /// - Note: Traps on overflow.
      func add(_ a: Int, _ b: Int) -> Int { a + b }
      /**
       ```
       add(1, 2)
       ```
       */
      func two() {}
      /// Holds a ``Box``.
      struct Box {}
    """.trimIndent() + "\n")
    // a DocC link loads the modules, which the editor does in a read action, never on the event thread
    val lines = runLoggingNoError(dir, "doc main.swift\nexit\n").lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    // This is the opening tag used for every code span and code block in the expected output.
    val code = "<code style='font-size:100%;'>"
    assertEquals(listOf(
      "1:1: <body><div class='content'><p>Adds ${code}a</code> to <em>b</em>.</p><p><b>Note:</b><br>Traps on overflow.</p></div>" +
      "<table class='sections'><tr><td valign='top' class='section'><p><b>Parameters:</b><tr><td valign='top' class='section'><p>a:</td>" +
      "<td valign='top'>The first.</td></table><table class='sections'><tr><td valign='top' class='section'><p><b>Returns:</b></td>" +
      "<td valign='top'>The sum.</td></table></body>",
      "6:1: <body><div class='content'><pre>${code}add(1, 2)<br></code></pre></div></body>",
      "12:1: <body><div class='content'><p>Holds a <a href=\"psi_element://Default.swift#-1\">${code}Box</code></a>.</p></div></body>"), lines)
  }
}
