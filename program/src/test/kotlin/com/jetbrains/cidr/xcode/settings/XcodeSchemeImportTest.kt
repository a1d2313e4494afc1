/*
 * Imports a small dark theme, written as an XML plist, through
 * XcodeSchemeImportHandler.importScheme, which passes the new scheme to a callback. The test
 * checks the attributes, colors and fonts the scheme ends up with. rgb and shown turn colors and
 * attributes into text, so one string comparison covers many keys. Two more cases cover a theme
 * without DVTSourceTextBackground and a file that is no plist, where the callback is never called
 * and a message is printed.
 */
package com.jetbrains.cidr.xcode.settings

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.idea.PluginRegistry
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.HighlighterColors
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorColorsSchemeImpl
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.cidr.lang.editor.colors.OCHighlightingKeys
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.awt.Color
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** An Xcode color theme (.dvtcolortheme) imported as an editor color scheme, as the import handler does it. */
class XcodeSchemeImportTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }

    /**
     * Colors are four components from 0 to 1 and fonts are "name - size". 0.1 comes out as 1a
     * (26), so background 0.1 0.1 0.1 is 1a1a1a, and keyword 0.8 0.2 0.6 is cc3399.
     */
    private val THEME = """
      <?xml version="1.0" encoding="UTF-8"?>
      <plist version="1.0">
      <dict>
        <key>DVTSourceTextBackground</key><string>0.1 0.1 0.1 1</string>
        <key>DVTSourceTextInsertionPointColor</key><string>1 1 1 1</string>
        <key>DVTSourceTextSelectionColor</key><string>0.2 0.2 0.4 1</string>
        <key>DVTSourceTextInvisiblesColor</key><string>0.5 0.5 0.5 1</string>
        <key>DVTConsoleExectuableOutputTextFont</key><string>Menlo-Bold - 12.0</string>
        <key>DVTSourceTextSyntaxColors</key>
        <dict>
          <key>xcode.syntax.plain</key><string>1 1 1 1</string>
          <key>xcode.syntax.comment</key><string>0.4 0.6 0.4 1</string>
          <key>xcode.syntax.keyword</key><string>0.8 0.2 0.6 1</string>
          <key>xcode.syntax.string</key><string>1 0.4 0.4 1</string>
          <key>xcode.syntax.identifier.variable</key><string>0.4 0.8 1 1</string>
        </dict>
        <key>DVTSourceTextSyntaxFonts</key>
        <dict>
          <key>xcode.syntax.plain</key><string>SFMono-Regular - 13.0</string>
          <key>xcode.syntax.keyword</key><string>SFMono-Bold - 13.0</string>
        </dict>
      </dict>
      </plist>
    """.trimIndent()
  }

  /**
   * A null color gives null, so a missing color prints as null; each component is two lowercase
   * hex digits.
   */
  private fun rgb(color: Color?) = color?.let { "%02x%02x%02x".format(it.red, it.green, it.blue) }

  /**
   * Each key prints by its name, as TEXT or OC.INSTANCE_VARIABLE in the expected text; fontType
   * follows java.awt.Font, 0 plain and 1 bold.
   */
  private fun shown(scheme: EditorColorsScheme, vararg keys: TextAttributesKey) = keys.joinToString("\n") { key ->
    val attributes = scheme.getAttributes(key)
    "$key: fg=${rgb(attributes.foregroundColor)} bg=${rgb(attributes.backgroundColor)} font=${attributes.fontType}"
  }

  @Test
  fun `a dark Xcode theme becomes an editor scheme with its fonts, colors and syntax attributes`() {
    val dir = Files.createTempDirectory("themes").toFile()
    val file = File(dir, "Night.dvtcolortheme").apply { writeText(THEME) }
    var imported: EditorColorsScheme? = null
    // imported is read right after the call, so the callback must have run by the time
    // importScheme returns.
    XcodeSchemeImportHandler.importScheme(file) { imported = it }
    // The theme file is gone before the checks, so they see only what the import kept in the
    // scheme.
    dir.deleteRecursively()
    val scheme = imported as EditorColorsSchemeImpl
    // The scheme is registered as "Xcode - " plus the file name without extension:
    // Night.dvtcolortheme gives "Xcode - Night".
    assertEquals(scheme, EditorColorsManager.getInstance().getScheme("Xcode - Night"))
    // Both comment keys take xcode.syntax.comment and both variable keys
    // xcode.syntax.identifier.variable. The keyword is bold from SFMono-Bold, and console output
    // is bold from the Menlo-Bold console font while having no colors.
    assertEquals("""
      TEXT: fg=ffffff bg=1a1a1a font=0
      DEFAULT_KEYWORD: fg=cc3399 bg=null font=1
      DEFAULT_STRING: fg=ff6666 bg=null font=0
      DEFAULT_LINE_COMMENT: fg=669966 bg=null font=0
      DEFAULT_BLOCK_COMMENT: fg=669966 bg=null font=0
      OC.INSTANCE_VARIABLE: fg=66ccff bg=null font=0
      OC.LOCAL_VARIABLE: fg=66ccff bg=null font=0
      CONSOLE_NORMAL_OUTPUT: fg=null bg=null font=1
    """.trimIndent(), shown(scheme, HighlighterColors.TEXT, DefaultLanguageHighlighterColors.KEYWORD, DefaultLanguageHighlighterColors.STRING,
                             DefaultLanguageHighlighterColors.LINE_COMMENT, DefaultLanguageHighlighterColors.BLOCK_COMMENT,
                             OCHighlightingKeys.INSTANCE_VARIABLE, OCHighlightingKeys.LOCAL_VARIABLE, ConsoleViewContentType.NORMAL_OUTPUT_KEY))
    // caret, selection, the caret row (the selection darkened: a dark theme), the console's background
    assertEquals(listOf("ffffff", "333366", "17174a", "1a1a1a"),
                 listOf(EditorColors.CARET_COLOR, EditorColors.SELECTION_BACKGROUND_COLOR, EditorColors.CARET_ROW_COLOR,
                        ConsoleViewContentType.CONSOLE_BACKGROUND_KEY).map { rgb(scheme.getColor(it)) })
    // the editor's font from the plain text's, the console's from the output's
    assertEquals(listOf("SFMono 13", "Menlo 12"), listOf(scheme.fontPreferences, scheme.consoleFontPreferences).map { fonts ->
      fonts.effectiveFontFamilies.single().let { "$it ${fonts.getSize(it)}" }
    })
  }

  @Test
  fun `a theme without a source background is imported with no text background`() {
    val dir = Files.createTempDirectory("themes").toFile()
    // Removes the whole line holding the key, which holds its value too, so the dict stays
    // well-formed.
    val file = File(dir, "Plain.dvtcolortheme").apply { writeText(THEME.lines().filter { "DVTSourceTextBackground" !in it }.joinToString("\n")) }
    var imported: EditorColorsScheme? = null
    XcodeSchemeImportHandler.importScheme(file) { imported = it }
    dir.deleteRecursively()
    // The !! fails the test if the callback never ran.
    assertEquals(null, imported!!.getAttributes(HighlighterColors.TEXT).backgroundColor)
  }

  @Test
  fun `a file that is no theme imports nothing and says so`() {
    val dir = Files.createTempDirectory("themes").toFile()
    val file = File(dir, "Broken.dvtcolortheme").apply { writeText("not a plist {") }
    var imported: EditorColorsScheme? = null
    val shown = ByteArrayOutputStream()
    val out = System.out
    // The failure message goes to System.out; finally restores the stream and deletes the folder
    // even if the import throws.
    System.setOut(PrintStream(shown, true))
    try {
      XcodeSchemeImportHandler.importScheme(file) { imported = it }
    }
    finally {
      System.setOut(out)
      dir.deleteRecursively()
    }
    assertEquals(null, imported)
    // Only lines starting with [message] are compared, so other output can't break the check;
    // exactly one such line is expected.
    assertEquals(listOf("[message] Import: Unable to import the scheme"), shown.toString().lines().filter { it.startsWith("[message]") })
    // no scheme of that name was added: the manager answers with its global scheme
    assertEquals(EditorColorsManager.getInstance().globalScheme, EditorColorsManager.getInstance().getScheme("Xcode - Broken"))
  }
}
