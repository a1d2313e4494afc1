/*
 * Checks the Swift code style provider through the host's command loop. A helper writes one Swift
 * file into a fresh temporary folder, feeds commands on standard input and collects the printed
 * lines, and each test cuts one section out of them. The `codestyle` tests read the option pages,
 * the Code Generation tab and the defaults line. The formatting test runs `format` twice, once
 * with defaults and once with an option override, and compares both outputs.
 */
package com.jetbrains.swift.settings

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `codestyle` and `format` as the host runs them: the registered Swift code style provider's pages and defaults. */
class SwiftCodeStyleTest {
  /**
   * Each call gets its own folder holding only main.swift, so tests share no files; the folder is
   * deleted before the output is parsed.
   */
  private fun run(text: String, vararg commands: String): List<String> {
    val dir = Files.createTempDirectory("codestyle")
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    // Every command gets its own newline and a trailing exit ends the session, so for ("a", "b")
    // the input is "a\nb\nexit\n".
    Main.run(listOf(dir.toString()), (commands.joinToString("") { "$it\n" } + "exit\n").byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Lines starting with "Opened " are dropped so assertions see only command output.
    return bytes.toString().lines().filter { !it.startsWith("Opened ") }
  }

  @Test
  fun `the Swift pages show the Swift options - custom colon spacing, renamed protocol blank lines - and the Swift defaults`() {
    val out = run("let a = 1\n", "codestyle main.swift")
    // Takes the lines after the SPACING_SETTINGS: header up to the first line not indented by two
    // spaces, i.e. only that page's entries, so a match elsewhere in the output does not count.
    val spacing = out.dropWhile { it != "SPACING_SETTINGS:" }.drop(1).takeWhile { it.startsWith("  ") }
    assertTrue("  custom SPACE_AFTER_TYPE_COLON 'After type colon' [Other]" in spacing, out.toString())
    assertTrue("  BLANK_LINES_AROUND_METHOD_IN_INTERFACE 'Around method in protocol:'" in out, out.toString())
    assertEquals("defaults: ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION=true BLANK_LINES_AROUND_METHOD_IN_INTERFACE=0 INDENT_CASE_FROM_SWITCH=false SPACE_WITHIN_BRACES=true",
                 out.first { it.startsWith("defaults:") })
  }

  @Test
  fun `the Code Generation tab shows the Swift code generation settings`() {
    val out = run("let a = 1\n", "codestyle main.swift")
    // The tab is cut from its header to the last two-space-indented line and compared in order,
    // checkbox and radio states included.
    assertEquals(listOf("Code Generation:", "  General", "  [ ] Prefer Void to empty tuple ()", "  [ ] Prefer explicit return in single-expression bodies",
                        "  Comment Code", "  [x] Line comment at first column", "  [ ] Add a space at line comment start", "  [x] Block comment at first column",
                        "  [ ] Block documentation comments (/** */)", "  List item delimiter:", "  ( ) <html><code> * </code></html>",
                        "  ( ) <html><code> + </code></html>", "  (*) <html><code> - </code></html>"),
                 out.dropWhile { it != "Code Generation:" }.takeWhile { it == "Code Generation:" || it.startsWith("  ") }, out.toString())
  }

  @Test
  fun `case labels stay flush with switch by the Swift default and are indented when the option is set`() {
    val text = "func f(x: Int) {\nswitch x {\ncase 1: break\ndefault: break\n}\n}\n"
    // Each format prints six lines, the first run with defaults and the second with the override.
    val out = run(text, "format main.swift", "format main.swift INDENT_CASE_FROM_SWITCH=true")
    assertEquals(listOf("func f(x: Int) {", "    switch x {", "    case 1: break", "    default: break", "    }", "}"), out.take(6), out.toString())
    // drop(6) skips the default run; indices 2 and 3 of the second run are its case and default
    // lines, now at eight spaces where the first run had four.
    assertEquals(listOf("        case 1: break", "        default: break"), out.drop(6).subList(2, 4), out.toString())
  }
}
