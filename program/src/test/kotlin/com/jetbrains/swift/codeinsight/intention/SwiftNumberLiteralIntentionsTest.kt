/*
 * Writes a Swift file to a temporary folder, feeds `Main.run` a command script, and compares the
 * captured console text: the first `intention` command lists what is offered at a position, the
 * second applies one and prints the edited file.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** The digit-separator and radix intentions (intentionAction) as `intention` lists and applies them on a number literal. */
class SwiftNumberLiteralIntentionsTest {
  @Test
  fun `a decimal literal offers separators and radix conversions, and gets its separators`() {
    val dir = Files.createTempDirectory("literal")
    Files.writeString(dir.resolve("main.swift"), "func f() -> Int {\n    return 1234567\n}\n")
    val bytes = ByteArrayOutputStream()
    // Positions count from 1: in `    return 1234567` the digits fill columns 12 to 18, so 2:14
    // lies inside the literal.
    val commands = "intention main.swift:2:14\nintention main.swift:2:14 SwiftAddDigitSeparatorsIntention\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf(
      "SwiftAddDigitSeparatorsIntention: Add digit separators",
      "SwiftConvertToBinaryIntention: Convert to binary",
      "SwiftConvertToHexIntention: Convert to hexadecimal",
      "SwiftConvertToOctalIntention: Convert to octal",
      "func f() -> Int {",
      "    return 1_234_567",
      "}"), lines)
  }
}
