/*
 * Runs the program's Main on a temporary folder, feeding postfix commands on stdin, and compares
 * the document printed after each expansion, where <caret> marks where the caret ends. Each test
 * writes main.swift, then sends postfix commands of the form file:line:column template, followed
 * by exit. It cuts the output from the first function's text and splits it on blank lines, giving
 * one block per command. The cases cover which expression the position picks, dollar signs inside
 * the expression, the templates for Bool expressions, and the multiline string template.
 */
package com.jetbrains.swift.codeinsight.template.postfix

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class SwiftPostfixTemplateTest {
  @Test
  fun `postfix command expands print, return and par around the whole expression that ends there`() {
    val dir = Files.createTempDirectory("postfix")
    Files.writeString(dir.resolve("main.swift"), "func f(count: Int) {\n  count + 1\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "postfix main.swift:2:12 print\npostfix main.swift:2:12 return\npostfix main.swift:2:12 par\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val out = bytes.toString()
    // Each block shows a single change from the original text, so one command's expansion does not
    // carry into the next.
    val expanded = out.substring(out.indexOf("func f")).trimEnd().split("\n\n")
    // the templates reformat what they insert: the statement takes the code style's indent
    assertEquals(listOf("func f(count: Int) {\n    print(count + 1)<caret>\n}", "func f(count: Int) {\n    return count + 1<caret>\n}",
                        "func f(count: Int) {\n    (count + 1)<caret>\n}"), expanded)
  }

  @Test
  fun `an expression holding a dollar sign is handed to the template whole - a closure's argument, a string literal`() {
    val dir = Files.createTempDirectory("postfix")
    val text = "func doubled(_ xs: [Int]) -> [Int] {\n    xs.map({ \$0 * 2 })\n}\nfunc show() {\n    \"\$5\"\n}\n"
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    // 2:23 is just past the closing parenthesis of the map call, and 5:9 is just past the closing
    // quote of the string literal holding a dollar sign.
    Main.run(listOf(dir.toString()), "postfix main.swift:2:23 return\npostfix main.swift:5:9 print\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val out = bytes.toString()
    assertEquals(listOf(text.replace("    xs.map({ \$0 * 2 })", "    return xs.map({ \$0 * 2 })<caret>").trimEnd(),
                        text.replace("    \"\$5\"", "    print(\"\$5\")<caret>").trimEnd()),
                 out.substring(out.indexOf("func doubled")).trimEnd().split("\n\n"))
  }

  @Test
  fun `if, guard and not apply to Bool expressions - a comparison, a literal`() {
    val dir = Files.createTempDirectory("postfix")
    Files.writeString(dir.resolve("main.swift"), "func check(n: Int) {\n    n > 3\n    true\n}\n")
    val bytes = ByteArrayOutputStream()
    // 2:10 is just past `n > 3` and 3:9 just past `true`; the third command works on the
    // comparison again, not on the guard's result.
    Main.run(listOf(dir.toString()), "postfix main.swift:2:10 if\npostfix main.swift:3:9 guard\npostfix main.swift:2:10 not\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val out = bytes.toString()
    val expanded = out.substring(out.indexOf("func check")).trimEnd().split("\n\n")
    // .not negates in place, the caret after the new expression
    assertEquals(listOf("func check(n: Int) {\n    if n > 3 {\n        <caret>\n    }\n    true\n}",
                        "func check(n: Int) {\n    n > 3\n    guard true else {\n        <caret>\n    }\n}",
                        "func check(n: Int) {\n    !(n > 3)<caret>\n    true\n}"), expanded)
  }

  @Test
  fun `multilineString keeps the quotes at the start and end of the literal's content`() {
    val dir = Files.createTempDirectory("postfix")
    // In Swift the line is a literal whose content is hi wrapped in escaped quotes; 2:13 is just
    // past its closing quote.
    Files.writeString(dir.resolve("main.swift"), "func show() {\n    \"\\\"hi\\\"\"\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "postfix main.swift:2:13 multilineString\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val out = bytes.toString()
    // In the triple-quoted form the escapes are gone, and the quotes stay at the start and end of
    // the content.
    assertEquals("func show() {\n    \"\"\"\n    \"hi\"\n    \"\"\"<caret>\n}", out.substring(out.indexOf("func show")).trimEnd())
  }
}
