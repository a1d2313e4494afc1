package com.jetbrains.cidr.uml

import com.intellij.idea.HostCommands
import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfigurationCache
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `uml FILE` (J46): the diagram of a Swift file's classes and protocols, as the Objective-C symbols the bridging makes for them. */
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
    PluginRegistry.load()
    val project = Main.openProject(dir)
    // The engine builds these symbols where a C-family file includes the Swift file; the stand-in indexes no C-family files,
    // so the test has them built for the file's configuration in an Objective-C context.
    val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("Shapes.swift").toString())!!
    val configuration = OCResolveRootAndConfigurationCache.getInstance(project).getResolveRootAndActiveConfigurationSafe(file).configuration
    FileSymbolTable.forFile(file, OCInclusionContext.sourceParsingContext(configuration, CLanguageKind.OBJ_C, PsiManager.getInstance(project).findFile(file)))
    val bytes = ByteArrayOutputStream()
    HostCommands.find("uml")!!.run(listOf("Shapes.swift"), project, PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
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
      """.trimIndent() + "\n", bytes.toString().replace(dir.toString(), "DIR"))
  }
}
