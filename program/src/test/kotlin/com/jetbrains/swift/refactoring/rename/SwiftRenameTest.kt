package com.jetbrains.swift.refactoring.rename

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class SwiftRenameTest {
  private val source = "func area(width w: Int, height h: Int) -> Int {\n    let result = w * h\n    return result\n}\n"

  private fun rename(place: String, newName: String): String {
    val dir = Files.createTempDirectory("rename")
    Files.writeString(dir.resolve("main.swift"), source)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "rename main.swift:$place $newName\nexit\n".byteInputStream(), PrintStream(bytes, true))
    return bytes.toString()
  }

  @Test
  fun `renames a declaration through the Swift rename processor`() {
    val local = rename("2:9", "total")
    assertTrue(local.contains("    let total = w * h\n"), local)
    // an external label renamed to the internal name is dropped as redundant
    val label = rename("1:11", "w")
    assertTrue(label.contains("func area(w: Int, height h: Int) -> Int {"), label)
  }
}
