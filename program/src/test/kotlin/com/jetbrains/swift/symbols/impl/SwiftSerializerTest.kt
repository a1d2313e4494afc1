/*
 * Writes one Swift file covering structs, raw-value and associated-value enums, a protocol with an
 * associated type, a generic class with a where clause, a subscript, an operator, a closure-typed
 * property, an extension, a generic function and a global. It then opens the directory as a
 * project and builds the file's symbol table. The table goes through FileSymbolTablesCache's
 * serializeTables and deserializeTables, and the printed text and signature of the result are
 * compared with the original's.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.intellij.idea.SymbolCommands
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** A Swift file's symbol table, written with the registered serializers (SwiftSerializer) and read back, is the same table. */
class SwiftSerializerTest {
  /**
   * Prints every top-level symbol with an empty indent into one string, so two tables compare as
   * equal when every symbol prints the same.
   */
  private fun text(table: FileSymbolTable, project: Project): String {
    val bytes = ByteArrayOutputStream()
    PrintStream(bytes, true).use { out -> table.contents.forEach { SymbolCommands.print(it, project, out, "") } }
    return bytes.toString()
  }

  @Test
  fun `a file's symbol table survives a round trip through Kryo`() {
    val dir = Files.createTempDirectory("symtab")
    Files.writeString(dir.resolve("shapes.swift"), """
      |struct Point {
      |  var x: Int
      |  func moved(by d: Int) -> Point { return self }
      |}
      |enum Kind: Int { case a, b }
      |enum Shape { case circle(radius: Double), square(Double) }
      |protocol Named { associatedtype ID; var name: String { get } }
      |class Box<T>: Named where T: Equatable {
      |  typealias ID = Int
      |  let name: String = ""
      |  init(value: T) {}
      |  subscript(i: Int) -> T? { nil }
      |  static func == (l: Box, r: Box) -> Bool { true }
      |  var onChange: ((T) -> Void)?
      |}
      |extension Point: Named { var name: String { "p" } }
      |func first<S: Sequence>(_ s: S) -> S.Element? where S.Element: Comparable { nil }
      |let origin = Point(x: 0)
      |""".trimMargin())
    // Plugins are loaded and the application created before the project is opened, in this order.
    PluginRegistry.load()
    ApplicationManager.getApplication()
    val project = Main.openProject(dir)
    val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("shapes.swift").toString())!!
    // single() throws unless the file yields exactly one table.
    val built = SymbolCommands.tables(file, project).single()
    val cache = FileSymbolTablesCache.getInstance(project)

    // The bytes from serializeTables feed straight into deserializeTables for the same file, and
    // again exactly one table must come back.
    val read = cache.deserializeTables(file, cache.serializeTables(file)).single()

    val before = text(built, project)
    // Guards against both sides printing nothing, which would make the equality below pass
    // trivially.
    assertTrue(before.contains("Point") && before.contains("moved") && before.contains("origin"), before)
    assertEquals(before, text(read, project))
    assertEquals(built.signature.value, read.signature.value)
  }
}
