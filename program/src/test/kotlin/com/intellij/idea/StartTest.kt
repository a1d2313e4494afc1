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
    assertTrue(PluginRegistry.beans("com.intellij.appStarter").any { it.className!!.endsWith("UnattendedHostCacheInvalidatorStarter") })
    assertTrue(PluginRegistry.beans("com.intellij.httpRequestHandler").any { it.className!!.endsWith("UnattendedHostStatusHandler") })
  }
}
