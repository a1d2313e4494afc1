/*
 * Runs the host's `lex` and `highlight` commands on Swift text and compares the ranges they print.
 * `run` saves the text as t.swift, runs one command and reduces each range line to the compact
 * form. Most tests compare those lists. One test instead compares the raw output after text is
 * typed into the open document.
 */
package com.jetbrains.swift.lexer

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `lex` and `highlight` on a .swift file, through the file type, lexer and highlighter that plugin.xml registers. */
class SwiftLexerTest {
  /** The output lines of a host command on [text] saved as t.swift, as "type:text" (just the text where both agree). */
  private fun run(command: String, text: String): List<String> {
    val dir = Files.createTempDirectory("swift")
    Files.writeString(dir.resolve("t.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "$command t.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // The regex matches both output forms. lex prints `TYPE [s,e) 'text'`, with the type captured
    // in group 1. highlight prints `[s,e) KEY 'text'`, with the key in group 2. Group 3 is the
    // quoted text. For example, `let [0,3) 'let'` gives "let", and `[8,9) SWIFT_NUMBER '1'` gives
    // "SWIFT_NUMBER:1".
    val line = Regex("""^(?:(\S+) )?\[\d+,\d+\) (\S+)? ?'(.*)'$""")
    return bytes.toString().lines().mapNotNull { line.find(it) }.map {
      val type = it.groupValues[1].ifEmpty { it.groupValues[2] }
      val tokenText = it.groupValues[3]
      // Keywords and punctuation, whose type equals their text, stay bare, as the expected lists
      // write them.
      if (type == tokenText) type else "$type:$tokenText"
    }
  }

  @Test
  fun `lexes literals, interpolation, raw and multiline strings, regex and division, nested comments, directives, placeholders`() {
    // Covers a shebang, numbers with underscores and exponents, and the tuple chain `t.0.1`. Also
    // covered: nested interpolation, raw and multi-line strings, a regex after `=` next to two
    // divisions, a `#/…/#` regex, nested block comments, directives, a backticked keyword, `??=`,
    // `$0` and a placeholder.
    val text = "#!/usr/bin/swift\n" +
               "let n = [0b1_0, 0o7_7, 0xF_F, 1_0.5e-3, 0x1p-2, t.0.1]\n" +
               "let s = \"a\\(f(\"b\\(c)\"))\\n\" + #\"\\#(x)\\n\"# + \"\"\"\n  l\\(y)\n  \"\"\"\n" +
               "let r = /a+b/, d = x/a/2, e = #/c/#\n" +
               "/*a/*b*/c*/ ///doc\n#if DEBUG\n#endif\n`class` ??= \$0\nf(<#T##Int#>) < 1\n"
    // Split on whitespace below, so line breaks here are only for reading. `""${'"'}` and `${'$'}`
    // write a triple quote and a dollar sign, which a raw string cannot write directly. The
    // printed token text doubles each backslash.
    val expected = """
      SHEBANG_COMMENT:#!/usr/bin/swift
      let IDENTIFIER:n = [ binary_literal:0b1_0 , octal_literal:0o7_7 , hexadecimal_literal:0xF_F ,
        floating_point_literal_dec:1_0.5e-3 , floating_point_literal_hex:0x1p-2 , IDENTIFIER:t . decimal_literal:0 . decimal_literal:1 ]
      let IDENTIFIER:s = ISTRING_BEGIN:" ISTRING_CONTENT:a ISTRING_ESCAPE:\\ ( IDENTIFIER:f ( ISTRING_BEGIN:" ISTRING_CONTENT:b
        ISTRING_ESCAPE:\\ ( IDENTIFIER:c ) ISTRING_END:" ) ) ISTRING_ESCAPE_SEQUENCE:\\n ISTRING_END:" operator_head:+
        ISTRING_BEGIN:#" ISTRING_ESCAPE:\\# ( IDENTIFIER:x ) ISTRING_CONTENT:\\n ISTRING_END:"# operator_head:+
        IMULTILINE_STRING_BEGIN:""${'"'} ISTRING_CONTENT:l ISTRING_ESCAPE:\\ ( IDENTIFIER:y ) IMULTILINE_STRING_END:""${'"'}
      let IDENTIFIER:r = BARE_SLASH_REGEX_BEGIN:/ REGEX_CONTENT:a+b BARE_SLASH_REGEX_END:/ ,
        IDENTIFIER:d = IDENTIFIER:x / IDENTIFIER:a / decimal_literal:2 , IDENTIFIER:e = REGEX_BEGIN:#/ REGEX_CONTENT:c REGEX_END:/#
      BLOCK_COMMENT:/*a/*b*/c*/ EOL_COMMENT:///doc #if IDENTIFIER:DEBUG #endif IDENTIFIER:`class` ? ? = IDENTIFIER:${'$'}0
      IDENTIFIER:f ( IDENTIFIER:<#T##Int#> ) < decimal_literal:1
      """
    assertEquals(expected.trim().split(Regex("\\s+")), run("lex", text).filter { !it.startsWith("WHITE_SPACE:") })
    // keywords, strings, comments and escapes get their color keys; an escape Swift does not know is invalid
    assertEquals(listOf("SWIFT_LINE_COMMENT://c", "SWIFT_KEYWORD:return", "SWIFT_SELF_SUPER_KEYWORD:self", "SWIFT_STRING:\"",
                        "SWIFT_STRING:a", "SWIFT_INVALID_STRING_ESCAPE:\\\\q", "SWIFT_VALID_STRING_ESCAPE:\\\\n", "SWIFT_STRING:\"",
                        "SWIFT_NUMBER:0x1F"),
                 run("highlight", "//c\nreturn self + \"a\\q\\n\" + 0x1F\n"))
  }

  @Test
  fun `lex and highlight show the text typed into the open document`() {
    val dir = Files.createTempDirectory("swift")
    Files.writeString(dir.resolve("t.swift"), "let a = 1\n")
    // 1:10 is the end of `let a = 1`. lex and highlight must show the typed line, so they read the
    // open document rather than the unchanged file. substringAfter drops everything up to the help
    // banner.
    val out = runLoggingNoError(dir, "typing t.swift:1:10 \\n// c\nlex t.swift\nhighlight t.swift\nexit\n").substringAfter("commands.\n")
    dir.toFile().deleteRecursively()
    // highlight lists only ranges that get a color key, so whitespace, `a` and `=` appear in lex
    // output alone.
    assertEquals("""
      let a = 1
      // c<caret>

      let [0,3) 'let'
      WHITE_SPACE [3,4) ' '
      IDENTIFIER [4,5) 'a'
      WHITE_SPACE [5,6) ' '
      = [6,7) '='
      WHITE_SPACE [7,8) ' '
      decimal_literal [8,9) '1'
      WHITE_SPACE [9,10) '\n'
      EOL_COMMENT [10,14) '// c'
      WHITE_SPACE [14,15) '\n'
      [0,3) SWIFT_KEYWORD 'let'
      [8,9) SWIFT_NUMBER '1'
      [10,14) SWIFT_LINE_COMMENT '// c'
      """.trimIndent(), out.trimEnd())
  }

  @Test
  fun `a unicode escape past the Int range is highlighted as invalid`() {
    // The second escape's value, 0xFFFFFFFF, is above Int.MAX_VALUE (0x7FFFFFFF).
    assertEquals(listOf("SWIFT_KEYWORD:let", "SWIFT_STRING:\"", "SWIFT_VALID_STRING_ESCAPE:\\\\u{1F600}",
                        "SWIFT_INVALID_STRING_ESCAPE:\\\\u{FFFFFFFF}", "SWIFT_STRING:\""),
                 run("highlight", "let s = \"\\u{1F600}\\u{FFFFFFFF}\"\n"))
  }
}
