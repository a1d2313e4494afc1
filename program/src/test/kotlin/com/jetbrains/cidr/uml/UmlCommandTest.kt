/*
 * Runs the host's uml command over Swift sources in a temporary folder and compares the printed
 * diagram: nodes with their members, then edges. Subclassing appears as GENERALIZATION and
 * protocol conformance as REALIZATION. Each test writes its files, runs a scripted session and
 * deletes the folder. It then replaces the folder path with DIR, so the expected text does not
 * depend on where the temporary folder lies.
 */
package com.jetbrains.cidr.uml

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `uml FILE`: the diagram of a Swift file's classes and protocols, as the Objective-C symbols the bridging makes for them. */
class UmlCommandTest {
  @Test
  fun `the classes and the protocol of a Swift file, their members, inheritance and conformance`() {
    val dir = Files.createTempDirectory("uml")
    Files.writeString(dir.resolve("Shapes.swift"), """
      import Foundation
      @objc protocol Drawable { func draw() }
      @objc class Shape: NSObject, Drawable {
        @objc var name: String = ""
        @objc func draw() {}
      }
      @objc class Circle: Shape {
        @objc var radius: Double = 0
        @objc init(radius: Double) { self.radius = radius }
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "uml Shapes.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // The output is cut to the lines after the "Opened " line, with blank lines removed. Members
    // appear in Objective-C form: init(radius:) becomes -initWithRadius:, and Swift Double becomes
    // double.
    assertEquals("""
      Swift and Objective-C Types: DIR/Shapes.swift
      node Circle
        radius: double
        -initWithRadius:(radius: double)
      node Drawable
        -draw(): void
      node Shape
        name: String
        -draw(): void
      edge Circle -> Shape GENERALIZATION
      edge Shape -> Drawable REALIZATION
      """.trimIndent(), bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() }
      .joinToString("\n").replace(dir.toString(), "DIR"))
  }

  @Test
  fun `a folder's class shows its superclass from another file as the first command`() {
    val dir = Files.createTempDirectory("uml")
    // Animal is declared in the root folder, outside Zoo, yet the diagram for Zoo still includes
    // it as Cat's superclass node.
    Files.writeString(dir.resolve("Animals.swift"), "import Foundation\n\nclass Animal: NSObject {\n    @objc func speak() {}\n}\n")
    Files.createDirectory(dir.resolve("Zoo"))
    Files.writeString(dir.resolve("Zoo/Zoo.swift"), "import Foundation\n\nclass Cat: Animal {\n}\n")
    val bytes = ByteArrayOutputStream()
    // uml is the session's only command before exit, with no file opened first.
    Main.run(listOf(dir.toString()), "uml Zoo\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals("Swift and Objective-C Types: DIR/Zoo\nnode Animal\n  -speak(): void\nnode Cat\nedge Cat -> Animal GENERALIZATION\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n").replace(dir.toString(), "DIR"))
  }

  @Test
  fun `a class typed into the file is a node`() {
    val dir = Files.createTempDirectory("uml")
    Files.writeString(dir.resolve("main.swift"), "import Foundation\n\n")
    val out = runLoggingNoError(dir, "typing main.swift:2:1 final class Cart {}\\n\numl main.swift\n")
    dir.toFile().deleteRecursively()
    assertEquals("import Foundation\nfinal class Cart {}\n<caret>\n\nSwift and Objective-C Types: DIR/main.swift\nnode Cart\n",
                 out.substringAfter("Type 'help' for the commands.\n").replace(dir.toString(), "DIR"))
  }
}
