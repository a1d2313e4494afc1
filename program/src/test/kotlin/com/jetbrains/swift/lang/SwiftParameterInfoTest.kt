/*
 * Tests the `paraminfo FILE:LINE:COL` command on a temporary main.swift. Each printed line lists
 * one candidate's parameters, with the current one in square brackets, an unlabeled parameter's
 * inner name in italics, and "(disabled)" after an overload that does not fit the call. The output
 * before and including the "Opened" line is dropped, along with blank lines.
 */
package com.jetbrains.swift.lang

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `paraminfo`: Parameter Info through the handler registered for Swift (codeInsight.parameterInfo). */
class SwiftParameterInfoTest {
  @Test
  fun `the current parameter of each candidate, overloads that do not fit disabled, nothing outside the arguments`() {
    val dir = Files.createTempDirectory("paraminfo")
    Files.writeString(dir.resolve("main.swift"), """
      func area(width w: Int, height h: Int) -> Int { return w * h }
      func greet(_ name: String) {}
      func greet(_ name: String, times: Int) {}
      let a = area(width: 3, height: 4)
      greet("x", times: 2)
      print(a)
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    // Position 4:33 is just before the `)` after `height: 4`, and 5:13 is inside `times`. Position
    // 6:3 is inside the name `print`, outside any argument list.
    Main.run(listOf(dir.toString()), "paraminfo main.swift:4:33\nparaminfo main.swift:5:13\nparaminfo main.swift:6:3\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() && !it.startsWith("ERROR") }
    // The call passes two arguments, so the one-parameter `greet` is shown disabled and the
    // two-parameter one has `times` current.
    assertEquals(listOf("width: Int, [height: Int]", "<i>name:</i> String (disabled)", "<i>name:</i> String, [times: Int]",
                        "no parameter info at main.swift:6:3"), lines)
    dir.toFile().deleteRecursively()
  }

  @Test
  fun `after a comma past the last argument the next parameter is the current one`() {
    val dir = Files.createTempDirectory("paraminfo")
    // The call ends in a trailing comma with no second argument.
    Files.writeString(dir.resolve("main.swift"), "func add(a: Int, b: Int) -> Int { return a + b }\nlet r = add(a: 1, )\n")
    val bytes = ByteArrayOutputStream()
    // Column 19 is the `)` after "add(a: 1, ", that is, past the comma.
    Main.run(listOf(dir.toString()), "paraminfo main.swift:2:19\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("a: Int, [b: Int]"), lines)
  }
}
