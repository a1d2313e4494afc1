/*
 * Checks the Enter handler for closure placeholders by running typing commands through
 * runLoggingNoError and reading back the document the host prints. A selected placeholder of
 * function type is replaced by a closure literal whose parameter names come from the types. When
 * that placeholder is the only or last argument, the closure moves out of the parentheses as a
 * trailing closure. With only a caret on the placeholder, Enter just breaks the line. The run
 * helper deletes the project and keeps the printed lines after the "Opened" line, blanks dropped.
 */
package com.jetbrains.swift.editor

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Enter on a selected closure placeholder (registered `editorActionHandler` of EditorEnter) as `typing` runs it. */
class SwiftPlaceholderEnterHandlerTest {
  private fun run(dir: java.nio.file.Path, commands: String): List<String> {
    val output = runLoggingNoError(dir, commands)
    dir.toFile().deleteRecursively()
    return output.lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
  }

  @Test
  fun `Enter on a closure placeholder fills in a closure of the parameter's type, elsewhere it breaks the line`() {
    val placeholder = "<#T##(Int) -> String##(Int) -> String#>"
    val end = 15 + placeholder.length
    // each in a session of its own on the file as written (the typed text stays in the document)
    val lines = listOf("typing main.swift:4:15-4:$end \\n", "typing main.swift:4:15 \\n").flatMap { command ->
      val dir = Files.createTempDirectory("placeholder")
      Files.writeString(dir.resolve("main.swift"), "func apply(_ f: (Int) -> String, _ n: Int) -> String {\n    return f(n)\n}\n" +
                                                   "let s = apply($placeholder, 2)\n")
      // flatMap concatenates the two sessions' lines in order, which is why the expected list
      // holds two copies of the file.
      run(dir, "$command\nexit\n")
    }
    // The selected case yields a closure with one parameter, i, for Int. The caret-only case
    // breaks the line before the placeholder and indents the rest by eight spaces.
    assertEquals(listOf(
      "func apply(_ f: (Int) -> String, _ n: Int) -> String {",
      "    return f(n)",
      "}",
      "let s = apply({ i in <caret> }, 2)",
      "func apply(_ f: (Int) -> String, _ n: Int) -> String {",
      "    return f(n)",
      "}",
      "let s = apply(",
      "        <caret>$placeholder, 2)"), lines)
  }

  @Test
  fun `Enter on the only argument's closure placeholder makes a trailing closure, formatted as generated code`() {
    val dir = Files.createTempDirectory("placeholder")
    val placeholder = "<#T##(Int) -> String##(Int) -> String#>"
    Files.writeString(dir.resolve("main.swift"), "func apply(_ f: (Int) -> String) -> String { f(1) }\nlet s = apply($placeholder)\n")
    // "apply(" ends at column 14, so the selection starts on the placeholder. In the expected line
    // the now-empty parentheses are gone with it.
    val lines = run(dir, "typing main.swift:2:15-2:${15 + placeholder.length} \\n\nexit\n")
    assertEquals(listOf("func apply(_ f: (Int) -> String) -> String { f(1) }", "let s = apply { i in", "<caret>}"), lines)
  }

  @Test
  fun `Enter on the last argument's closure placeholder makes a trailing closure, the argument's separator gone with it`() {
    val dir = Files.createTempDirectory("placeholder")
    val placeholder = "<#T##(Int) -> String##(Int) -> String#>"
    Files.writeString(dir.resolve("main.swift"), "func transform(_ values: [Int], _ f: (Int) -> String) -> [String] { values.map(f) }\n" +
                                                 "let names = transform([1, 2], $placeholder)\n")
    // "let names = transform([1, 2], " is thirty characters. The expected line keeps "([1, 2])"
    // and drops the ", " that stood before the closure.
    val lines = run(dir, "typing main.swift:2:31-2:${31 + placeholder.length} \\n\nexit\n")
    assertEquals(listOf("func transform(_ values: [Int], _ f: (Int) -> String) -> [String] { values.map(f) }",
                        "let names = transform([1, 2]) { i in", "<caret>}"), lines)
  }

  @Test
  fun `Enter on a closure placeholder with two parameters of one type gives them two names`() {
    val dir = Files.createTempDirectory("placeholder")
    // This placeholder has a single type part, and the handler still reads a function type from
    // it.
    val placeholder = "<#T##(String, String) throws -> Bool#>"
    Files.writeString(dir.resolve("main.swift"), "let names = [\"b\", \"a\"]\nlet sorted = names.sorted(by: $placeholder)\n")
    val lines = run(dir, "typing main.swift:2:31-2:${31 + placeholder.length} \\n\nexit\n")
    // The label "by:" goes away with the parentheses. The two String parameters are named s and
    // s1, so the second name differs from the first.
    assertEquals(listOf("let names = [\"b\", \"a\"]", "let sorted = names.sorted { s, s1 in", "<caret>}"), lines)
  }
}
