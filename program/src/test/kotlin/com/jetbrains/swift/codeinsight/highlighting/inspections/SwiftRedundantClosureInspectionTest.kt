/*
 * Runs `inspect` on a Swift file holding three closures. It checks that only the two invoked where
 * they are written are reported, each with its inline fix, and that the file on disk is unchanged
 * afterwards.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** The redundant-closure inspection as `inspect` runs it: it tries the inlining on a copy, so the file stays as it was. */
class SwiftRedundantClosureInspectionTest {
  @Test
  fun `closures called right away are reported and the file is left unchanged`() {
    val source = """
      |func compute(x: Int) -> Int {
      |    let y = { x * 2 }()
      |    return y
      |}
      |func other() {
      |    let f = { (a: Int) in a + 1 }
      |    print(f(3))
      |    print({ "hi" }())
      |}
      |""".trimMargin()
    val dir = Files.createTempDirectory("closure")
    Files.writeString(dir.resolve("main.swift"), source)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "inspect main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    assertEquals(listOf(
      "SwiftRedundantClosureInspection: 2:13 [42,51) Closure is called right away and can be replaced by its body | fixes: Inline the closure",
      "SwiftRedundantClosureInspection: 8:11 [144,152) Closure is called right away and can be replaced by its body | fixes: Inline the closure"),
      bytes.toString().lines().filter { it.startsWith("SwiftRedundantClosureInspection") })
    assertEquals(source, Files.readString(dir.resolve("main.swift")))
  }
}
