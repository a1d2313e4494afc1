/*
 * Starts the host once on an empty temporary project, then asks the file type registry about a
 * .xib name. It checks that the type, its language, that language's base and the highlighter the
 * factory gives all line up as one XML dialect.
 */
package com.jetbrains.cidr.xib

import com.intellij.ide.highlighter.XmlFileHighlighter
import com.intellij.idea.Main
import com.intellij.lang.xml.XMLLanguage
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** XIB documents: the registered file type, an XML dialect with the XML highlighter its language sets up. */
class XibFileTypeTest {
  @Test
  fun `a xib file is an Interface Builder document of the XML dialect`() {
    // The host runs with exit as its only command, so it starts and stops at once; its console
    // output goes to a buffer nothing reads.
    Main.run(listOf(Files.createTempDirectory("project").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val type = FileTypeRegistry.getInstance().getFileTypeByFileName("MainMenu.xib")
    assertSame(XibFileType.INSTANCE, type)
    val language = (type as LanguageFileType).language
    assertSame(XibLanguage.INSTANCE, language)
    assertSame(XMLLanguage.INSTANCE, language.baseLanguage)
    assertTrue(SyntaxHighlighterFactory.getSyntaxHighlighter(language, null, null) is XmlFileHighlighter)
  }
}
