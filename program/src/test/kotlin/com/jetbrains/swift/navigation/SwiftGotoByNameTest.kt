/*
 * Runs the host's `goto class` and `goto symbol` commands and compares the names they print, one
 * per line. The first test uses files written to disk. The second uses a class typed into the open
 * document before the search.
 */
package com.jetbrains.swift.navigation

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `goto class|symbol`: the Go to Class and Go to Symbol contributors registered for Swift, over the project's symbols. */
class SwiftGotoByNameTest {
  @Test
  fun `Go to Class lists the types whose names the pattern matches, Go to Symbol also members, with their container`() {
    val dir = Files.createTempDirectory("goto")
    Files.writeString(dir.resolve("main.swift"), "class Box {\n    var count = 0\n}\nextension Box {\n    func total() -> Int { return count }\n}\n")
    Files.writeString(dir.resolve("types.swift"), "struct MyBox {}\nprotocol Boxed {}\nenum Color { case red }\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "goto class box\ngoto symbol co\ngoto class Zz\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // ERROR lines are removed together with blank lines, so only results and messages are
    // compared.
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() && !it.startsWith("ERROR") }
    // `box` finds Box, Boxed and MyBox, so case is ignored and a match may start inside a name.
    // `co` as a symbol finds the type Color and the member count, followed by its container Box. A
    // pattern with no match prints one message line.
    assertEquals(listOf("Box", "Boxed", "MyBox", "Color", "count Box", "nothing matches Zz"), lines)
    dir.toFile().deleteRecursively()
  }

  @Test
  fun `Go to Class lists a class typed into a file`() {
    val dir = Files.createTempDirectory("goto")
    Files.writeString(dir.resolve("main.swift"), "struct Shelf {}\n")
    // Typing at 1:1 puts the class and a line break before struct Shelf. The document snapshot is
    // printed first, then the single match.
    val out = runLoggingNoError(dir, "typing main.swift:1:1 final class Cart {}\\n\ngoto class Car\n")
    dir.toFile().deleteRecursively()
    assertEquals("final class Cart {}\n<caret>struct Shelf {}\n\nCart\n", out.substringAfter("Type 'help' for the commands.\n"))
  }
}
