/*
 * Runs the host's fold command on a temporary Swift file and compares the fold regions it prints.
 * Each region is one line: "[start,end) 'placeholder'", then the first line of the folded text.
 * The "+" on the placeholder's region is what the second test's name calls collapsed.
 */
package com.jetbrains.swift.editor

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class SwiftFoldingTest {
  @Test
  fun `fold command folds the import list, doc comments, bodies and a custom region`() {
    val dir = Files.createTempDirectory("fold")
    Files.writeString(dir.resolve("main.swift"), "import A\nimport B\n\n/// One.\n/// Two.\nstruct S {\n  // region Body\n  func f() {\n  }\n  // endregion\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "fold main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // Only region lines start with "[" and a digit, so the regex drops the host's other output.
    val regions = bytes.toString().lines().filter { it.matches(Regex("""\[\d.*""")) }
    // The two imports fill offsets 0 to 17, and the doc comment starts at 19 after the blank line.
    // The struct's "{" is at 46, and the region comment starts at 50, after "{", a newline and two
    // spaces.
    assertEquals(listOf("[0,17) 'import …' + import A", "[19,36) '/// One.…' /// One.", "[46,98) '{…}' {",
                        "[50,96) 'Body' // region Body", "[76,81) '{…}' {"), regions)
  }

  @Test
  fun `an editor placeholder folds to its type, collapsed`() {
    val dir = Files.createTempDirectory("fold")
    Files.writeString(dir.resolve("main.swift"), "let u = foo(<#T##Int##Swift.Int#>)\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "fold main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // "let u = foo(" is twelve characters and the placeholder is twenty-one, hence [12,33). The
    // region shows the placeholder's type, Int.
    assertEquals("[12,33) 'Int' + <#T##Int##Swift.Int#>\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
