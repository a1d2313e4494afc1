/*
 * Runs `join FILE:LINE` commands through `Main.run` on temporary Swift files and compares each
 * file as printed after its join, in command order. The line named is the upper of the two lines
 * being joined. Expected output covers the else-if merge, statements sharing one line, a
 * one-statement block collapsing, and nested ifs combining their conditions.
 */
package com.jetbrains.swift.actions.joinLines

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `join FILE:LINE` through the registered open-brace (else { if } -> else if), statement (`;`) and flatten-braces join-lines handlers. */
class SwiftJoinLinesHandlersTest {
  @Test
  fun `an else block holding only an if becomes else if, two statements share a line, a one-statement block one line`() {
    val dir = Files.createTempDirectory("join")
    Files.writeString(dir.resolve("a.swift"), "func f(a: Bool, b: Bool) {\n    if a {\n        print(0)\n    } else {\n        if b {\n            print(1)\n        }\n    }\n}\n")
    Files.writeString(dir.resolve("b.swift"), "func g() {\n    let a = 1\n    let b = 2\n    print(a + b)\n}\n")
    Files.writeString(dir.resolve("c.swift"), "func h(c: Int) {\n    if c > 1 {\n        print(c)\n    }\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "join a.swift:4\njoin b.swift:2\njoin c.swift:2\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // After the merge the else-if block keeps a single closing brace, the two statements are
    // separated by "; ", and the one-statement block sits in braces on its own line.
    assertEquals("func f(a: Bool, b: Bool) {\n    if a {\n        print(0)\n    } else if b {\n        print(1)\n    }\n}\n" +
                 "func g() {\n    let a = 1; let b = 2\n    print(a + b)\n}\n" +
                 "func h(c: Int) {\n    if c > 1 { print(c) }\n}\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }

  @Test
  fun `an if holding only an if takes its conditions, its body ends at the closing brace with no blank line`() {
    val dir = Files.createTempDirectory("join")
    Files.writeString(dir.resolve("main.swift"), "func f(x: Int, y: Int) {\n    if x > 1 {\n        if y > 2 {\n            print(1)\n        }\n    }\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "join main.swift:2\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals("func f(x: Int, y: Int) {\n    if x > 1, y > 2 {\n        print(1)\n    }\n}\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
