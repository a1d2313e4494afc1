/*
 * Drives the Swift intention actions through the command-line host. Each test writes Swift files
 * to a temporary directory, passes the directory to Main.run and feeds `intention
 * file:line:column` commands on standard input. Without a name the command lists the actions
 * available there as `Name: text`; with a name it applies that action and prints the file's new
 * text. The output after the `Opened` line or the help banner is compared with the expected
 * listing or source.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

class SwiftIntentionCommandTest {
  @Test
  fun `intention command offers 'if' to 'guard' on the if keyword and applies it`() {
    val dir = Files.createTempDirectory("intention")
    Files.writeString(dir.resolve("main.swift"), """
      func check(_ value: Int?) -> Int {
          if let v = value {
              return v
          }
          return 0
      }
    """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    // The first command lists the actions at the `if` keyword; the second applies one of them, so
    // its printed text follows the listing.
    val commands = "intention main.swift:2:5\nintention main.swift:2:5 SwiftReplaceIfWithGuardIntention\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1)
    assertTrue("SwiftReplaceIfWithGuardIntention: Replace 'if' with 'guard'" in lines, lines.joinToString("\n"))
    // the host does not reformat, so the edited text is compared without its layout
    val edited = lines.dropWhile { !it.startsWith("func") }.joinToString(" ").replace(Regex("\\s+"), " ").trim()
    // The `return 0` after the if becomes the guard's else, and the if's body moves after the
    // guard.
    assertEquals("func check(_ value: Int?) -> Int { guard let v = value else { return 0 } return v }", edited)
  }

  @Test
  fun `'if' to 'guard' where the if body does not stop - the statements after it go into the else and stay after the guard`() {
    val dir = Files.createTempDirectory("intention")
    // The if body only prints, so it does not leave the function.
    Files.writeString(dir.resolve("main.swift"), "func f(a: Int, b: Int) -> Int {\n    if a < b {\n        print(\"less\")\n    }\n    print(\"after\")\n    return a\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "intention main.swift:2:5 SwiftReplaceIfWithGuardIntention\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { !it.startsWith("ERROR") }
    // With no exit in the if body, the statements after the if are copied into the else, which
    // ends with `return a`. Those statements also stay after the moved body.
    assertEquals("func f(a: Int, b: Int) -> Int {\n    guard a < b else {\n        print(\"after\")\n        return a\n    }\n    print(\"less\")\n" +
                 "    print(\"after\")\n    return a\n}", lines.joinToString("\n").trimEnd())
  }

  @Test
  fun `'if' to 'guard' in a loop - the guard's else continues, the loop's brace keeps its indent`() {
    val dir = Files.createTempDirectory("intention")
    val loop = "    for x in xs {\n        if x > 0 {\n            n += x\n        }\n        print(\"seen\", x)\n    }\n"
    Files.writeString(dir.resolve("main.swift"), "func total(xs: [Int]) -> Int {\n    var n = 0\n" + loop + "    return n\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "intention main.swift:4:9 SwiftReplaceIfWithGuardIntention\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // The copied `print` does not leave the loop, so `continue` ends the else. The whole output
    // after the help banner is compared, so nothing else may be printed.
    assertEquals("func total(xs: [Int]) -> Int {\n    var n = 0\n    for x in xs {\n        guard x > 0 else {\n            print(\"seen\", x)\n" +
                 "            continue\n        }\n        n += x\n        print(\"seen\", x)\n    }\n    return n\n}\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }

  @Test
  fun `the missing '*' of an availability condition goes inside its parentheses after a comma`() {
    val dir = Files.createTempDirectory("intention")
    val text = "func pick() -> Int {\n    if #available(iOS 13, macOS 10.15) {\n        return 1\n    }\n    return 0\n}\n"
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    // The caret is inside the condition's parentheses, on the space before `macOS`.
    Main.run(listOf(dir.toString()), "intention main.swift:2:26 AddAsteriskAction\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { !it.startsWith("ERROR") }
    // trimEnd drops the file's final newline, so one is added back before comparing with the
    // source in which `10.15)` becomes `10.15, *)`.
    assertEquals(text.replace("10.15)", "10.15, *)"), lines.joinToString("\n").trimEnd() + "\n")
  }

  @Test
  fun `flip comparison mirrors the sign, keeping the meaning as its text says`() {
    val dir = Files.createTempDirectory("intention")
    Files.writeString(dir.resolve("main.swift"), "func f(y: Int) -> Bool {\n    return y > 3\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "intention main.swift:2:14\nintention main.swift:2:14 SwiftFlipComparisonIntention\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { !it.startsWith("ERROR") }
    // Flipping swaps the operands and mirrors `>` to `<`, so `y > 3` and `3 < y` mean the same,
    // while negating would give `<=`.
    assertEquals("SwiftFlipComparisonIntention: Flip '>' to '<'\nSwiftNegateComparisonIntention: Negate '>' to '<='\n" +
                 "func f(y: Int) -> Bool {\n    return 3 < y\n}", lines.joinToString("\n").trimEnd())
  }

  @Test
  fun `split into declaration and assignment keeps the assignment after the added type`() {
    val dir = Files.createTempDirectory("intention")
    Files.writeString(dir.resolve("main.swift"), "func f() {\n    let b = [1, 2].count\n    print(b)\n}\n")
    val bytes = ByteArrayOutputStream()
    val commands = "intention main.swift:2:9 SwiftSplitDeclarationAndAssignmentIntention\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { !it.startsWith("ERROR") }
    // Expected: `let b: Int` on the name's line, with the initializer moved into an assignment on
    // the next line, before the existing `print`.
    assertEquals("func f() {\n    let b: Int\n    b = [1, 2].count\n    print(b)\n}", lines.joinToString("\n").trimEnd())
  }

  @Test
  fun `split into declaration and assignment splits the initialized patterns before a last one without initializer`() {
    val dir = Files.createTempDirectory("intention")
    Files.writeString(dir.resolve("main.swift"), "func f() {\n    var a = 1, b: Int\n    b = a\n    print(b)\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "intention main.swift:2:5 SwiftSplitDeclarationAndAssignmentIntention\nexit\n".byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { !it.startsWith("ERROR") }
    // Only `a` has an initializer, so only it becomes an assignment, placed before the existing `b
    // = a`. The comparison is exact, including the space before the comma.
    assertEquals("func f() {\n    var a: Int , b: Int\n    a = 1\n    b = a\n    print(b)\n}", lines.joinToString("\n").trimEnd())
  }

  @Test
  fun `'if' to 'guard' - a loop that may run zero times does not stop the flow, a break after a labeled if is kept`() {
    val dir = Files.createTempDirectory("intention")
    // The if body ends in a for loop that may run zero times, so the body does not count as
    // leaving the function.
    Files.writeString(dir.resolve("main.swift"), "func f(xs: [Int], a: Bool) -> Int {\n    if a {\n        for x in xs {\n            return x\n        }\n    }\n    return 0\n}\n")
    // In b.swift the caret is on the inner if, which sits inside the if labeled `outer` and is
    // followed there by `break`.
    Files.writeString(dir.resolve("b.swift"), "func g(xs: [Int]) {\n    for x in xs {\n        outer: if x > 0 {\n            if x > 5 {\n" +
                                              "                print(x)\n            }\n            break\n        }\n        print(\"next\")\n    }\n}\n")
    val bytes = ByteArrayOutputStream()
    val commands = "intention main.swift:2:5 SwiftReplaceIfWithGuardIntention\nintention b.swift:4:13 SwiftReplaceIfWithGuardIntention\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { !it.startsWith("ERROR") }
    // Both files print in command order. In main.swift the else gets the trailing `return 0` and
    // the loop moves after the guard. In b.swift the else gets the `break`, which also stays after
    // `print(x)`.
    assertEquals("func f(xs: [Int], a: Bool) -> Int {\n    guard a else {\n        return 0\n    }\n    for x in xs {\n        return x\n    }\n    return 0\n}\n" +
                 "func g(xs: [Int]) {\n    for x in xs {\n        outer: if x > 0 {\n            guard x > 5 else {\n                break\n            }\n" +
                 "            print(x)\n            break\n        }\n        print(\"next\")\n    }\n}", lines.joinToString("\n").trimEnd())
  }

  @Test
  fun `convert to closure argument puts the trailing closure inside the call's parentheses`() {
    val dir = Files.createTempDirectory("intention")
    Files.writeString(dir.resolve("main.swift"), "func f(xs: [Int]) {\n    let t = xs.map { i in String(i) }\n    print(t)\n}\n")
    val bytes = ByteArrayOutputStream()
    val commands = "intention main.swift:2:20 SwiftConvertToClosureArgumentIntention\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { !it.startsWith("ERROR") }
    assertEquals("func f(xs: [Int]) {\n    let t = xs.map({ i in String(i) })\n    print(t)\n}", lines.joinToString("\n").trimEnd())
  }

  @Test
  fun `extracting the last conformance into an extension leaves one space before the brace`() {
    val dir = Files.createTempDirectory("intention")
    Files.writeString(dir.resolve("main.swift"), "protocol P {}\nstruct S: P, Equatable {\n    var v: Int\n}\n")
    val bytes = ByteArrayOutputStream()
    val commands = "intention main.swift:2:14 SwiftMoveConformanceIntoExtensionIntention\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).filter { !it.startsWith("ERROR") }
    // `Equatable` and its comma leave the header, `P {` keeps one space, and an empty extension
    // follows a blank line.
    assertEquals("protocol P {}\nstruct S: P {\n    var v: Int\n}\n\nextension S: Equatable {\n}", lines.joinToString("\n").trimEnd())
  }

  @Test
  fun `the quick fix of an inspection's problem at the place is listed and applied`() {
    val dir = Files.createTempDirectory("intention")
    val text = "class Runner {\n    var count = 0\n\n    func run() {\n        self.count += 1\n    }\n}\n"
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    val commands = "intention main.swift:5:10\nintention main.swift:5:10 SwiftRemoveUnnecessarySelfQualifierQuickFix\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // After the help banner the output must be exactly the listing line, then the file with
    // `self.count` turned into `count`.
    assertEquals("SwiftRemoveUnnecessarySelfQualifierQuickFix: Remove 'self'\n" + text.replace("self.count", "count"),
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }

  @Test
  fun `'Add explicit type' is not offered on an enum case, only on a variable`() {
    val dir = Files.createTempDirectory("intention")
    Files.writeString(dir.resolve("main.swift"), "enum Direction {\n    case north, south\n}\nlet d = Direction.north\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "intention main.swift:2:10\nintention main.swift:4:5\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // The case gets the miss message and the variable its two intentions, in the order the
    // commands ran.
    assertEquals("no intentions at main.swift:2:10\nSwiftAddExplicitTypeIntention: Add explicit type\n" +
                 "SwiftSplitDeclarationAndAssignmentIntention: Split into declaration and assignment\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }

  @Test
  fun `a raw string's '#' goes into an interpolation too, and comes out of it again`() {
    val dir = Files.createTempDirectory("intention")
    Files.writeString(dir.resolve("main.swift"), "func g(n: Int) -> String {\n    return \"N \\(n)\\t!\"\n}\n")
    val bytes = ByteArrayOutputStream()
    val commands = "intention main.swift:2:16 SwiftIncreaseStringEscapeLevelIntention\nintention main.swift:2:16 SwiftDecreaseStringEscapeLevelIntention\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Raising the level adds `#` outside both quotes and after each backslash, the interpolation's
    // included. Lowering restores the source, so the output holds the file's text twice.
    assertEquals("func g(n: Int) -> String {\n    return #\"N \\#(n)\\#t!\"#\n}\n" + "func g(n: Int) -> String {\n    return \"N \\(n)\\t!\"\n}\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
