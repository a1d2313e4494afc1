package com.jetbrains.swift.lang.generate

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/**
 * `generate FILE:LINE:COL KIND` as the host runs it: the registered Swift generate handlers and actions, all members
 * chosen. The generated text is not reformatted yet (the host's reformatting after generation is not in this build).
 */
class SwiftGenerateHandlersTest {
  private fun generate(text: String, place: String, kind: String): String {
    val dir = Files.createTempDirectory("generate")
    Files.writeString(dir.resolve("a.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "generate a.swift:$place $kind\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    return bytes.toString().substringAfter("Type 'help' for the commands.\n")
  }

  @Test
  fun `description of the stored properties`() {
    assertEquals("class Book {\n    var title: String\n    var pages: Int\n" +
                 "var description: String {\n\"Book(title: \\(title), pages: \\(pages))\"\n}\n}\n",
                 generate("class Book {\n    var title: String\n    var pages: Int\n\n}\n", "4:1", "Description"))
  }

  @Test
  fun `equals and hash(into) of a struct`() {
    assertEquals("struct Point {\n    var x: Int\n    var y: Int\n" +
                 "func hash(into hasher: inout Hasher) {\nhasher.combine(x)\nhasher.combine(y)\n}\n" +
                 "static func ==(lhs: Point, rhs: Point) -> Bool {if lhs.x != rhs.x { return false }\n" +
                 "if lhs.y != rhs.y { return false }\nreturn true }\n}\n",
                 generate("struct Point {\n    var x: Int\n    var y: Int\n\n}\n", "4:1", "EqualsHash"))
  }

  @Test
  fun `implement the protocol's members`() {
    assertEquals("protocol Drawable {\n    func draw() -> String\n}\n\nclass Square: Drawable {\nfunc draw() -> String {}\n}\n",
                 generate("protocol Drawable {\n    func draw() -> String\n}\n\nclass Square: Drawable {\n\n}\n", "6:1", "ImplementMembers"))
  }

  @Test
  fun `override the superclass's members`() {
    assertEquals("class Animal {\n    func speak() {}\n}\n\nclass Dog: Animal {\noverride init() {}\noverride func speak() {}\n}\n",
                 generate("class Animal {\n    func speak() {}\n}\n\nclass Dog: Animal {\n\n}\n", "6:1", "Override"))
  }

  @Test
  fun `nothing to implement where every member is implemented`() {
    val text = "protocol Named {\n    var name: String { get }\n}\n\nclass Done: Named {\n    var name: String = \"\"\n\n}\n"
    assertEquals("hint: No members to implement have been found\n$text", generate(text, "7:1", "ImplementMembers"))
  }
}
