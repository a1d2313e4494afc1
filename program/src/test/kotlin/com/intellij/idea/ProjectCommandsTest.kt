/*
 * Checks the host's settings and action commands end to end through Main's console loop. The run
 * helper feeds commands to Main.run in this JVM and keeps the lines printed after the "Opened "
 * banner. The toolchain test instead starts a second JVM, so the host begins from a configuration
 * folder written beforehand. Each test writes into a fresh temporary folder and deletes it before
 * asserting, so a failed assertion leaves nothing behind.
 */
package com.intellij.idea

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/** The host's `settings` and `action` commands: the registered settings pages and actions as the dialog and the menus run them. */
class ProjectCommandsTest {
  /**
   * Appends exit so the host's loop ends once the commands run out: run(dir, "a", "b") sends
   * "a\nb\nexit\n". Everything up to and including the first line starting with "Opened " is
   * skipped, and blank lines are dropped.
   */
  private fun run(dir: File, vararg commands: String): List<String> {
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), (commands.joinToString("\n") + "\nexit\n").byteInputStream(), PrintStream(bytes, true))
    return bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() }
  }

  @Test
  fun `a toolchain stored in the config folder is applied at the start, shown by its settings page, and a wrong one is refused`() {
    val dir = Files.createTempDirectory("toolchain").toFile()
    val config = File(dir, "config/options").apply { mkdirs() }
    val toolchain = System.getProperty("swift.toolchain.path")
    // other.xml goes in the options folder below config's parent, the folder the child JVM gets as
    // idea.config.path.
    File(config, "other.xml").writeText(
      "<application>\n  <component name=\"SwiftSettings\" SDK_DIR=\"$toolchain\" USE_SWIFT_DEBUGGER=\"true\"/>\n</application>\n")
    val project = File(dir, "project").apply { mkdirs() }
    File(project, "main.swift").writeText("func run() {\n    var arr = [1]\n    arr.append(2)\n}\n")
    // a new start of the host without the toolchain named on its command line: the setting alone tells it
    val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
                                 "--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.base/java.nio=ALL-UNNAMED",
                                 "-Didea.config.path=${config.parent}", "-Dxcode.path=${System.getProperty("xcode.path")}",
                                 "-Didea.bin.path=${System.getProperty("idea.bin.path")}",
                                 "-cp", System.getProperty("java.class.path"), Main::class.java.name, project.path)
      .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    // Closing the stream after the commands ends the child's input, so its output reaches end of
    // stream and readLines returns.
    process.outputStream.use {
      it.write("settings SwiftSettings\nresolve main.swift:3:9\nsettings SwiftSettings myToolchainDirField=/nowhere\nexit\n".toByteArray())
    }
    val out = process.inputStream.bufferedReader().readLines().dropWhile { !it.startsWith("Opened ") }.drop(1)
    // By now readLines has seen the end of the output; the wait only lets the process finish,
    // bounded at two minutes.
    process.waitFor(2, TimeUnit.MINUTES)
    dir.deleteRecursively()
    // Four lines are expected, counting blank ones because this output is not filtered: two
    // settings fields, one resolved declaration and one refusal.
    assertEquals(4, out.size, out.toString())
    assertEquals(listOf("myToolchainDirField=$toolchain", "myUseSwiftDebugger=true"), out.take(2))
    // the standard library's file: in the module cache, or (a start with no cache made yet) the interface read this start
    assertEquals(true, Regex("""^(\S*/)?Swift\.swift:\d+:\d+ \[\d+,\d+\) public mutating func append\(_ newElement: Element\)""").matches(out[2]), out[2])
    // Setting the toolchain field to a folder that does not exist is refused with this message.
    assertEquals("not applied: The Swift toolchain path is not set correctly.", out[3])
  }

  @Test
  fun `an action runs when its update enables it, is disabled otherwise, an unknown id is an error`() {
    val dir = Files.createTempDirectory("actions").toFile()
    File(dir, "main.swift").writeText("let x = 1\n")
    // Covers three cases: an enabled action, one whose update disables it in a folder holding only
    // main.swift, and an unknown id. The unknown id's error is printed while the loop goes on.
    val out = run(dir, "action Xcode.QuickstartGuide", "action SwiftPackageManager.Resolve main.swift", "action Nope")
    dir.deleteRecursively()
    assertEquals(listOf("open in browser: http://www.ide-vendor.example/objc/quickstart/index.html",
                        "disabled",
                        "Error: java.lang.IllegalArgumentException: no action with the id Nope"), out)
  }
}
