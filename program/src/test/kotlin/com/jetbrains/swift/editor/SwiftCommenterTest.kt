/*
 * Runs the line and block comment actions in one session on one file, so each printed document
 * carries the edits of the commands before it. The host prints the document with a <caret> marker
 * after each action. The four dumps are compared as one string after the help banner.
 */
package com.jetbrains.swift.editor

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Comment with Line Comment and with Block Comment (the platform's actions) as `action` runs them: the registered `SwiftCommenter`
 *  with the code style's Comment Code defaults (first column, no space). */
class SwiftCommenterTest {
  @Test
  fun `selected lines get the line comment, a commented line loses it, a selection is wrapped in a block comment, which loses it again with the caret in it`() {
    val dir = Files.createTempDirectory("commenter")
    Files.writeString(dir.resolve("main.swift"), "let scores = [4, 9, 2]\n// the best score\nvar best = 0\nfor s in scores\nif best > 5\n")
    // The second command's column 5 is after "// t", and removing the two comment characters moves
    // the caret to offset 2, hence " t<caret>he". The block comment wraps all eleven characters of
    // "if best > 5" (columns 1 to 12). Column 6 in the fourth command lies inside that comment, so
    // it is unwrapped and the caret ends up three characters in.
    val output = runLoggingNoError(dir, "action CommentByLineComment main.swift:3:1-4:16\naction CommentByLineComment main.swift:2:5\n" +
                                        "action CommentByBlockComment main.swift:5:1-5:12\naction CommentByBlockComment main.swift:5:6\nexit\n")
    dir.toFile().deleteRecursively()
    assertEquals("let scores = [4, 9, 2]\n// the best score\n//var best = 0\n//for s in scores<caret>\nif best > 5\n\n" +
                 "let scores = [4, 9, 2]\n t<caret>he best score\n//var best = 0\n//for s in scores\nif best > 5\n\n" +
                 "let scores = [4, 9, 2]\n the best score\n//var best = 0\n//for s in scores\n/*if best > 5<caret>*/\n\n" +
                 "let scores = [4, 9, 2]\n the best score\n//var best = 0\n//for s in scores\nif <caret>best > 5\n\n",
                 output.substringAfter("Type 'help' for the commands.\n"))
  }
}
