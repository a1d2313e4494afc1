package com.jetbrains.swift.refactoring.introduce

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class SwiftIntroduceVariableTest {
  /** Runs the command on the folder; a good input logs no ERROR (no module loaded on the dispatch thread, no stale document). */
  private fun introduce(dir: java.nio.file.Path, command: String): String =
    runLoggingNoError(dir, "$command\nexit\n")

  @Test
  fun `introduces a variable for an expression and replaces its occurrences`() {
    val dir = Files.createTempDirectory("introduce")
    Files.writeString(dir.resolve("main.swift"), "func twice(_ x: Int) -> Int { return x + x }\nfunc area(w: Int) -> Int {\n    let a = twice(w)\n    print(twice(w))\n    return a\n}\n")
    // the daemon highlighted the file in a background read action before: no module is loaded on the dispatch thread
    val out = introduce(dir, "introduce main.swift:3:13-3:21 d")
    // no type written: the expression's copy, resolved where it stood, has the same type
    assertTrue(out.endsWith("func area(w: Int) -> Int {\n    let d = twice(w)\n    let a = d\n    print(d)\n    return a\n}\n"), out)
  }

  @Test
  fun `introduces a variable for the part of an operator chain that binds first`() {
    val dir = Files.createTempDirectory("introduce")
    Files.writeString(dir.resolve("main.swift"), "func area(a: Int, b: Int) -> Int {\n    let total = a * b + 1\n    return total\n}\n")
    val out = introduce(dir, "introduce main.swift:2:17-2:22 prod")
    assertTrue(out.endsWith("func area(a: Int, b: Int) -> Int {\n    let prod = a * b\n    let total = prod + 1\n    return total\n}\n"), out)
    // a keyword as the name is escaped at the declaration and at the occurrence (the file written again on disk: its
    // document, saved and not edited since, is loaded again)
    Files.writeString(dir.resolve("main.swift"), "func area(a: Int, b: Int) -> Int {\n    let total = a * b + 1\n    return total\n}\n")
    val keyword = introduce(dir, "introduce main.swift:2:17-2:22 class")
    assertTrue(keyword.endsWith("func area(a: Int, b: Int) -> Int {\n    let `class` = a * b\n    let total = `class` + 1\n    return total\n}\n"), keyword)
  }

  @Test
  fun `introduces a variable for part of an operator chain in a one-expression closure, which then returns explicitly`() {
    val dir = Files.createTempDirectory("introduce")
    Files.writeString(dir.resolve("main.swift"), "func f(values: [Int], step: Int) -> [Int] {\n    return values.map { \$0 * step + 1 }\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "introduce main.swift:2:25-2:34 s\nexit\n".byteInputStream(), PrintStream(bytes, true))
    assertEquals("func f(values: [Int], step: Int) -> [Int] {\n    return values.map {\n        let s = \$0 * step\n        return s + 1\n    }\n}\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n").lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
  }
}
