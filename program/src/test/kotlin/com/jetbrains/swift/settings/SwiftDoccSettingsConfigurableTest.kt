/*
 * Opens a one-target Swift package and drives the DocC settings page with two `settings` commands.
 * The first sets two fields and the page echoes all five with their values. The second names a
 * field the page lacks and is answered with an error that lists the valid names.
 */
package com.jetbrains.swift.settings

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** The DocC settings page (projectConfigurable `swift.docc`, a UI DSL page) as `settings` opens it in a Swift package. */
class SwiftDoccSettingsConfigurableTest {
  @Test
  fun `a package target's DocC settings are shown and kept as set, an unknown field is refused`() {
    val dir = Files.createTempDirectory("docc")
    Files.writeString(dir.resolve("Package.swift"), "// swift-tools-version:5.5\nimport PackageDescription\n\n" +
                                                    "let package = Package(\n    name: \"Lib\",\n    targets: [.target(name: \"Lib\")]\n)\n")
    Files.createDirectories(dir.resolve("Sources/Lib"))
    Files.writeString(dir.resolve("Sources/Lib/Lib.swift"), "public func hello() -> String { \"hi\" }\n")
    val bytes = ByteArrayOutputStream()
    // The first command sets two fields at once; the second uses Catalog, which differs from the
    // page's DocC_catalog field.
    val commands = "settings swift.docc Include_SPI_symbols_in_documentation=true Hosting_base_path=Lib/api\nsettings swift.docc Catalog=x\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Everything up to and including the "Opened" line is dropped, along with blank lines.
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    // Unset fields show their current values, DocC_catalog being empty; the two set values come
    // back unchanged.
    assertEquals(listOf(
      "DocC_catalog=",
      "Include_SPI_symbols_in_documentation=true",
      "Include_synthesized_symbols_in_documentation=true",
      "Include_symbols_with_access_level=public",
      "Hosting_base_path=Lib/api",
      "Error: java.lang.IllegalArgumentException: the page has no field Catalog (fields: DocC_catalog, Include_SPI_symbols_in_documentation, " +
      "Include_synthesized_symbols_in_documentation, Include_symbols_with_access_level, Hosting_base_path)"), lines)
  }
}
