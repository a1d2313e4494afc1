/*
 * Tests the `hierarchy FILE:LINE:COL KIND` command for the type, supertypes, callers and callees
 * kinds. Two sources serve as fixtures: `text`, a protocol, a class and two subclasses, and
 * `calls`, methods that call each other and a free function that calls one from a closure. The
 * helper writes either source as a.swift and returns what follows the help banner. Trees are
 * printed with two spaces of indent per level, each name followed by a parenthesized suffix.
 */
package com.jetbrains.swift.lang.hierarchy

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `hierarchy FILE:LINE:COL KIND` as the host runs it: the registered Swift type and call structure providers. */
class SwiftHierarchyTest {
  /**
   * Cat subclasses Beast and adopts Pet, and Kitten subclasses Cat.
   */
  private val text = "protocol Pet {\n    func name() -> String\n}\n\nclass Beast {\n    func speak() -> String { return sound() }\n" +
                     "    func sound() -> String { return \"\" }\n}\n\nclass Cat: Beast, Pet {\n    func name() -> String { return speak() }\n}\n\n" +
                     "class Kitten: Cat {\n}\n"

  /**
   * `chorus` calls `speak` from inside the closure passed to `map`.
   */
  private val calls = "class Beast {\n    func speak() -> String { return sound() }\n    func sound() -> String { return \"\" }\n}\n\n" +
                      "class Cat: Beast {\n    func name() -> String { return speak() }\n}\n\n" +
                      "func chorus(_ cats: [Cat]) -> [String] { cats.map { $0.speak() } }\n"

  /**
   * `text` is the default fixture, and tests pass `calls` or their own source in its place.
   */
  private fun run(commands: String, text: String = this.text): String {
    val dir = Files.createTempDirectory("hierarchy")
    Files.writeString(dir.resolve("a.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "$commands\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    return bytes.toString().substringAfter("Type 'help' for the commands.\n")
  }

  @Test
  fun `class hierarchy and supertypes`() {
    // Position 10:7 is `Cat`, yet the type tree starts at its superclass Beast. Position 14:7 is
    // `Kitten`, whose supertypes list Cat and then both of Cat's supertypes.
    assertEquals("Beast (Default)\n  Cat (Default)\n    Kitten (Default)\n" +
                 "Kitten (Default)\n  Cat (Default)\n    Beast (Default)\n    Pet (Default)\n",
                 run("hierarchy a.swift:10:7 type\nhierarchy a.swift:14:7 supertypes"))
  }

  @Test
  fun `callers and callees of a method, a caller's call in a closure named by the call around it`() {
    // Position 2:10 is `speak` and 7:10 is `name` in `calls`. The caller `chorus` is tagged
    // "(usage in map)", and the callees nest `sound` under `speak`.
    assertEquals("Beast.speak() (Default)\n  Cat.name() (Default)\n  chorus(_:) (Default) (usage in map)\n" +
                 "Cat.name() (Default)\n  Beast.speak() (Default)\n    Beast.sound() (Default)\n",
                 run("hierarchy a.swift:2:10 callers\nhierarchy a.swift:7:10 callees", calls))
  }

  @Test
  fun `callees of a function that calls a struct's implicit memberwise initializer`() {
    val text = "struct Circle {\n    var radius: Double\n}\n\nfunc makeCircle() {\n    let c = Circle(radius: 1)\n    print(c)\n}\n"
    // The implicit initializer appears as `Circle.init(radius:)`, and `print` with its full
    // signature and the suffix "(Swift)".
    assertEquals("makeCircle() (Default)\n  Circle.init(radius:) (Default)\n  print(_:separator:terminator:) (Swift)\n",
                 run("hierarchy a.swift:5:6 callees", text))
  }

  @Test
  fun `no declaration at the place`() {
    assertEquals("no declaration at a.swift:2:30\n", run("hierarchy a.swift:2:30 callers", calls))
  }
}
