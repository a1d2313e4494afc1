/*
 * Runs the host's format command on the same badly spaced Swift text in two places, one file
 * beside an Xcode project bundle and one inside it, and compares the console output after the
 * greeting line. The expected output is the formatted text followed by the unchanged text, in the
 * order of the commands.
 */
package com.jetbrains.cidr

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** `format` as the host runs it, with the registered formatting restriction: nothing inside an Xcode project bundle is formatted. */
class OCFormattingRestrictionTest {
  @Test
  fun `a file inside an Xcode project bundle is left as it is, one beside it is formatted`() {
    val dir = Files.createTempDirectory("restriction").toFile()
    // Double spaces, no indentation and an unspaced '=' give the formatter something to change;
    // the same text goes in both files so only their location differs.
    val text = "func  a( )  {\nlet x=1\n}\n"
    File(dir, "main.swift").writeText(text)
    File(dir, "Demo.xcodeproj").mkdirs()
    File(dir, "Demo.xcodeproj/Generated.swift").writeText(text)
    val bytes = ByteArrayOutputStream()
    try {
      // The commands are read from the stream in order and end with exit so that run returns; the
      // print stream flushes on each write, so the bytes hold all output once run is done.
      Main.run(listOf(dir.path), "format main.swift\nformat Demo.xcodeproj/Generated.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    }
    finally {
      dir.deleteRecursively()
    }
    // Everything up to and including the greeting is cut off, so the comparison covers only the
    // two format outputs: main.swift reformatted first, then Generated.swift exactly as written.
    assertEquals("func a() {\n    let x = 1\n}\n" + text, bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
