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
  fun `a logical expression grows operand by operand`() {
    val dir = Files.createTempDirectory("select")
    Files.writeString(dir.resolve("main.swift"), "func f(x: Int) -> Bool {\n    return x > 2 && x < 9 || x == 4\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "select main.swift:2:12 4\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf(
      "[36,37) 'x'",
      "[36,41) 'x > 2'",
      "[36,50) 'x > 2 && x < 9'",
      "[36,60) 'x > 2 && x < 9 || x == 4'"), lines)
  }
}
