/*
 * Tests the `generate FILE:LINE:COL KIND` command for several kinds: Description, EqualsHash,
 * ImplementMembers, Override and DocumentationComment. The helper writes a.swift, runs one command
 * and returns everything after the help banner: the file text after generation, preceded by a
 * "hint:" line when nothing could be generated. Positions are usually the blank line inside the
 * type body, where the members are placed.
 */
package com.jetbrains.swift.lang.generate

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/**
 * `generate FILE:LINE:COL KIND` as the host runs it: the registered Swift generate handlers and actions, all members
 * chosen; the generated code is reformatted as the platform does after generation.
 */
class SwiftGenerateHandlersTest {
  /**
   * The text is passed as `place`, written as LINE:COL, and `kind`, the generator's name, which
   * together make up one command.
   */
  private fun generate(text: String, place: String, kind: String): String {
    val dir = Files.createTempDirectory("generate")
    Files.writeString(dir.resolve("a.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "generate a.swift:$place $kind\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Everything up to the banner is dropped, so what is left is only the command's own output.
    return bytes.toString().substringAfter("Type 'help' for the commands.\n")
  }

  @Test
  fun `description of the stored properties, the type made CustomStringConvertible`() {
    // The type header gains `: CustomStringConvertible`, and `description` interpolates every
    // stored property in declaration order.
    assertEquals("class Book: CustomStringConvertible {\n    var title: String\n    var pages: Int\n" +
                 "    var description: String {\n        \"Book(title: \\(title), pages: \\(pages))\"\n    }\n}\n",
                 generate("class Book {\n    var title: String\n    var pages: Int\n\n}\n", "4:1", "Description"))
  }

  @Test
  fun `equals and hash(into) of a struct, made Hashable`() {
    // The struct is made Hashable. `hash(into:)` combines each property, and `==` returns false at
    // the first property that differs.
    assertEquals("struct Point: Hashable {\n    var x: Int\n    var y: Int\n\n" +
                 "    func hash(into hasher: inout Hasher) {\n        hasher.combine(x)\n        hasher.combine(y)\n    }\n\n" +
                 "    static func ==(lhs: Point, rhs: Point) -> Bool {\n        if lhs.x != rhs.x {\n            return false\n        }\n" +
                 "        if lhs.y != rhs.y {\n            return false\n        }\n        return true\n    }\n}\n",
                 generate("struct Point {\n    var x: Int\n    var y: Int\n\n}\n", "4:1", "EqualsHash"))
  }

  @Test
  fun `equals and hash(into) take a property of an enum without payloads (implicitly Hashable)`() {
    // Color's cases have no payloads, so a Color property counts as hashable and is included. The
    // enum itself is left as written.
    assertEquals("enum Color {\n    case red\n}\n\nstruct Pen: Hashable {\n    var color: Color\n\n" +
                 "    func hash(into hasher: inout Hasher) {\n        hasher.combine(color)\n    }\n\n" +
                 "    static func ==(lhs: Pen, rhs: Pen) -> Bool {\n        if lhs.color != rhs.color {\n            return false\n        }\n" +
                 "        return true\n    }\n}\n",
                 generate("enum Color {\n    case red\n}\n\nstruct Pen {\n    var color: Color\n\n}\n", "7:1", "EqualsHash"))
  }

  @Test
  fun `equals and hash(into) take array, dictionary and set properties of hashable elements`() {
    val tag = "struct Tag: Hashable {\n    var name: String\n}\n\n"
    // The arrays and dictionaries of Int and String, and the set of a Hashable struct, are all
    // included, in declaration order.
    assertEquals(tag + "struct Bag: Hashable {\n    var items: [Int]\n    var table: [String: Int]\n    var tags: Set<Tag>\n\n" +
                 "    func hash(into hasher: inout Hasher) {\n        hasher.combine(items)\n        hasher.combine(table)\n        hasher.combine(tags)\n    }\n\n" +
                 "    static func ==(lhs: Bag, rhs: Bag) -> Bool {\n        if lhs.items != rhs.items {\n            return false\n        }\n" +
                 "        if lhs.table != rhs.table {\n            return false\n        }\n        if lhs.tags != rhs.tags {\n            return false\n        }\n" +
                 "        return true\n    }\n}\n",
                 generate(tag + "struct Bag {\n    var items: [Int]\n    var table: [String: Int]\n    var tags: Set<Tag>\n\n}\n", "9:1", "EqualsHash"))
  }

  @Test
  fun `equals and hash(into) leave out an array and a dictionary of a type not Equatable (conditional conformance)`() {
    val types = "struct NE { var n: Int }\nstruct Tag: Hashable { var n: Int }\n"
    // NE is not Equatable, so `a: [NE]` and `d: [String: NE]` are left out of both members. `t`
    // and `name` remain.
    assertEquals(types + "struct Bag: Hashable {\n    var a: [NE]\n    var d: [String: NE]\n    var t: [Tag]\n    var name: String\n\n" +
                 "    func hash(into hasher: inout Hasher) {\n        hasher.combine(t)\n        hasher.combine(name)\n    }\n\n" +
                 "    static func ==(lhs: Bag, rhs: Bag) -> Bool {\n        if lhs.t != rhs.t {\n            return false\n        }\n" +
                 "        if lhs.name != rhs.name {\n            return false\n        }\n        return true\n    }\n}\n",
                 generate(types + "struct Bag {\n    var a: [NE]\n    var d: [String: NE]\n    var t: [Tag]\n    var name: String\n\n}\n", "8:1", "EqualsHash"))
  }

  @Test
  fun `implement the protocol's members`() {
    // The stub's body returns an empty string for the String result.
    assertEquals("protocol Drawable {\n    func draw() -> String\n}\n\nclass Square: Drawable {\n    func draw() -> String {\n        return \"\"\n    }\n}\n",
                 generate("protocol Drawable {\n    func draw() -> String\n}\n\nclass Square: Drawable {\n\n}\n", "6:1", "ImplementMembers"))
  }

  @Test
  fun `implement the protocol's members returns nil from one whose result is an optional closure`() {
    // The optional closure result gets `return nil`. `Void` in the protocol is written `()` in the
    // generated signature.
    assertEquals("protocol Maker {\n    func make() -> (() -> Void)?\n}\n\nstruct M: Maker {\n    func make() -> (() -> ())? {\n        return nil\n    }\n}\n",
                 generate("protocol Maker {\n    func make() -> (() -> Void)?\n}\n\nstruct M: Maker {\n\n}\n", "6:1", "ImplementMembers"))
  }

  @Test
  fun `implement the protocol's members leaves out one with a default in a protocol extension`() {
    val head = "protocol Greeter {\n    func greet() -> String\n    func farewell() -> String\n}\n\n" +
               "extension Greeter {\n    func greet() -> String { \"Hello\" }\n}\n\nclass Silent: Greeter {\n"
    // `greet` has a body in the protocol extension, so only `farewell` is generated.
    assertEquals(head + "    func farewell() -> String {\n        return \"\"\n    }\n}\n",
                 generate(head + "\n}\n", "11:1", "ImplementMembers"))
  }

  /**
   * With every member chosen, the result also holds `override init()` calling `super.init()`,
   * placed ahead of the methods and the property.
   */
  @Test
  fun `override the superclass's members`() {
    // the bodies from the code templates: the super call, returned where the member returns a value
    assertEquals("class Animal {\n    func speak() {}\n    func name() -> String { \"\" }\n    var legs: Int { 4 }\n}\n\nclass Dog: Animal {\n    override init() {\n        super.init()\n    }\n\n" +
                 "    override func speak() {\n        super.speak()\n    }\n\n    override func name() -> String {\n        return super.name()\n    }\n\n" +
                 "    override var legs: Int {\n        return super.legs\n    }\n}\n",
                 generate("class Animal {\n    func speak() {}\n    func name() -> String { \"\" }\n    var legs: Int { 4 }\n}\n\nclass Dog: Animal {\n\n}\n", "8:1", "Override"))
  }

  @Test
  fun `documentation comment stub of a function`() {
    // The stub has an empty summary line, a Parameters list with one line per parameter, and an
    // empty Returns line. Position 1:1 is the start of the function.
    assertEquals("/// \n/// - Parameters:\n///   - width: \n///   - height: \n/// - Returns:\nfunc area(width: Int, height: Int) -> Int {\n    return width * height\n}\n",
                 generate("func area(width: Int, height: Int) -> Int {\n    return width * height\n}\n", "1:1", "DocumentationComment"))
  }

  @Test
  fun `documentation comment stub of a method, every line at the method's indent`() {
    // A single parameter uses the singular "- Parameter" form and is named by its inner name
    // `item`. With no result, there is no Returns line.
    assertEquals("class Box {\n    /// \n    /// - Parameter item:\n    func add(_ item: Int) {\n    }\n}\n",
                 generate("class Box {\n    func add(_ item: Int) {\n    }\n}\n", "2:10", "DocumentationComment"))
  }

  @Test
  fun `a documentation comment is formatted in its own generation, a later one formats only its code`() {
    val dir = Files.createTempDirectory("generate")
    // Position 5:6 is the name `zero`. Position 2:5 is the start of `var w`.
    Files.writeString(dir.resolve("a.swift"), "struct Size {\n    var w: Int\n}\nfunc area(s: Size) -> Int { s.w }\nfunc zero() -> Int { 0 }\n")
    val bytes = ByteArrayOutputStream()
    // Both generations run in one session, and each prints the file.
    Main.run(listOf(dir.toString()), "generate a.swift:5:6 DocumentationComment\ngenerate a.swift:2:5 Description\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // The first output puts a blank line before the new comment. The second starts from the file
    // as written, without that comment. Its `description` comes before `var w`, with no blank
    // lines added and the other lines untouched.
    assertEquals("struct Size {\n    var w: Int\n}\nfunc area(s: Size) -> Int { s.w }\n\n/// \n/// - Returns:\nfunc zero() -> Int { 0 }\n" +
                 "struct Size: CustomStringConvertible {\n    var description: String {\n        \"Size(w: \\(w))\"\n    }\n    var w: Int\n}\n" +
                 "func area(s: Size) -> Int { s.w }\nfunc zero() -> Int { 0 }\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }

  @Test
  fun `nothing to implement where every member is implemented`() {
    val text = "protocol Named {\n    var name: String { get }\n}\n\nclass Done: Named {\n    var name: String = \"\"\n\n}\n"
    // Every requirement is already met, so only the hint is printed and the file is unchanged.
    assertEquals("hint: No members to implement have been found\n$text", generate(text, "7:1", "ImplementMembers"))
  }
}
