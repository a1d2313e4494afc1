/*
 * Expands the bundled live templates by typing a Tab through the host, then checks the printed
 * document. typeIn writes main.swift and, optionally, other.swift, runs all commands in one
 * session and keeps the output after the "Opened " line with trailing whitespace trimmed. type
 * does the same on the shared text. forin expands in a statement position over the nearest
 * sequence. A Tab in a type body, or at the top level of a file other than main.swift, is typed as
 * text, and func adapts to where it is typed.
 */
package com.jetbrains.swift.editor.liveTemplates

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** The bundled live templates expanded by Tab (`typing ... \t`): the abbreviation, its contexts and the macros of its variables. */
class SwiftLiveTemplateTest {
  private val text = "func total(values: [Int]) -> Int {\n    let items = [1, 2]\n    forin\n    return 0\n}\nclass Box {\n    forin\n}\n"

  private fun type(vararg commands: String): String = typeIn(text, *commands)

  private fun typeIn(text: String, vararg commands: String, other: String? = null): String {
    val dir = Files.createTempDirectory("liveTemplates")
    Files.writeString(dir.resolve("main.swift"), text)
    if (other != null) Files.writeString(dir.resolve("other.swift"), other)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), (commands.joinToString("") { "$it\n" } + "exit\n").byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    return bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).joinToString("\n").trimEnd()
  }

  @Test
  fun `forin in a statement expands over the nearest sequence the macro collects`() {
    // Both values and items are arrays in scope, and the expansion picks items, declared on the
    // line above. The caret goes in the indented body.
    assertEquals("func total(values: [Int]) -> Int {\n    let items = [1, 2]\n    for item in items {\n        <caret>\n    }\n    return 0\n}\n" +
                 "class Box {\n    forin\n}", type("typing main.swift:3:10 \\t"))
  }

  @Test
  fun `forin typed and expanded as the first command loads no module on the dispatch thread`() {
    val err = System.err
    val log = ByteArrayOutputStream()
    // System.err goes to a buffer for this run and is restored in the finally block even if the
    // run throws, so the log can be searched afterwards.
    System.setErr(PrintStream(log, true))
    val out = try { typeIn("func f() {\n    let names = [\"a\"]\n    \n}\n", "typing main.swift:3:5 forin\\t") } finally { System.setErr(err) }
    assertEquals("func f() {\n    let names = [\"a\"]\n    for item in names {\n        <caret>\n    }\n}", out)
    // the daemon highlighted the typed text in a background read action before the Tab
    assertEquals(false, log.toString().contains("don't load all modules"), log.toString())
  }

  @Test
  fun `forin in a type body is no statement, so the Tab is typed`() {
    assertEquals("func total(values: [Int]) -> Int {\n    let items = [1, 2]\n    forin\n    return 0\n}\n" +
                 "class Box {\n    forin\t<caret>\n}", type("typing main.swift:7:10 \\t"))
  }

  @Test
  fun `forin expands at the top level of main swift only, not of another file`() {
    val main = "let names = [\"a\", \"b\"]\n\nfunc f() {\n    let xs = [1, 2]\n    \n}\n\nprint(names)\n"
    val out = typeIn(main, "typing main.swift:2:1 forin\\t", "typing main.swift:8:5 forin\\t", "typing other.swift:2:1 forin\\t",
                     other = "let y = 1\n\nfunc g() {\n}\n")
    assertEquals("let names = [\"a\", \"b\"]\nfor item in names {\n    <caret>\n}\n\nfunc f() {\n    let xs = [1, 2]\n    \n}\n\nprint(names)\n\n" +
                 "let names = [\"a\", \"b\"]\nfor item in names {\n    \n}\n\nfunc f() {\n    let xs = [1, 2]\n    for item in xs {\n        <caret>\n    }\n}\n\nprint(names)\n\n" +
                 "let y = 1\nforin\t<caret>\nfunc g() {\n}", out)
  }

  @Test
  fun `func with its result left empty loses the arrow`() {
    assertEquals("let a = 1\n\nfunc name() {\n    <caret>\n}", typeIn("let a = 1\nfunc\n", "typing main.swift:2:5 \\t"))
  }

  @Test
  fun `func in a type body expands as a member`() {
    // Inside the struct the method is indented four spaces and its body eight, with a blank line
    // after the property.
    assertEquals("struct P {\n    var x: Int\n\n    func name() {\n        <caret>\n    }\n}",
                 typeIn("struct P {\n    var x: Int\n    func\n}\n", "typing main.swift:3:9 \\t"))
  }
}
