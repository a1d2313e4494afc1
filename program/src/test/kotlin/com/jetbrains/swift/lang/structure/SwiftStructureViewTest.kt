package com.jetbrains.swift.lang.structure

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class SwiftStructureViewTest {
  @Test
  fun `structure command shows declarations, marks and each enum case`() {
    val dir = Files.createTempDirectory("structure")
    Files.writeString(dir.resolve("shapes.swift"), """
      protocol Shape {}
      // MARK: - Shapes
      struct Circle: Shape {}
      enum Kind {
        case round, square
      }
    """.trimIndent())
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "structure shapes.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val tree = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("Shape", "Shapes", "Circle", "Kind", "  round", "  square"), tree)
  }
}
