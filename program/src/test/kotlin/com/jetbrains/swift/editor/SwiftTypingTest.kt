/*
 * Checks typing behaviour end to end. Each command types text, Enter ("\n") or Backspace ("\b") at
 * a line:column position, and the host prints the resulting document with a <caret> marker. The
 * type helper runs every command in a fresh session on the same starting text and concatenates
 * what each prints. Tests then split that result on blank lines or take its first lines. The
 * expectations cover block and case indents, auto-closed quotes and brackets, backspace over
 * pairs, line comment continuation, typing at the file's end and the generated documentation stub.
 */
package com.jetbrains.swift.editor

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** `typing` as the host runs it: the registered typed and enter handlers with the formatting model's indents. */
class SwiftTypingTest {
  /** Each command in a session of its own on the text (the typed text stays in the document). */
  private fun type(text: String, vararg commands: String): String = commands.joinToString("") { command ->
    val dir = Files.createTempDirectory("typing")
    Files.writeString(dir.resolve("main.swift"), text)
    val output = runLoggingNoError(dir, "$command\nexit\n")
    dir.toFile().deleteRecursively()
    // Dropping the "Opened " line leaves only the document dumps, and the tests split them on the
    // blank line that follows each one.
    output.lines().filter { !it.startsWith("Opened ") }.joinToString("\n")
  }

  private val text = "func f(x: Int) {\n    let a = 1\n    switch x {\n    case 1\n    default: break\n    }\n}\n"

  @Test
  fun `Enter indents the new line as a statement of the block, and typed text follows the caret`() {
    // The backslash-n in the command is typed as Enter. "let b = 2" then follows on the new line
    // at the block's four-space indent.
    val out = type(text, "typing main.swift:2:14 \\nlet b = 2")
    assertEquals("func f(x: Int) {\n    let a = 1\n    let b = 2<caret>\n    switch x {", out.lines().take(4).joinToString("\n"))
  }

  @Test
  fun `typing the colon of a case label re-indents the label (flush with switch, the Swift default) and keeps the caret after it`() {
    // Column 11 is just past "    case 1". The label stays at four spaces, the same indent as
    // "switch".
    val out = type(text, "typing main.swift:4:11 :")
    assertEquals("    case 1:<caret>", out.lines()[3], out)
  }

  @Test
  fun `Enter after a statement of a case indents the new line in the case's body (the case is an incomplete block)`() {
    // Column 17 is the end of "        print(1)", and the new line takes the same eight spaces.
    val out = type("func f(x: Int) {\n    switch x {\n    case 1:\n        print(1)\n    default:\n        break\n    }\n}\n", "typing main.swift:4:17 \\n")
    assertEquals("func f(x: Int) {\n    switch x {\n    case 1:\n        print(1)\n        <caret>\n    default:\n        break\n    }\n}", out.trimEnd())
  }

  @Test
  fun `quotes and brackets are closed and typed over through the registered quote handler and brace matcher`() {
    // Each sequence starts at the end of "    let a = 1". A lone quote is closed with the caret
    // between the pair. A closing quote, parenthesis or bracket typed right before its
    // auto-inserted twin is typed over, so nothing is doubled.
    val out = type("func f() {\n    let a = 1\n}\n", "typing main.swift:2:14 \"", "typing main.swift:2:14 \"b\"", "typing main.swift:2:14 g(1)", "typing main.swift:2:14 [2]")
    assertEquals(listOf(
      "func f() {\n    let a = 1\"<caret>\"\n}",
      "func f() {\n    let a = 1\"b\"<caret>\n}",
      "func f() {\n    let a = 1g(1)<caret>\n}",
      "func f() {\n    let a = 1[2]<caret>\n}"), out.trim().split("\n\n"))
  }

  @Test
  fun `Enter puts the closing brace of an empty or one-line block on its own line, and a typed brace goes back to its block's indent`() {
    val out = type("func one() { let b = 2 }\nfunc two() {}\nfunc three() {\n    let c = 3\n    \n",
                   "typing main.swift:1:13 \\n", "typing main.swift:2:13 \\n", "typing main.swift:5:5 }")
    assertEquals(listOf(
      "func one() {\n    <caret>let b = 2\n}\nfunc two() {}\nfunc three() {\n    let c = 3\n    ",
      "func one() { let b = 2 }\nfunc two() {\n    <caret>\n}\nfunc three() {\n    let c = 3\n    ",
      "func one() { let b = 2 }\nfunc two() {}\nfunc three() {\n    let c = 3\n}<caret>"), out.trimEnd().split("\n\n"))
  }

  @Test
  fun `Backspace through the registered backspace handlers deletes the closing quote of a pair, a bracket's closing bracket (the block's brace before it is no match), and of an interpolation its orphaned parenthesis`() {
    // Backslash-b is Backspace. One quote then Backspace removes the pair, and after three quotes
    // Backspace leaves two. After "x\(" it removes the "(" with its ")" but keeps the backslash.
    // Two Backspaces after "g(" leave nothing, and Backspace after "[" removes its "]" as well.
    val out = type("func f() {\n    let a = 1\n}\n", "typing main.swift:2:14 \"\\b", "typing main.swift:2:14 \"\"\"\\b", "typing main.swift:2:14 \"x\\(\\b", "typing main.swift:2:14 g(\\b\\b",
                   "typing main.swift:2:14 [\\b")
    assertEquals(listOf(
      "func f() {\n    let a = 1<caret>\n}",
      "func f() {\n    let a = 1\"\"<caret>\n}",
      "func f() {\n    let a = 1\"x\\<caret>\"\n}",
      "func f() {\n    let a = 1<caret>\n}",
      "func f() {\n    let a = 1<caret>\n}"), out.trim().split("\n\n"))
  }

  @Test
  fun `Enter inside a line comment goes on with the comment at its indent, at its end it is a plain Enter`() {
    // Column 18 is after "the best s", so the rest of the comment moves to a new "// " line at
    // four spaces. Column 43 is past the comment's last character, so that Enter adds a plain
    // indented line.
    val out = type("func f() {\n    // the best score of the round is kept\n}\n", "typing main.swift:2:18 \\n", "typing main.swift:2:43 \\n")
    assertEquals(listOf(
      "func f() {\n    // the best s\n    // <caret>core of the round is kept\n}",
      "func f() {\n    // the best score of the round is kept\n    <caret>\n}"), out.trimEnd().split("\n\n"))
  }

  @Test
  fun `a line or a comment typed at the very end of the file`() {
    val text = "struct Shelf {\n    var books: [String]\n}\nlet names = [\"b\", \"a\"]\n"
    val out = type(text, "typing main.swift:5:1 let s = Shelf(books: names)\\n", "typing main.swift:5:1 // done")
    assertEquals(text + "let s = Shelf(books: names)\n<caret>\n" + text + "// done<caret>", out.trim())
  }

  @Test
  fun `Enter at the very end of the text indents the new line in the block still open there`() {
    // "func f() {" has no closing brace, so the new line gets four spaces inside the open block.
    assertEquals("func f() {\n    let x = 1<caret>", type("func f() {", "typing main.swift:1:11 \\nlet x = 1").trim())
    val point = "struct Point {\n    var x = 0\n}\n"
    // After the typed closing brace and Enter, the caret sits at column 1 of the line after "}".
    assertEquals(point + "struct Line {\n    var a = Point()\n}\n<caret>",
                 type(point, "typing main.swift:4:1 struct Line {\\nvar a = Point()\\n}\\n").trim())
  }

  @Test
  fun `Enter after a trailing closure left open at the file's end indents its body once`() {
    // The "$" is escaped so that the Swift text keeps "$0". Column 13 is the end of "xs.forEach
    // {", and the body goes in four spaces.
    assertEquals("let xs = [3, 1]\nxs.forEach {\n    print(\$0)<caret>\n\n", type("let xs = [3, 1]\nxs.forEach {\n", "typing main.swift:2:13 \\nprint(\$0)"))
  }

  @Test
  fun `Enter right before an indented line comment leaves the comment at its line's indent`() {
    // Column 5 is at the "//" itself. The Enter leaves a four-space line above, and the comment
    // stays at four spaces with the caret before it.
    assertEquals("func f() {\n    \n    <caret>// note here\n    let a = 1\n    print(a)\n}\n\n",
                 type("func f() {\n    // note here\n    let a = 1\n    print(a)\n}\n", "typing main.swift:2:5 \\n"))
  }

  @Test
  fun `Enter after a documentation comment's first line puts in the generated stub, the declaration under it left at its indent`() {
    // Column 14 ends "/// Adds one.". The stub lines name the parameter a and the result of the
    // function below, which keeps its indentation.
    assertEquals("/// Adds one.\n/// <caret>\n/// - Parameter a:\n/// - Returns:\nfunc f(a: Int) -> Int {\n    let b = a\n    return b + 1\n}",
                 type("/// Adds one.\nfunc f(a: Int) -> Int {\n    let b = a\n    return b + 1\n}\n", "typing main.swift:1:14 \\n").trimEnd())
  }
}
