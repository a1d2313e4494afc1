/*
 * Runs the host's complete command on a temporary project and checks what two completions offer.
 * The first is a superclass method after a partly typed func in a subclass; the second is the
 * enum's cases inside an empty switch over it. Both commands go to one Main.run session. The
 * printed lines after the "Opened" line are kept with blanks dropped, and the list is compared
 * whole.
 */
package com.jetbrains.swift.completion

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `complete` through the override/implement and switch-case contributors (completion.contributor). */
class SwiftOverrideAndSwitchCaseCompletionTest {
  @Test
  fun `a superclass method after func in a subclass, the enum's cases in a switch over it`() {
    val dir = Files.createTempDirectory("complete")
    Files.writeString(dir.resolve("main.swift"), """
      enum Direction {
          case north, south
      }
      class Shape {
          func area() -> Double { return 0 }
      }
      class Square: Shape {
          func ar
      }
      func move(_ d: Direction) {
          switch d {
          
          }
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "complete main.swift:8:12\nend\ncomplete main.swift:12:5\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("area", "Unknown command: end. Type 'help' for the commands.", "case", "case .north", "case .south"), lines)
  }
}
