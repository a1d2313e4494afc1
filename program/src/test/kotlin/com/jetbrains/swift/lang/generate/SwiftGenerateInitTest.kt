package com.jetbrains.swift.lang.generate

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `generate ... Init` as the host runs it: the registered Swift Generate Init handler, all properties chosen. */
class SwiftGenerateInitTest {
  @Test
  fun `an init for the stored properties, none where one with that signature exists`() {
    val dir = Files.createTempDirectory("generate")
    Files.writeString(dir.resolve("main.swift"), "class Point {\n    var x: Int\n    var y: Int\n\n}\n")
    Files.writeString(dir.resolve("b.swift"), "class Box {\n    var a: Int\n    init(a: Int) { self.a = a }\n\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "generate main.swift:4:1 Init\ngenerate b.swift:4:1 Init\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString()
    val point = out.substringAfter("class Point {").substringBefore("class Box")
    // the generated init is reformatted as the platform does after generation
    assertEquals("\n    var x: Int\n    var y: Int\n\n    init(x: Int, y: Int) {\n        self.x = x\n        self.y = y\n    }\n}\n" +
                 "hint: An initializer with these parameters already exists\n", point, out)
    // the existing init(a:) has the signature the generated one would have: the file stays as it was (the hint says so)
    assertEquals(1, Regex("init\\(").findAll(out.substringAfter("class Box {")).count(), out)
  }
}
