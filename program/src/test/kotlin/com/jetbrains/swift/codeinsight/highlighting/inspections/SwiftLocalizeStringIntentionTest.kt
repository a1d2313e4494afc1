/*
 * Applies the localize-string intention through the `intention` command to one literal in a Swift
 * file that sits next to two Localizable.strings tables. It then checks the printed Swift text and
 * each table's document text.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.idea.Main
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** Localize String (intentionAction) as `intention` applies it: the literal wrapped in NSLocalizedString, its key added to each table lacking it. */
class SwiftLocalizeStringIntentionTest {
  @Test
  fun `the string becomes a localized one and each Localizable strings table gets its key`() {
    val dir = Files.createTempDirectory("localize")
    Files.writeString(dir.resolve("main.swift"), "let greeting = \"Hello\"\nlet farewell = \"Bye\"\n")
    Files.createDirectories(dir.resolve("en.lproj"))
    Files.createDirectories(dir.resolve("de.lproj"))
    Files.writeString(dir.resolve("en.lproj/Localizable.strings"), "\"Bye\" = \"Bye\";\n")
    // The German table has no final newline, yet the expected result still puts the new entry on
    // its own line and ends with one.
    Files.writeString(dir.resolve("de.lproj/Localizable.strings"), "\"Bye\" = \"Tschuess\";")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "intention main.swift:1:18 SwiftLocalizeStringIntention\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { it.isNotBlank() }
    assertEquals(listOf("let greeting = NSLocalizedString(\"Hello\", comment: \"\")", "let farewell = \"Bye\""), lines)
    // the tables as their editors show them
    fun table(language: String) = FileDocumentManager.getInstance()
      .getDocument(LocalFileSystem.getInstance().findFileByPath(dir.resolve("$language.lproj/Localizable.strings").toString())!!)!!.text
    // The new entry uses the literal as both key and value and is appended after the existing
    // `Bye` entry.
    assertEquals("\"Bye\" = \"Bye\";\n\"Hello\" = \"Hello\";\n", table("en"))
    assertEquals("\"Bye\" = \"Tschuess\";\n\"Hello\" = \"Hello\";\n", table("de"))
    dir.toFile().deleteRecursively()
  }
}
