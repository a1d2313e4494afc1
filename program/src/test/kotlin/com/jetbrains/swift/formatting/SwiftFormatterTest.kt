/*
 * Tests of the `format` command. Each test writes Swift source to a temporary main.swift, runs the
 * host's command loop on that folder with one or more `format` commands and then `exit`, and
 * compares the printed lines with the expected reformatted text. The helper gathers everything
 * printed and drops the "Opened " lines. The tests then slice the rest with take and drop, so the
 * output of each command is checked in turn. Some tests also filter out ERROR, WARN and INFO log
 * lines, so that only the file text is compared.
 */
package com.jetbrains.swift.formatting

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `format` as the host runs it: the registered Swift formatting model's blocks, spacing and indents applied to the file. */
class SwiftFormatterTest {
  /**
   * Each command gets its own newline, and "exit" is appended so the run ends once the input has
   * been read. The returned list ends with an empty string when the printed text ends with a
   * newline, which is why several expected lists end with "".
   */
  private fun format(text: String, vararg commands: String): List<String> {
    val dir = Files.createTempDirectory("format")
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    // The PrintStream flushes on every write, so all output is in `bytes` before it is read.
    Main.run(listOf(dir.toString()), (commands.joinToString("") { "$it\n" } + "exit\n").byteInputStream(), PrintStream(bytes, true))
    // The folder can go before the output is read, because the output is already held in memory.
    dir.toFile().deleteRecursively()
    return bytes.toString().lines().filter { !it.startsWith("Opened ") }
  }

  @Test
  fun `reformat - spaces around operators and colons, braces, nested indents, blank line between members`() {
    // The input has no spaces around `:`, `=`, `+` or `->`, braces stuck to the names, and indents
    // that are uneven or missing.
    val out = format("class Greeter{\nvar name:String\n  init(name:String){\nself.name=name\n}\nfunc greet( )->String{\n  if name.isEmpty{\nreturn \"Hello, \"+name\n}else{\n    return \"Bye\"\n     }\n  }\n}\n",
      "format main.swift")
    // Only the first 15 lines are compared. The whole output is passed as the failure message, as
    // in the other assertions.
    assertEquals(listOf(
      "class Greeter {",
      "    var name: String",
      "",
      "    init(name: String) {",
      "        self.name = name",
      "    }",
      "",
      "    func greet() -> String {",
      "        if name.isEmpty {",
      "            return \"Hello, \" + name",
      "        } else {",
      "            return \"Bye\"",
      "        }",
      "    }",
      "}"), out.take(15), out.toString())
  }

  @Test
  fun `code style options are honoured - indent size, spaces around assignment, type colon, kept blank lines`() {
    // Two blank lines sit between `let` and `print`, so the KEEP_BLANK_LINES_IN_CODE option has
    // something to remove.
    val text = "func f(a:Int){\n    let x=a\n\n\n    print(x)\n}\n"
    // The first command uses the default style and the second overrides four options. Their
    // outputs are printed one after the other.
    val out = format(text, "format main.swift", "format main.swift INDENT_SIZE=2 SPACE_AROUND_ASSIGNMENT_OPERATORS=false SPACE_AFTER_TYPE_COLON=false KEEP_BLANK_LINES_IN_CODE=0")
    // With the defaults, the colon and the `=` get spaces, the indent is 4 and both blank lines
    // stay.
    assertEquals(listOf("func f(a: Int) {", "    let x = a", "", "", "    print(x)", "}"), out.take(6), out.toString())
    // drop(6) skips the first command's lines. The second gives a 2-space indent, `x=a` and
    // `a:Int`, and no blank line at all.
    assertEquals(listOf("func f(a:Int) {", "  let x=a", "  print(x)", "}"), out.drop(6).take(4), out.toString())
  }

  @Test
  fun `line breaks after the commas of a parameter and an argument list are kept`() {
    val out = format("func sum(a: Int,\nb: Int) -> Int {\nlet r = compute(a: 1,\nb: 2)\nreturn r\n}\n", "format main.swift")
    // The parameter continues under the first parameter at 9 spaces, the length of "func sum(".
    // The argument continues at 12 spaces, 8 more than the statement's 4-space indent.
    assertEquals(listOf("func sum(a: Int,", "         b: Int) -> Int {", "    let r = compute(a: 1,", "            b: 2)", "    return r", "}", ""),
                 out.filter { !it.startsWith("ERROR") && !it.startsWith("WARN") && !it.startsWith("INFO") }, out.toString())
  }

  @Test
  fun `a nested type is indented as a member`() {
    // Inner's body is indented twice (8 spaces), and a blank line is put between the nested type
    // and the next member.
    val out = format("struct Outer {\nstruct Inner {\nvar y: Int\n}\nvar x: Int\n}\n", "format main.swift")
    assertEquals(listOf("struct Outer {", "    struct Inner {", "        var y: Int", "    }", "", "    var x: Int", "}", ""),
                 out.filter { !it.startsWith("ERROR") && !it.startsWith("WARN") && !it.startsWith("INFO") }, out.toString())
  }

  @Test
  fun `directives and comments in a type body - each directive on its own line, comments at member indent, inner lines as written`() {
    // The three classes are already formatted, so the formatter is expected to change nothing.
    val text = "class D {\n    #if A\n    let a = 1\n    #else\n    let b = 2\n    #endif\n    // a comment\n    func f() {\n        print(1)\n    }\n}\n\n" +
      "class E {\n    #if A\n    let a = 1\n    #endif\n}\n\n" +
      "class B {\n    // line comment\n    var x = 1\n    /* block */\n    var y = 2\n\n    /**\n     Documented.\n     - Parameter x: a value\n     */\n" +
      "    func f(x: Int) {\n        /* block\n           comment */\n        print(x)\n    }\n}\n"
    val out = format(text, "format main.swift")
    // lines() ends with an empty string for the final newline, so joining with "\n" rebuilds the
    // text exactly, trailing newline included.
    assertEquals(text, out.filter { !it.startsWith("ERROR") && !it.startsWith("WARN") && !it.startsWith("INFO") }.joinToString("\n"), out.toString())
  }

  @Test
  fun `without spaces around assignments an optional type keeps the space before its initializer`() {
    val out = format("var x: Int? = nil\nvar y = 1\n", "format main.swift SPACE_AROUND_ASSIGNMENT_OPERATORS=false")
    // Only `y` loses its spaces. The `= nil` after the optional type `Int?` keeps them.
    assertEquals(listOf("var x: Int? = nil", "var y=1", ""),
                 out.filter { !it.startsWith("ERROR") && !it.startsWith("WARN") && !it.startsWith("INFO") }, out.toString())
  }
}
