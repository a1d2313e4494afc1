/*
 * Runs `gototype` at four positions in one file. Each must print the location and first line of
 * class Shape, except the keyword position, which prints an error.
 */
package com.jetbrains.swift.navigation

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `gototype`: the target element evaluator and the type declaration provider registered for Swift. */
class SwiftGotoTypeDeclarationTest {
  @Test
  fun `a variable, a function and a closure's anonymous parameter lead to the class of their type, a keyword to an error`() {
    val dir = Files.createTempDirectory("gototype")
    Files.writeString(dir.resolve("main.swift"), """
      class Shape {
      }
      func make() -> Shape { return Shape() }
      let s = make()
      let all: [Shape] = []
      all.forEach { print(${'$'}0) }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    // 4:5 is `s`, typed by make()'s result. 3:6 is `make`, which leads to its return type. 1:1 is
    // the `class` keyword. 6:22 falls on `$0` in the closure that forEach receives over [Shape].
    Main.run(listOf(dir.toString()), "gototype main.swift:4:5\ngototype main.swift:3:6\ngototype main.swift:1:1\ngototype main.swift:6:22\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    // [0,15) covers `class Shape {`, which is 13 characters, plus the newline and the closing
    // brace.
    assertEquals(listOf("main.swift:1:1 [0,15) class Shape {", "main.swift:1:1 [0,15) class Shape {",
                        "Error: java.lang.IllegalArgumentException: no declaration or reference at that place",
                        "main.swift:1:1 [0,15) class Shape {"), lines)
  }
}
