/*
 * Tests the `typing FILE:LINE:COL CHAR` command with the Swift regex type-char handler. After each
 * keystroke the whole file is printed, with `<caret>` marking the caret.
 */
package com.jetbrains.swift.lang

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `typing` through the registered Swift regex type-char handler: `/` after `#` closes the extended regex literal. */
class SwiftRegexTypeCharHandlerTest {
  @Test
  fun `slash after a hash closes the regex with a slash and as many hashes`() {
    val dir = Files.createTempDirectory("regex")
    Files.writeString(dir.resolve("a.swift"), "let r = #\nlet s = ##\n")
    val bytes = ByteArrayOutputStream()
    // Columns 10 and 11 are just past "#" and "##", the line ends.
    Main.run(listOf(dir.toString()), "typing a.swift:1:10 /\ntyping a.swift:2:11 /\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // The second print still holds the first edit, without its caret. One hash gives a closing
    // "/#" and two give "/##".
    assertEquals("let r = #/<caret>/#\nlet s = ##\n\nlet r = #//#\nlet s = ##/<caret>/##\n\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
