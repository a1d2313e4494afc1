/*
 * Runs `highlight` on one Swift file and keeps only the output lines starting with `pass `. Each
 * is a [start,end) offset range, a color key and the colored text, and the list is compared in
 * order.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `highlight` runs the registered highlighting passes, each keeping its own colors: contextual keywords, directive flags, doc comment tags. */
class SwiftHighlightingPassesTest {
  @Test
  fun `actor, willSet, a compilation flag and a doc comment's parameter tag are colored by the passes`() {
    val dir = Files.createTempDirectory("passes")
    Files.writeString(dir.resolve("main.swift"), "#if DEBUG\nlet mode = 1\n#endif\nactor Store {}\nvar v = 0 {\n    willSet {}\n}\n/// - Parameter x: a value\nfunc f(x: Int) {}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "highlight main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val passes = bytes.toString().lines().filter { it.startsWith("pass ") }
    // The first three lines take 10, 13 and 7 characters, so `actor` starts at 30. The doc comment
    // at 74 comes before the tag ranges inside it, which begin 6 and 16 characters later.
    assertEquals(listOf("pass [4,9) DIRECTIVE_FLAG 'DEBUG'", "pass [30,35) SWIFT_KEYWORD 'actor'", "pass [61,68) SWIFT_KEYWORD 'willSet'",
                        "pass [74,100) SWIFT_DOC_COMMENT '/// - Parameter x: a value'", "pass [80,89) SWIFT_DOC_COMMENT_TAG 'Parameter'",
                        "pass [90,91) SWIFT_DOC_COMMENT_TAG_VALUE 'x'"), passes)
  }
}
