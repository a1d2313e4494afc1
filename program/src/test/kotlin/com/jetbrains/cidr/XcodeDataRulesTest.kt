package com.jetbrains.cidr

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** Editing the project (J36): the project and the group of the file a place shows, by the registered data rules. */
class XcodeDataRulesTest {
  @Test
  fun `a file's project and group come from the loaded Xcode project, a file outside it has none`() {
    val dir = Files.createTempDirectory("HelloXcode").toFile()
    try {
      File("../samples/HelloXcode").copyRecursively(dir)
      File(dir, "Notes.txt").writeText("not in the project")
      val out = ByteArrayOutputStream()
      val commands = listOf(
        "data OCDataKeys.PROJECT_FILE App/Views/ContentView.swift",
        "data OCDataKeys.CONTEXT_GROUP App/Views/ContentView.swift",
        "data OCDataKeys.CONTEXT_GROUP Notes.txt",
        "exit").joinToString("\n", postfix = "\n")
      Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(out, true))
      val lines = out.toString().lines().filter { it.startsWith("PBXProjectFile") || it == "Views" || it == "null" }
      assertEquals(3, lines.size, out.toString())
      assertTrue(lines[0].startsWith("PBXProjectFile ") && lines[0].contains("HelloXcode.xcodeproj"), lines[0])
      assertEquals(listOf("Views", "null"), lines.drop(1))
    } finally {
      dir.deleteRecursively()
    }
  }
}
