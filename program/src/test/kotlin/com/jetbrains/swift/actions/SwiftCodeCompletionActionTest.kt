/*
 * Drives Code Completion through `Main.run`, feeding commands on standard input and capturing
 * standard output. Each test writes Swift sources into a temporary folder, sends `action
 * CodeCompletion FILE:LINE:COLUMN` and then `exit`, and compares what was printed after the
 * startup banner. Several variants are printed one per line. A sole variant is inserted, and the
 * edited file is printed instead.
 */
package com.jetbrains.swift.actions

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** Code Completion (the registered `SwiftCodeCompletionAction` in place of the platform's) as `action` runs it. */
class SwiftCodeCompletionActionTest {
  @Test
  fun `several variants are shown as the lookup, a sole one is inserted`() {
    val dir = Files.createTempDirectory("completion")
    val text = "struct Point {\n    var xValue = 0\n    var yValue = 0\n}\nfunc f() {\n    let p = Point()\n    let counter = 1\n" +
               "    let a = p.\n    let c = coun\n}\n"
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "action CodeCompletion main.swift:8:15\naction CodeCompletion main.swift:9:17\nexit\n".byteInputStream(),
             PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Everything up to and including the "Opened" line is startup output and is dropped, along
    // with blank lines.
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    // The member completion after `p.` lists the two properties. The sole match for `coun` is
    // inserted, so the whole file then follows with "counter" in its place.
    assertEquals(listOf("xValue", "yValue") + text.replace("coun\n", "counter\n").trimEnd().lines(), lines)
  }

  @Test
  fun `overloads of one name are several variants, each shown with its parameters`() {
    val dir = Files.createTempDirectory("completion")
    val text = "class Counter {\n    var count = 0\n    func increment() { count += 1 }\n    func increment(by step: Int) { count += step }\n" +
               "    func increment(times: Int, by step: Int) { count += times * step }\n}\nfunc use() {\n    let counter = Counter()\n    counter.inc\n}\n"
    Files.writeString(dir.resolve("Complete.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "action CodeCompletion Complete.swift:9:16\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Each of the three `increment` overloads is its own variant, printed with its argument labels
    // and types.
    assertEquals("increment()\nincrement(by: Int)\nincrement(times: Int, by: Int)\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }

  @Test
  fun `the folder's own module is one variant where a type is named`() {
    val dir = Files.createTempDirectory("completion")
    Files.writeString(dir.resolve("main.swift"), "let b: Defaul\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "action CodeCompletion main.swift:1:14\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // "let b: Defaul" at column 14 matches two names, so both are printed and nothing is inserted.
    assertEquals("Default\nDefaultStringInterpolation\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }

  @Test
  fun `a package target's own module is one variant where a type is named`() {
    val dir = Files.createTempDirectory("completion")
    Files.writeString(dir.resolve("Package.swift"), "// swift-tools-version:5.7\nimport PackageDescription\n\n" +
      "let package = Package(name: \"hello\", targets: [.executableTarget(name: \"hello\")])\n")
    Files.createDirectories(dir.resolve("Sources/hello"))
    Files.writeString(dir.resolve("Sources/hello/main.swift"), "let b: hel\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "action CodeCompletion Sources/hello/main.swift:1:11\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // With a package manifest, the target's module `hello` is the only match for "hel", so it is
    // inserted and the edited line is printed.
    assertEquals("let b: hello\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
