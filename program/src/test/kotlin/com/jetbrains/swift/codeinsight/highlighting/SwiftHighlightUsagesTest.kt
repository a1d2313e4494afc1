/*
 * Runs `highlightusages` three times on one Swift file and compares the printed lines in order:
 * each highlight as line:column, [start,end) offsets, access kind and text, followed by a status
 * line or a miss message.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `highlightusages`: Highlight Usages in File through the usages highlighter registered for Swift (exit points, loop jumps). */
class SwiftHighlightUsagesTest {
  @Test
  fun `a return highlights the function's exit points, a break its loop's jumps, a name no keyword handler`() {
    val dir = Files.createTempDirectory("highlightusages")
    Files.writeString(dir.resolve("main.swift"), """
      enum Oops: Error { case bad }
      func check(_ n: Int) throws -> Int {
          if n < 0 {
              throw Oops.bad
          }
          for i in 0..<n {
              if i == 3 { break }
              if i == 1 { continue }
          }
          return n
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "highlightusages main.swift:10:5\nhighlightusages main.swift:7:21\nhighlightusages main.swift:2:6\nexit\n".byteInputStream(),
             PrintStream(bytes, true))
    // Keeps only what follows the `Opened` line, and drops blank lines, ERROR lines and lines
    // starting with `com.`.
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() && !it.startsWith("ERROR") && !it.startsWith("com.") }
    assertEquals(listOf("4:9 [90,104) read throw Oops.bad", "10:5 [201,209) read return n", "status: 2 exit points highlighted",
                        "6:5 [115,118) read for", "7:21 [152,157) read break", "8:21 [180,188) read continue",
                        "no usages highlighter at main.swift:2:6"), lines)
    dir.toFile().deleteRecursively()
  }
}
