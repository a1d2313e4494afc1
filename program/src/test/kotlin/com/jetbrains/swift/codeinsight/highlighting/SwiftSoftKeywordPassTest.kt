package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `highlight` runs the registered highlighting passes: the soft-keyword pass colors contextual keywords and directive flags. */
class SwiftSoftKeywordPassTest {
  @Test
  fun `actor and a compilation flag are colored by the pass`() {
    val dir = Files.createTempDirectory("passes")
    Files.writeString(dir.resolve("main.swift"), "#if DEBUG\nlet mode = 1\n#endif\nactor Store {}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "highlight main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val passes = bytes.toString().lines().filter { it.startsWith("pass ") }
    assertEquals(listOf("pass [4,9) DIRECTIVE_FLAG 'DEBUG'", "pass [30,35) SWIFT_KEYWORD 'actor'"), passes)
  }
}
