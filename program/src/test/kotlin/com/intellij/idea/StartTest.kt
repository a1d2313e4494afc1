/*
 * Checks that Main.run opens a folder, answers console commands and keeps going after a failure,
 * returning exit code 0. Input is fed as a string ending in exit, and the printed text is captured
 * in a byte stream. The first test also checks that the plug-in registry lists an app starter and
 * an HTTP request handler, matched by class-name suffix.
 */
package com.intellij.idea

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class StartTest {
  @Test
  fun `opens a folder and answers help and an unknown command`() {
    val dir = Files.createTempDirectory("project")
    val bytes = ByteArrayOutputStream()
    val code = Main.run(listOf(dir.toString()), "help\nfrobnicate\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val out = bytes.toString()
    assertEquals(0, code)
    assertTrue(out.contains("help: lists the commands"), out)
    assertTrue(out.contains("Unknown command: frobnicate"), out)
    // Matches only the end of the class name, so the package of the registered class does not
    // matter.
    assertTrue(PluginRegistry.beans("com.intellij.appStarter").any { it.className!!.endsWith("UnattendedHostCacheInvalidatorStarter") })
    assertTrue(PluginRegistry.beans("com.intellij.httpRequestHandler").any { it.className!!.endsWith("UnattendedHostStatusHandler") })
  }

  @Test
  fun `a failing command is reported with its cause's message and the host reads the next one`() {
    val dir = Files.createTempDirectory("project")
    val bytes = ByteArrayOutputStream()
    // xcode fails, and the following frobnicate still gets its own answer, showing the loop
    // survives the exception. Blank lines and lines starting with "Opened " are filtered out
    // below, leaving only the two answers.
    val code = Main.run(listOf(dir.toString()), "xcode\nfrobnicate\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals(0, code)
    // the Xcode workspace service refuses to be created outside the paid edition; the refusal is the message shown
    assertEquals(listOf(
      "Error: java.lang.IllegalStateException: This plug-in needs the paid edition of the IDE; the host is not the paid edition",
      "Unknown command: frobnicate. Type 'help' for the commands."), bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }
}
