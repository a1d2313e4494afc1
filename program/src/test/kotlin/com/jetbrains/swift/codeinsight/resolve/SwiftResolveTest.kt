package com.jetbrains.swift.codeinsight.resolve

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `resolve` as the host runs it: references resolve through the registered Swift services and the toolchain's SourceKit. */
class SwiftResolveTest {
  @Test
  fun `a local variable, a standard library type from the toolchain's interface, an unknown name`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), "func run() {\n    let count: Int = 1\n    _ = count\n    missing()\n}\n")
    val bytes = ByteArrayOutputStream()
    val commands = "resolve main.swift:3:9\nresolve main.swift:2:17\nresolve main.swift:4:5\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    assertEquals("main.swift:2:9 [21,26) count", out[0], out.toString())
    // the standard library's module file, made from the interface the sourcekitd stand-in read
    assertEquals(true, Regex("""^\S*/Swift\.swift:\d+:1 \[\d+,\d+\) @frozen public struct Int : .*""").matches(out[1]), out.toString())
    assertEquals("unresolved", out[2], out.toString())
  }
}
