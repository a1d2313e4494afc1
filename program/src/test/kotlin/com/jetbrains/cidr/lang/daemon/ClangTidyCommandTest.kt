/*
 * Writes .clang-tidy files at the top and in Sources, and in Tests a file named clang-tidy without
 * the dot. It then starts the host on the folder with the commands clangtidy and exit and captures
 * the console output. The expected result lists only the two dotted files, relative to the folder.
 */
package com.jetbrains.cidr.lang.daemon

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** The startup scan for .clang-tidy files (ClangTidyStartupActivity) as the host's `clangtidy` command shows its result. */
class ClangTidyCommandTest {
  @Test
  fun `the scan finds the clang-tidy files of the folder and its subfolders, not a file merely named alike`() {
    val dir = Files.createTempDirectory("tidy").toFile()
    File(dir, ".clang-tidy").writeText("Checks: '-*,modernize-*'\n")
    File(dir, "Sources").mkdirs()
    File(dir, "Sources/.clang-tidy").writeText("Checks: 'bugprone-*'\n")
    File(dir, "Sources/main.swift").writeText("print(1)\n")
    File(dir, "Tests").mkdirs()
    File(dir, "Tests/clang-tidy").writeText("Checks: '*'\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "clangtidy\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.deleteRecursively()
    // dropWhile skips the startup output up to the line starting with "Opened ", and drop(1)
    // removes that line too, so only the command's non-blank output remains.
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf(".clang-tidy", "Sources/.clang-tidy"), lines)
  }
}
