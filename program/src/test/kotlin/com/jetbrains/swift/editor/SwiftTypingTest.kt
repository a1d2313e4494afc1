package com.jetbrains.swift.editor

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `typing` as the host runs it: the registered typed and enter handlers with the formatting model's indents. */
class SwiftTypingTest {
  private fun type(text: String, vararg commands: String): String {
    val dir = Files.createTempDirectory("typing")
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), (commands.joinToString("") { "$it\n" } + "exit\n").byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    return bytes.toString().lines().filter { !it.startsWith("Opened ") }.joinToString("\n")
  }

  private val text = "func f(x: Int) {\n    let a = 1\n    switch x {\n    case 1\n    default: break\n    }\n}\n"

  @Test
  fun `Enter indents the new line as a statement of the block, and typed text follows the caret`() {
    val out = type(text, "typing main.swift:2:14 \\nlet b = 2")
    assertEquals("func f(x: Int) {\n    let a = 1\n    let b = 2<caret>\n    switch x {", out.lines().take(4).joinToString("\n"))
  }

  @Test
  fun `typing the colon of a case label re-indents the label (flush with switch, the Swift default) and keeps the caret after it`() {
    val out = type(text, "typing main.swift:4:11 :")
    assertEquals("    case 1:<caret>", out.lines()[3], out)
  }
}
