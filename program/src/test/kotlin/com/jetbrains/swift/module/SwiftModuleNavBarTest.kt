package com.jetbrains.swift.module

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `navbar` as the host runs it: the registered tab title provider and navigation bar extension on a project file and on
 *  the standard library's interface file in the module cache (Go to Declaration from `Int`). */
class SwiftModuleNavBarTest {
  @Test
  fun `a project file keeps its folder path, a library module file ends the path at itself`() {
    val dir = Files.createTempDirectory("navbar")
    Files.writeString(dir.resolve("main.swift"), "let n: Int = 1\nlet m = n\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "navbar main.swift\nnavbar main.swift:1:8\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals("""
      tab: main.swift
      tooltip: $dir/main.swift
      navbar: ${dir.fileName} > main.swift
      tab: Swift.swift
      tooltip: Swift.swift
      navbar: Swift.swift
      """.trimIndent() + "\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
