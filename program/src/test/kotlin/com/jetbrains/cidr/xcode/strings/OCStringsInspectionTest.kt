package com.jetbrains.cidr.xcode.strings

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `.strings` files parse without a workspace, so the missing-localization inspection finds their keys (`inspect`). */
class OCStringsInspectionTest {
  @Test
  fun `keys present in every table are not flagged, missing ones are, a syntax slip in a table is reported`() {
    val dir = Files.createTempDirectory("strings")
    Files.writeString(dir.resolve("main.swift"), """
      let a = NSLocalizedString("hello", comment: "")
      let b = NSLocalizedString("bye", comment: "")
      let c = NSLocalizedString("gone", comment: "")
      """.trimIndent() + "\n")
    Files.createDirectories(dir.resolve("en.lproj"))
    Files.writeString(dir.resolve("en.lproj/Localizable.strings"), "/* greetings */\n\"hello\" = \"Hello\";\nbye = \"Bye\";\n")
    Files.createDirectories(dir.resolve("de.lproj"))
    Files.writeString(dir.resolve("de.lproj/Localizable.strings"), "\"hello\" = \"Hallo\";\n\"bye\" \"Tsch\\u00FCss\";\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "inspect main.swift\ninspect de.lproj/Localizable.strings\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals(listOf(
      "SwiftMissingLocalizationInspection: 2:27 [74,79) Localized string 'bye' is missing in some languages of table 'Localizable' | fixes: Provide localizations for 'bye'",
      "SwiftMissingLocalizationInspection: 3:27 [120,126) Localized string 'gone' not found in table 'Localizable' | fixes: Provide localizations for 'gone'",
      "Syntax error: 2:6 [24,24) Expecting '='",
      "Syntax error: 2:21 [39,39) Expecting string literal or identifier"),
      bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  @Test
  fun `a key with escapes is found in the tables, which hold it unescaped`() {
    val dir = Files.createTempDirectory("strings")
    Files.writeString(dir.resolve("main.swift"), "let a = NSLocalizedString(\"Say \\\"hi\\\"\", comment: \"\")\nlet b = NSLocalizedString(\"tab\\there\", comment: \"\")\n")
    Files.createDirectories(dir.resolve("en.lproj"))
    Files.writeString(dir.resolve("en.lproj/Localizable.strings"), "\"Say \\\"hi\\\"\" = \"Sag hallo\";\n\"tab\\there\" = \"x\";\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "inspect main.swift\nresolve main.swift:1:28\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // the place's text as `resolve` prints it, its backslashes escaped
    assertEquals(listOf("en.lproj/Localizable.strings:1:1 [0,27) \"Say \\\\\"hi\\\\\"\" = \"Sag hallo\";"),
                 bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }
}
