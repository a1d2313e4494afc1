/*
 * Tests the `markers FILE` and `breadcrumbs FILE:LINE:COL` commands. The helper writes a.swift,
 * runs the commands and returns what follows the help banner. Each marker prints as LINE:COL, its
 * kind and tooltip, and then one line per target: the file position, the [start,end) character
 * range and the first line of the target's text.
 */
package com.jetbrains.swift.lang.gutters

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `markers FILE` and `breadcrumbs FILE:LINE:COL` as the host runs them: the registered Swift line marker and breadcrumbs providers. */
class SwiftLineMarkersTest {
  private fun run(text: String, commands: String): String {
    val dir = Files.createTempDirectory("markers")
    Files.writeString(dir.resolve("a.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "$commands\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    return bytes.toString().substringAfter("Type 'help' for the commands.\n")
  }

  @Test
  fun `implemented, subclassed, overridden and overriding marks with their targets`() {
    // A protocol method is implemented in Base and overridden in Square, which subclasses Base.
    val text = "protocol Shape {\n    func area() -> Double\n}\n\nclass Base: Shape {\n    func area() -> Double { return 0 }\n}\n\n" +
               "class Square: Base {\n    override func area() -> Double { return 1 }\n}\n"
    // Base's range starts at 46, after the 17-, 26- and 2-character protocol lines and one blank
    // line. Its method covers [70,104), the 34 characters of its declaration. The protocol mark
    // also lists Square, which implements Shape through Base.
    assertEquals("""
      1:10 implementedMethod: Is implemented
        -> a.swift:5:1 [46,106) class Base: Shape {
        -> a.swift:9:1 [108,178) class Square: Base {
      2:10 implementedMethod: Is implemented
        -> a.swift:6:5 [70,104) func area() -> Double { return 0 }
        -> a.swift:10:5 [133,176) override func area() -> Double { return 1 }
      5:7 overridenMethod: Is subclassed
        -> a.swift:9:1 [108,178) class Square: Base {
      6:10 implementingMethod: Implements method Shape
        -> a.swift:2:5 [21,42) func area() -> Double
      6:10 overridenMethod: Is overridden
        -> a.swift:10:5 [133,176) override func area() -> Double { return 1 }
      10:19 overridingMethod: Overrides method Base
        -> a.swift:6:5 [70,104) func area() -> Double { return 0 }
      """.trimIndent() + "\n", run(text, "markers a.swift"))
  }

  @Test
  fun `a property gets its implemented, overridden and overriding marks`() {
    // The property is stored in Base and overridden in Sub with both accessors.
    val text = "protocol Named {\n    var name: String { get }\n}\n\nclass Base: Named {\n    var name: String = \"\"\n}\n\n" +
               "class Sub: Base {\n    override var name: String { get { return \"s\" } set {} }\n}\n"
    // Property targets are the `name` identifiers only, such as [77,81) for the 4 letters in Base.
    // That offset is 49, where Base starts, plus 20 for the class line and 8 for "    var ".
    assertEquals("""
      1:10 implementedMethod: Is implemented
        -> a.swift:5:1 [49,96) class Base: Named {
        -> a.swift:9:1 [98,177) class Sub: Base {
      2:9 implementedMethod: Is implemented
        -> a.swift:6:9 [77,81) name
        -> a.swift:10:18 [133,137) name
      5:7 overridenMethod: Is subclassed
        -> a.swift:9:1 [98,177) class Sub: Base {
      6:9 implementingMethod: Implements property Named
        -> a.swift:2:9 [25,29) name
      6:9 overridenMethod: Is overridden
        -> a.swift:10:18 [133,137) name
      10:18 overridingMethod: Overrides property Base
        -> a.swift:6:9 [77,81) name
      """.trimIndent() + "\n", run(text, "markers a.swift"))
  }

  @Test
  fun `breadcrumbs of a closure in a method`() {
    // The closure is assigned to `d` inside the method.
    val text = "struct Point {\n    var x: Int\n\n    func dist(to other: Point) -> Int {\n        let d = { x - other.x }\n        return d()\n    }\n}\n"
    // Position 5:20 is inside the closure's braces, so a crumb "d = {…}" is added. Position 6:9 is
    // on the `return` line, so the trail ends at the method.
    assertEquals("Point > dist(to:) > d = {…}\nPoint > dist(to:)\n", run(text, "breadcrumbs a.swift:5:20\nbreadcrumbs a.swift:6:9"))
  }
}
