/*
 * Drives the host's `extract` command over a single main.swift, giving a start-end selection and a
 * new name, optionally followed by `closure`. The successful cases compare the rewritten file,
 * printed after the output's first line. The failing cases look for a conflict or an error message
 * and check that the original source text still appears in the output.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class SwiftExtractFunctionTest {
  private val source = """
    |func twice(w: Int) -> Int { return w + w }
    |func area(w: Int, h: Int) -> Int {
    |    var a = twice(w: w)
    |    print(twice(w: h))
    |    a += 1
    |    return a
    |}
    |""".trimMargin()

  /**
   * The command is built as line:column-line:column plus the name. The whole output is returned,
   * so callers strip its first line themselves.
   */
  private fun extract(command: String, text: String = source): String {
    val dir = Files.createTempDirectory("extract")
    Files.writeString(dir.resolve("main.swift"), text)
    val output = runLoggingNoError(dir, "extract main.swift:$command\nexit\n")
    return output
  }

  @Test
  fun `extracts statements into a function that returns the variable used after them`() {
    // run through the registered Swift.ExtractFunction action; the whole edited file (in main.swift the function goes before its caller)
    val out = extract("3:5-4:23 both")
    assertEquals("""
      |func twice(w: Int) -> Int { return w + w }
      |
      |private func both(w: Int, h: Int) -> Int {
      |    var a = twice(w: w)
      |    print(twice(w: h))
      |    return a
      |}
      |
      |func area(w: Int, h: Int) -> Int {
      |    var a = both(w: w, h: h)
      |    a += 1
      |    return a
      |}
      |""".trimMargin(), out.substringAfter("\n"))
  }

  @Test
  fun `extracts an expression at the main file's top level into a function, not static`() {
    // The selection 2:7-2:12 is `w * 3`. At top level the new function reads the global w instead
    // of taking it as a parameter.
    assertEquals("let w = 2\n\nprivate func triple() -> Int {\n    w * 3\n}\n\nprint(triple() + 1)\n",
                 extract("2:7-2:12 triple", "let w = 2\nprint(w * 3 + 1)\n").substringAfter("\n"))
  }

  @Test
  fun `extracts an expression into a closure declared before its use`() {
    // The selection 4:11-4:22 is `twice(w: h)`, so h becomes the closure's typed parameter.
    val out = extract("4:11-4:22 twiceOf closure")
    assertTrue(out.contains("    var a = twice(w: w)\n    let twiceOf = { (h: Int) -> Int in\n        twice(w: h)\n    }\n    print(twiceOf(h))\n"), out)
  }

  @Test
  fun `reports conflicts, bad selections and an invalid name and leaves the code as it was`() {
    // Four refusals are checked: a name taken by the global function, a name taken by the local
    // `a`, a selection covering only part of a statement, and a name starting with a digit, which
    // leaves the dialog's OK disabled.
    val function = extract("3:13-3:24 twice")
    assertTrue(function.contains("conflict: The function twice will conflict with global function twice"), function)
    val closure = extract("4:11-4:22 a closure")
    assertTrue(closure.contains("conflict: The function a will conflict with local variable a"), closure)
    val partial = extract("4:5-4:9 p")
    assertTrue(partial.contains("The selection should be an expression or a run of statements"), partial)
    val invalid = extract("3:5-4:23 1bad")
    assertTrue(invalid.contains(": OK is not enabled"), invalid)
    for (out in listOf(function, closure, partial, invalid)) assertTrue(out.contains(source), out)
  }
}
