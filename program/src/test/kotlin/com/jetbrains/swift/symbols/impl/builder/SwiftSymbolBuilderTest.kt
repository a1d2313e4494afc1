/*
 * Runs the `symbols` command through the command loop on a temporary directory and compares the
 * printed symbol tree. The first test covers many declaration kinds and also captures standard
 * error to check a log message. The second types a class into the document before printing, which
 * shows that the table follows the edited text rather than the file on disk.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `symbols` on a .swift file: the file's symbol table, built by the registered SwiftBuildingService. */
class SwiftSymbolBuilderTest {
  @Test
  fun `builds types, members (an initializer returns Self), nested types, enum cases, extensions and generic functions, but no locals`() {
    // The locals `pi` and `result` inside area are absent from the expected table; `init?` shows
    // up as `(Double) -> Self?`, and `final` and `override` appear as bracketed flags.
    val text = """
      protocol Container {
          associatedtype Item
          func item(at index: Int) -> Item
      }
      class Shape {
          let sides: Int = 0
          func area() -> Double { return 0 }
      }
      final class Circle: Shape {
          let radius: Double
          init?(radius: Double) { self.radius = radius }
          override func area() -> Double {
              let pi = 3.14
              var result = pi * radius * radius
              return result
          }
          struct Style {
              enum Color { case red, green }
          }
      }
      enum Direction {
          case north, south
          case custom(angle: Double)
      }
      extension Circle: Container {
          typealias Item = Double
          func item(at index: Int) -> Double { return radius }
      }
      func largest<T: Comparable>(_ items: [T]) -> T? { return items.max() }
      """.trimIndent()
    val dir = Files.createTempDirectory("swift")
    Files.writeString(dir.resolve("t.swift"), text)
    val bytes = ByteArrayOutputStream()
    // System.err is swapped for a buffer and restored in finally, so the capture ends even if
    // Main.run throws.
    val err = System.err
    val log = ByteArrayOutputStream()
    System.setErr(PrintStream(log, true))
    try { Main.run(listOf(dir.toString()), "symbols t.swift\nexit\n".byteInputStream(), PrintStream(bytes, true)) }
    finally { System.setErr(err) }
    dir.toFile().deleteRecursively()
    // the types were presented in a read action off the event thread: no module is loaded on the dispatch thread
    assertEquals(false, log.toString().contains("don't load all modules"), log.toString())
    // Type names carry the "Default." prefix and their nesting path, while members show only their
    // own name; the case `custom(angle:)` prints as a function `(Double) -> Direction`; the
    // extension's typealias is qualified under Circle.
    val expected = """
      protocolDeclaration Default.Container : Container
        associatedType Default.Container.Item : Item
        method item : (Int) -> Item
      classDeclaration Default.Shape : Shape
        property sides : Int
        method area : () -> Double
      classDeclaration Default.Circle : Circle [final]
        property radius : Double
        initializer init : (Double) -> Self?
        method area : () -> Double [override]
        structDeclaration Default.Circle.Style : Style
          enumDeclaration Default.Circle.Style.Color : Color
            enumCase red : Color
            enumCase green : Color
      enumDeclaration Default.Direction : Direction
        enumCase north : Direction
        enumCase south : Direction
        enumCase custom : (Double) -> Direction
      extensionDeclaration Default.Circle : Circle
        typeAlias Default.Circle.Item : Double
        method item : (Int) -> Double
      globalFunction largest : ([T]) -> T?
      """.trimIndent()
    // Everything up to and including the first "Opened " line is dropped, leaving only the symbol
    // printout.
    val printed = bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() }
    assertEquals(expected, printed.joinToString("\n"))
  }

  @Test
  fun `a class typed into the file is in its table, which is built from the edited text`() {
    val dir = Files.createTempDirectory("swift")
    // `sorted` is initialized with an editor placeholder `<#T##...#>`, yet the expected table
    // still gives it the type [String].
    Files.writeString(dir.resolve("main.swift"), "struct Shelf {\n    var books: [String]\n}\nlet names = [\"b\", \"a\"]\n" +
                      "let sorted = names.sorted(by: <#T##(String, String) throws -> Bool#>)\n")
    val out = runLoggingNoError(dir, "typing main.swift:4:1 final class Cart {}\\n\nsymbols main.swift\n")
    dir.toFile().deleteRecursively()
    // Compared from just after the help banner: first the edited document with its caret, then the
    // table, where Cart sits between Shelf and names, in text order.
    assertEquals("""
      struct Shelf {
          var books: [String]
      }
      final class Cart {}
      <caret>let names = ["b", "a"]
      let sorted = names.sorted(by: <#T##(String, String) throws -> Bool#>)

      structDeclaration Default.Shelf : Shelf
        property books : [String]
      classDeclaration Default.Cart : Cart [final]
      globalVariable names : [String]
      globalVariable sorted : [String]

      """.trimIndent(), out.substringAfter("Type 'help' for the commands.\n"))
  }
}
