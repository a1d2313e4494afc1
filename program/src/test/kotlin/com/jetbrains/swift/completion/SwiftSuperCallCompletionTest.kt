/*
 * Runs completion after "super.dr" inside an overriding method. The host must print the plain
 * name, then the call with the overriding method's own parameter passed on as its argument.
 */
package com.jetbrains.swift.completion

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `complete` after `super.` in an overriding method: the registered super-call contributor offers the call with its arguments. */
class SwiftSuperCallCompletionTest {
  @Test
  fun `the overridden method's call with the parameters passed on`() {
    val dir = Files.createTempDirectory("supercall")
    Files.writeString(dir.resolve("a.swift"), "class Base {\n    func draw(x: Int) {}\n}\n\nclass Sub: Base {\n    override func draw(x: Int) {\n        super.dr\n    }\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "complete a.swift:7:17\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Only what follows the help banner is compared, so the start-up lines do not matter.
    assertEquals("draw\ndraw(x: x)\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
