/*
 * Writes Swift sources into a new temporary directory and runs the host's `structure` command on
 * them. Each test then compares the printed tree with the expected one, line by line. Main.run
 * gets the directory as its only argument and reads its commands, ending with `exit`, from an
 * input stream. Its output goes to an autoflushing PrintStream over a byte buffer. Child rows in
 * the expected trees are indented two spaces. A `↑Shape` suffix marks a member of Circle that
 * protocol Shape also declares.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class SwiftStructureViewTest {
  @Test
  fun `structure command shows declarations, marks, each enum case and typed members`() {
    val dir = Files.createTempDirectory("structure")
    // trimIndent removes the common indentation, so each Swift line starts at column 1. Any
    // line:column position given to a command counts on that trimmed text.
    Files.writeString(dir.resolve("shapes.swift"), """
      protocol Shape {}
      // MARK: - Shapes
      struct Circle: Shape {
        var radius = 1.0
        let center: (Int, Int)
      }
      enum Kind {
        case round, square
      }
    """.trimIndent())
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "structure shapes.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // dropWhile keeps the output from the "Opened" line onward, and drop(1) removes that line, so
    // the list starts at the first tree row. radius has no written type, so its Double comes from
    // the 1.0 initializer.
    val tree = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("Shape", "Shapes", "Circle", "  radius: Double = 1.0", "  center: (Int, Int)", "Kind", "  round", "  square"), tree)
  }

  @Test
  fun `structure after a rename and an annotate of another file shows the renamed function with its parameter types`() {
    val dir = Files.createTempDirectory("structure")
    Files.writeString(dir.resolve("shapes.swift"), """
      protocol Shape {
        var area: Double { get }
      }
      struct Circle: Shape {
        var area: Double { return 1.0 }
      }
      func total(_ shapes: [Shape]) -> Double {
        return 0.0
      }
    """.trimIndent())
    Files.writeString(dir.resolve("main.swift"), "let c = Circle()\nlet value = total([c])\n")
    val bytes = ByteArrayOutputStream()
    // The commands run in order. 7:6 is the `t` of `total` (`func ` fills columns 1 to 5), which
    // is renamed to sumAll. main.swift is annotated next, and only then is the structure printed.
    val commands = "rename shapes.swift:7:6 sumAll\nannotate main.swift\nstructure shapes.swift\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    // The rename and annotate commands print lines of their own, so the tree is cut from the first
    // line that is exactly "Shape" instead.
    val tree = bytes.toString().lines().dropWhile { it != "Shape" }.filter { it.isNotBlank() }
    assertEquals(listOf("Shape", "  area: Double", "Circle", "  area: Double \u2191Shape", "sumAll([Shape]) -> Double"), tree)
  }

  @Test
  fun `structure shows the inferred types of generic calls on an array literal with a closure or a function value`() {
    val dir = Files.createTempDirectory("structure")
    Files.writeString(dir.resolve("main.swift"), """
      protocol Shape {
        func describe() -> String
      }
      struct Circle: Shape {
        func describe() -> String { return "circle" }
      }
      let shapes: [Shape] = [Circle()]
      let names = shapes.map { $0.describe() }
      func isBig(_ x: Int) -> Bool { return x > 2 }
      let b = [3, 1].sorted { $0 < $1 }
      let e = [3, 1].filter(isBig)
    """.trimIndent())
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "structure main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val tree = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    // names is [String] because the closure returns describe()'s String. sorted and filter keep
    // [Int]. A trailing closure prints as empty parentheses, as in `shapes.map()`, while a
    // function value argument stays, as in `filter(isBig)`.
    assertEquals(listOf("Shape", "  describe() -> String", "Circle", "  describe() -> String \u2191Shape",
                        "shapes: [Shape] = [Circle()]", "names: [String] = shapes.map()", "isBig(Int) -> Bool",
                        "b: [Int] = [3, 1].sorted()", "e: [Int] = [3, 1].filter(isBig)"), tree)
  }

  @Test
  fun `structure shows a closure initializer with inline parameters and a result type`() {
    val dir = Files.createTempDirectory("structure")
    // The closure's header, up to `in`, is kept in the expected row and its body becomes `...`.
    Files.writeString(dir.resolve("main.swift"), "let f: (Int) -> Int = { x -> Int in x }\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "structure main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val tree = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("f: (Int) -> Int = { x -> Int in ... }"), tree)
  }

  @Test
  fun `structure shows a multi-line initializer up to its first line break`() {
    val dir = Files.createTempDirectory("structure")
    // The multi-line string's type is shown as String, and its initializer is cut after the
    // opening `"""` with ` ...` appended.
    Files.writeString(dir.resolve("main.swift"), "let s = \"\"\"\n  one\n  two\n  \"\"\"\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "structure main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val tree = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("s: String = \"\"\" ..."), tree)
  }

  @Test
  fun `structure after typing the brace that closes a body and an Enter in a comment shows the class's members and the extension`() {
    val dir = Files.createTempDirectory("structure")
    Files.writeString(dir.resolve("main.swift"), "class A {\n    func g() {}\n    // note var c = 3\n}\nextension A {\n    func h() {}\n}\n")
    val bytes = ByteArrayOutputStream()
    val commands = "typing main.swift:2:16 \\nfunc k() {\ntyping main.swift:3:15 }\ntyping main.swift:4:13 \\n\nstructure main.swift\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Each typing command prints the document with `<caret>`, which gives three snapshots before
    // the tree. The Enter inside the comment continues it as `// ` on the next line. The extension
    // is listed as a second A holding h().
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("class A {", "    func g() {}", "    func k() {<caret>", "    // note var c = 3", "}", "extension A {", "    func h() {}", "}",
                        "class A {", "    func g() {}", "    func k() {}<caret>", "    // note var c = 3", "}", "extension A {", "    func h() {}", "}",
                        "class A {", "    func g() {}", "    func k() {}", "    // note ", "    // <caret>var c = 3", "}", "extension A {", "    func h() {}", "}",
                        "A", "  g()", "  k()", "A", "  h()"), lines)
  }
}
