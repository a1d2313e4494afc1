/*
 * Runs Complete Statement twice in one session and checks both the printed documents and the file
 * on disk. The first call gives a for-in its braces and an indented body with the caret in it. The
 * second, on the unclosed print call, adds the closing parenthesis and moves the caret to a new
 * line. Reading the file afterwards shows the edits were written out: it matches the second dump
 * without the caret marker.
 */
package com.jetbrains.swift.editor.smartEnter

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Complete Statement (the platform's `EditorCompleteStatement`) as `action` runs it: the registered `SwiftSmartEnterProcessor`. */
class SwiftSmartEnterProcessorTest {
  @Test
  fun `a for-in gets its body and a call its closing parenthesis, the edits kept in the file`() {
    val dir = Files.createTempDirectory("smartEnter")
    Files.writeString(dir.resolve("main.swift"), "var best = 0\nfor s in scores\nprint(\"done\"\nfunc total() -> Int {\n    return 0\n}\n")
    val output = runLoggingNoError(dir, "action EditorCompleteStatement main.swift:2:16\naction EditorCompleteStatement main.swift:5:13\nexit\n")
    val saved = Files.readString(dir.resolve("main.swift"))
    dir.toFile().deleteRecursively()
    assertEquals("var best = 0\nfor s in scores {\n    <caret>\n}\nprint(\"done\"\nfunc total() -> Int {\n    return 0\n}\n\n" +
                 "var best = 0\nfor s in scores {\n    \n}\nprint(\"done\")\n<caret>\n\nfunc total() -> Int {\n    return 0\n}\n\n",
                 output.substringAfter("Type 'help' for the commands.\n"))
    assertEquals("var best = 0\nfor s in scores {\n    \n}\nprint(\"done\")\n\n\nfunc total() -> Int {\n    return 0\n}\n", saved)
  }
}
