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

  @Test
  fun `a type declared in another file of the folder and a method called on it`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("a.swift"), "struct Greeter {\n    func greet() -> String { return \"hi\" }\n}\n")
    Files.writeString(dir.resolve("main.swift"), "let text = Greeter().greet()\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "resolve main.swift:1:12\nresolve main.swift:1:22\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    assertEquals(listOf("a.swift:1:1 [0,61) struct Greeter {", "a.swift:2:5 [21,59) func greet() -> String { return \"hi\" }"), out)
  }
}
