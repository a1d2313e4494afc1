/*
 * Runs the host's `signature` command on a temporary folder holding shapes.swift and main.swift,
 * then checks both the printed output and the files left on disk. Each test passes a command line,
 * and sometimes its own main.swift text, to `signature`. That helper writes the two files, feeds
 * the command followed by `exit`, and trims the output. The expected texts are built from `shapes`
 * and `main` by string replacement, so editing either fixture shifts every expectation derived
 * from it, along with the line:column positions in the commands.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

/** `signature` as the host runs it: the Swift change-signature handler, its dialog answered, the registered usage processor. */
class SwiftChangeSignatureTest {
  private val shapes = """
    |class Shape {
    |    /// - Parameter f: the factor
    |    /// - Parameter extra: added after
    |    func scaled(by f: Int, extra: Int) -> Int {
    |        return f + extra
    |    }
    |}
    |class Square: Shape {
    |    override func scaled(by f: Int, extra: Int) -> Int {
    |        return f * f + extra
    |    }
    |}
    |func area(height h: Int, width w: Int) -> Int {
    |    return h * w
    |}
    |func volume(height h: Int, width w: Int) -> Int {
    |    return h * w * 2
    |}
    |""".trimMargin()
  /**
   * One call goes through a value typed as the base class and one goes directly on a Square
   * instance, so both kinds of call site are expected to be rewritten.
   */
  private val main = "let b: Shape = Square()\nlet x = b.scaled(by: 3, extra: 1)\nprint(Square().scaled(by: x, extra: 0))\n"

  /**
   * Returns the trimmed output paired with the folder, so tests can also read the saved files.
   */
  private fun signature(command: String, mainText: String = main): Pair<String, Path> {
    val dir = Files.createTempDirectory("signature")
    Files.writeString(dir.resolve("shapes.swift"), shapes)
    Files.writeString(dir.resolve("main.swift"), mainText)
    // Everything up to and including the banner line is cut, and lines starting with ERROR are
    // dropped, so the comparison covers only the refactoring's own output.
    val output = runLoggingNoError(dir, "$command\nexit\n").substringAfter("Type 'help' for the commands.\n").lines().filter { !it.startsWith("ERROR") }
    return output.joinToString("\n") to dir
  }

  @Test
  fun `relabels, reorders and adds a parameter in the method, its override and every call`() {
    // started at a call: the method's declaration with its documented parameters, the overriding one (without the
    // default value) and both calls change; the new default value, a string, holds a comma and a parenthesis
    val (output, dir) = signature("signature main.swift:2:11 scaled(plus extra: Int, times f: Int, note n: String = \"a, (b\") -> Int")
    // The three replacements give the expected shapes.swift. The first swaps the two doc lines to
    // follow the new parameter order, extra then f.
    val shapes2 = shapes
      .replace("/// - Parameter f: the factor\n    /// - Parameter extra: added after", "/// - Parameter extra: added after\n    /// - Parameter f: the factor")
      .replace("    func scaled(by f: Int, extra: Int)", "    func scaled(plus extra: Int, times f: Int, note n: String = \"a, (b\")")
      .replace("override func scaled(by f: Int, extra: Int)", "override func scaled(plus extra: Int, times f: Int, note n: String)")
    // The calls omit `note:` because the added parameter has a default. Each old argument moves
    // with its parameter: extra's 1 now comes first and f's 3 second.
    val main2 = "let b: Shape = Square()\nlet x = b.scaled(plus: 1, times: 3)\nprint(Square().scaled(plus: 0, times: x))\n"
    // Each edited file is printed after a `--- name` header, main.swift before shapes.swift here.
    assertEquals("--- main.swift\n$main2--- shapes.swift\n$shapes2", output)
    assertEquals(shapes2, Files.readString(dir.resolve("shapes.swift")))
    assertEquals(main2, Files.readString(dir.resolve("main.swift")))
  }

  /**
   * Position 5:17 is `g` in C's public implementation. The host's answer to the base-or-this
   * question is echoed as the `chosen:` line before the file text.
   */
  @Test
  fun `at an implementation of a protocol requirement the base one is chosen, so the requirement, the implementations (their access kept) and the call change`() {
    // renamed too: each implementation keeps its parameter's type as written
    val (output, dir) = signature("signature main.swift:5:17 h(b a: Int)",
                                  "public protocol P {\n    func g(a: Int)\n}\npublic class C: P {\n    public func g(a: Int) {}\n}\nstruct S: P {\n    func g(a: Int) {}\n}\nC().g(a: 2)\n")
    // With a single edited file the output carries no `---` header, and shapes.swift is left byte
    // for byte as written.
    val main2 = "public protocol P {\n    func h(b a: Int)\n}\npublic class C: P {\n    public func h(b a: Int) {}\n}\nstruct S: P {\n    func h(b a: Int) {}\n}\nC().h(b: 2)\n"
    assertEquals("chosen: Rename the base declaration\n$main2", output)
    assertEquals(main2, Files.readString(dir.resolve("main.swift")))
    assertEquals(shapes, Files.readString(dir.resolve("shapes.swift")))
  }

  @Test
  fun `at a protocol requirement a parameter is added, and an implementation keeps its own default value`() {
    // Position 2:10 is `speak` in the protocol requirement. The requirement gets `times` without
    // its default, and the call is given the default value 1 explicitly.
    val (output, dir) = signature("signature main.swift:2:10 speak(loudly: Bool, times: Int = 1)",
                                  "protocol Speaker {\n    func speak(loudly: Bool)\n}\nstruct Dog: Speaker {\n    func speak(loudly: Bool = false) { }\n}\nfunc talk() {\n    Dog().speak(loudly: true)\n}\n")
    val main2 = "protocol Speaker {\n    func speak(loudly: Bool, times: Int)\n}\nstruct Dog: Speaker {\n    func speak(loudly: Bool = false, times: Int) { }\n}\nfunc talk() {\n    Dog().speak(loudly: true, times: 1)\n}\n"
    assertEquals(main2, output)
    assertEquals(main2, Files.readString(dir.resolve("main.swift")))
    assertEquals(shapes, Files.readString(dir.resolve("shapes.swift")))
  }

  @Test
  fun `an initializer's parameters are reordered at the calls, which name the type`() {
    // Position 4:5 is `init`. The call P(x: 1, y: 2) becomes P(y: 2, x: 1), each argument moving
    // with its label, while the initializer's body stays as it was.
    val (_, dir) = signature("signature main.swift:4:5 init(y: Int, x: Int)",
                             "let b: Shape = Square()\nstruct P {\n    var x, y: Int\n    init(x: Int, y: Int) {\n        self.x = x\n        self.y = y\n    }\n}\nlet p = P(x: 1, y: 2)\n")
    assertEquals("let b: Shape = Square()\nstruct P {\n    var x, y: Int\n    init(y: Int, x: Int) {\n        self.x = x\n        self.y = y\n    }\n}\nlet p = P(y: 2, x: 1)\n",
                 Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `no function at the caret, and the signature of another function is a conflict, so nothing changes`() {
    // Two commands run in one session. Position 1:1 is the `class` keyword, not a function, so it
    // is refused. Position 16:6 is `volume`, given area's exact signature, so the conflict is
    // printed, then the unchanged shapes.swift, then the nothing-changed report.
    val (output, dir) = signature("signature shapes.swift:1:1 area()\nsignature shapes.swift:16:6 area(height h: Int, width w: Int)")
    assertEquals("Change Signature: Cannot perform refactoring. The caret should be on a function, method, initializer or subscript\n" +
                 "conflict: The function area will conflict with global function area\n${shapes}Change Signature: nothing was changed\n", output)
    assertEquals(main, Files.readString(dir.resolve("main.swift")))
  }
}
