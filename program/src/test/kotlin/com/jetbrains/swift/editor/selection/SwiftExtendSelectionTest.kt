/*
 * Runs Extend Selection through the host and checks the range of each step. A select command takes
 * a line:column caret and a number of steps. The host prints each resulting range as "[start,end)
 * 'text'", and the three commands in one session give one list.
 */
package com.jetbrains.swift.editor.selection

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `select`: Extend Selection through the registered selectioners (extendWordSelectionHandler). */
class SwiftExtendSelectionTest {
  @Test
  fun `a logical expression grows operand by operand, and a caret right after a name selects the name first`() {
    val dir = Files.createTempDirectory("select")
    Files.writeString(dir.resolve("main.swift"), "func f(x: Int) -> Bool {\n    return x > 2 && x < 9 || x == 4\n}\nprint(f(x: 3))\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "select main.swift:2:12 4\nselect main.swift:4:6 2\nselect main.swift:1:9 2\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf(
      "[36,37) 'x'",
      "[36,41) 'x > 2'",
      "[36,50) 'x > 2 && x < 9'",
      "[36,60) 'x > 2 && x < 9 || x == 4'",
      "[63,68) 'print'",
      "[63,77) 'print(f(x: 3))'",
      "[7,8) 'x'",
      "[7,13) 'x: Int'"), lines)
  }
}
