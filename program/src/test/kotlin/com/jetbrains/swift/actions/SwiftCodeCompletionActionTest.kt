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
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("xValue", "yValue") + text.replace("coun\n", "counter\n").trimEnd().lines(), lines)
  }
}
