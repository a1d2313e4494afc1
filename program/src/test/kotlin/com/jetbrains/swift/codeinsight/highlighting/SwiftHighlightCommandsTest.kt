package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/** Create from usage, New Swift File/Type, TODO items and spellchecking through the host's commands. */
class SwiftHighlightCommandsTest {
  /**
   * Runs one scripted session on dir and returns what it printed after the banner. The commands
   * are joined one per line and followed by exit, and the output is split into lines. Everything
   * up to and including the first line starting with "Opened" is removed, then trailing empty
   * lines are dropped, while empty lines in between stay, which the intention expectations rely
   * on. Example: "Opened x\nfoo\n\nbar\n\n" gives ["foo", "", "bar"]. If no line starts with
   * "Opened", dropWhile consumes everything and the result is empty.
   */
  private fun run(dir: Path, vararg commands: String): List<String> {
    // Collects everything the host prints; it is read only after Main.run has returned.
    val bytes = ByteArrayOutputStream()
    // The folder path is the only argument. Autoflush makes each println reach bytes at once.
    // Example: run(dir, "annotate main.swift", "type main.swift:1:5") feeds "annotate
    // main.swift\ntype main.swift:1:5\nexit\n".
    Main.run(listOf(dir.toString()), (commands.joinToString("\n") + "\nexit\n").byteInputStream(), PrintStream(bytes, true))
    // lines() yields a final empty string after a trailing newline, which dropLastWhile then
    // removes.
    return bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).dropLastWhile { it.isEmpty() }
  }

  private fun folder(text: String): Path {
    // Each call gets its own folder, so no test sees another's files; nothing here deletes them
    // afterwards.
    val dir = Files.createTempDirectory("highlight")
    // A line's start offset is the sum of the earlier lines' lengths plus one newline each, and
    // the expected annotate ranges depend on exactly this trimmed text.
    Files.writeString(dir.resolve("main.swift"), text.trimIndent() + "\n")
    return dir
  }

  /**
   * The intention at 2:22 sits on computeTotal: four spaces, then "let count: Int = " fills
   * columns 5 to 21. The generated global function goes above run. It takes unlabeled parameters
   * i: Int and s: String for the arguments 3 and "items", returns the binding's declared Int and
   * has a placeholder return 0.
   */
  @Test
  fun `create global function from an unresolved call`() {
    val dir = folder("""
      func run() {
          let count: Int = computeTotal(3, "items")
          print(count)
      }
    """)
    val lines = run(dir, "intention main.swift:2:22 CreateGlobalSwiftFunctionFix")
    // The intention prints the whole file after the change, so the expectation is the complete new
    // text, including the empty line that separates the new function from run.
    assertEquals(listOf(
      "func computeTotal(_ i: Int, _ s: String) -> Int {",
      "    return 0",
      "}",
      "",
      "func run() {",
      "    let count: Int = computeTotal(3, \"items\")",
      "    print(count)",
      "}"), lines)
  }

  /**
   * Two create-method intentions run in one session, each on an unresolved member. At 9:11 is
   * render in d.render(self) inside extension Shape, and at 16:11 is paint inside extension Plain.
   * The whole file is printed after each, giving two snapshots. The parameter type differs: Self
   * for Shape, which inherits Base's Self requirement, and the concrete Plain for Plain, which
   * inherits none.
   */
  @Test
  fun `create method in a protocol from a protocol extension - Self stays where the protocol inherits a Self requirement`() {
    val dir = folder("""
      protocol Base {
          func same(as other: Self) -> Bool
      }
      protocol Shape: Base {}
      protocol Plain {}
      protocol Drawer {}
      extension Shape {
          func draw(with d: Drawer) {
              d.render(self)
          }
      }
      extension Plain {
          func draw(with d: Drawer) {
              d.paint(self)
          }
      }
    """)
    // Standard error is swapped for an in-memory stream so the test can search what the host logs
    // there; the real stream is kept for restoring.
    val err = System.err
    val log = ByteArrayOutputStream()
    // Autoflush, so every line written to stderr is in log before log is read.
    System.setErr(PrintStream(log, true))
    // The finally puts System.err back even when run throws, so later tests write to the real
    // stream again.
    val lines = try { run(dir, "intention main.swift:9:11 CreateSwiftMethodFix", "intention main.swift:16:11 CreateSwiftMethodFix") }
                finally { System.setErr(err) }
    // the daemon's resolve ran in a background read action: no module is loaded on the dispatch thread
    assertEquals(false, log.toString().contains("don't load all modules"), log.toString())
    // the inserted requirements are formatted (postponed formatting of generated code); a protocol's new parameters stay unnamed
    val head = listOf("protocol Base {", "    func same(as other: Self) -> Bool", "}", "protocol Shape: Base {}", "protocol Plain {}", "protocol Drawer {",
                      "    func render(_: Self)")
    // tail runs from Drawer's closing brace to the end of the file and is the same in both
    // snapshots.
    val tail = listOf("}", "extension Shape {", "    func draw(with d: Drawer) {", "        d.render(self)", "    }", "}", "extension Plain {",
                      "    func draw(with d: Drawer) {", "        d.paint(self)", "    }", "}")
    // The first snapshot is head + tail. The second repeats head, then an empty line and paint's
    // requirement below render, then tail. ERROR lines are removed before comparing, so only the
    // file text is checked.
    assertEquals(head + tail + head + listOf("", "    func paint(_: Plain)") + tail, lines.filter { !it.startsWith("ERROR") })
  }

  @Test
  fun `missing protocol members are reported by the slow-syntax pass and implemented by its fix`() {
    val dir = folder("""
      protocol Shape {
          func area() -> Double
      }

      struct Square: Shape {
      }
    """)
    val lines = run(dir, "annotate main.swift", "intention main.swift:5:8 SwiftImplementMembersAction")
    // The filter drops plain highlighting entries (those containing " INFORMATION SWIFT_"). What
    // remains is the message, whose suffix offers one action, followed by the file after
    // implementation.
    assertEquals(listOf(
      "5:8 [53,59) INFORMATION Square does not implement all members of protocol Shape | fixes: Implement missing members (1)",
      "protocol Shape {",
      "    func area() -> Double",
      "}",
      "",
      "struct Square: Shape {",
      "    func area() -> Double {",
      "        return 0",
      "    }",
      "}"), lines.filter { !it.contains(" INFORMATION SWIFT_") })
  }

  /**
   * Only Silent may be reported. English writes farewell and takes greet from the protocol
   * extension. Scot gets farewell from its own extension. Every type provides name as a stored
   * let. Silent lacks farewell, so it alone gets the message, at 13:7, the first column after
   * "class ".
   */
  @Test
  fun `a default implementation in a protocol extension, or a member in the type's own extension, is no missing member`() {
    val dir = folder("""
      protocol Greeter {
          var name: String { get }
          func greet() -> String
          func farewell() -> String
      }
      extension Greeter {
          func greet() -> String { "Hello, \(name)" }
      }
      struct English: Greeter {
          let name: String
          func farewell() -> String { "Bye" }
      }
      class Silent: Greeter {
          let name = "mute"
      }
      struct Scot: Greeter {
          let name = "Ian"
      }
      extension Scot {
          func farewell() -> String { "Cheerio" }
      }
    """)
    // Highlighting and ERROR lines are filtered out, so the list holds only missing-member
    // messages; any message for English or Scot would make the lists differ.
    assertEquals(listOf("13:7 [272,278) INFORMATION Silent does not implement all members of protocol Greeter | fixes: Implement missing members (1)"),
                 run(dir, "annotate main.swift").filter { !it.contains(" INFORMATION SWIFT_") && !it.startsWith("ERROR") })
  }

  /**
   * User's only property is an Int, so both conformances can be synthesized and nothing is
   * reported. Task stores a closure, which is not Equatable, so Task is reported at 4:8 for
   * Equatable alone; Task does not declare Hashable.
   */
  @Test
  fun `a struct's synthesized Equatable and Hashable are no missing members, a property that is not Equatable is`() {
    val dir = folder("""
      struct User: Equatable, Hashable {
          let id: Int
      }
      struct Task: Equatable {
          let run: () -> Int
      }
    """)
    assertEquals(listOf("4:8 [60,64) INFORMATION Task does not implement all members of protocol Equatable | fixes: Implement missing members (1)"),
                 run(dir, "annotate main.swift").filter { !it.contains(" INFORMATION SWIFT_") && !it.startsWith("ERROR") })
  }

  /**
   * The intention at 5:9 is on the inner if, the only statement of the else block. The result
   * joins it into "else if", removes the outer block's braces and leaves return 0 after the chain.
   */
  @Test
  fun `merge an if nested in else into else-if`() {
    val dir = folder("""
      func check(_ value: Int) -> Int {
          if value > 1 {
              return 1
          } else {
              if value < 0 {
                  return -1
              }
          }
          return 0
      }
    """)
    assertEquals(listOf(
      "func check(_ value: Int) -> Int {",
      "    if value > 1 {",
      "        return 1",
      "    } else if value < 0 {",
      "        return -1",
      "    }",
      "    return 0",
      "}"), run(dir, "intention main.swift:5:9 SwiftMergeElseIfIntention"))
  }

  /**
   * At 1:6, on scale, the generated comment has an empty summary line and one Parameters entry per
   * parameter under its internal name: value and factor, not the label by. It also has a Returns
   * line for the Int result. The trailing spaces after the colons are part of the expected
   * strings.
   */
  @Test
  fun `documentation comment generated for a function`() {
    val dir = folder("""
      func scale(_ value: Int, by factor: Int) -> Int {
          return value * factor
      }
    """)
    assertEquals(listOf(
      "/// ",
      "/// - Parameters:",
      "///   - value: ",
      "///   - factor: ",
      "/// - Returns:",
      "func scale(_ value: Int, by factor: Int) -> Int {",
      "    return value * factor",
      "}"), run(dir, "intention main.swift:1:6 SwiftGenerateDocumentationCommentIntention"))
  }

  @Test
  fun `an unresolved member of a standard type gets no create fix`() {
    val dir = folder("""
      func run() {
          print(3.frobnicate)
      }
    """)
    assertEquals(listOf("no intentions at main.swift:2:13"), run(dir, "intention main.swift:2:13"))
  }

  /**
   * An unresolved reference would print as "INFORMATION -" followed by its offered actions. No
   * such line appears, so == nil and != nil on an optional of a user struct, plus String(3.5),
   * Int(2.5) and String(3), all resolve. The list is unfiltered, so a stray ERROR line would fail
   * the test as well. Example: Box after "struct " spans [7,10).
   */
  @Test
  fun `nil comparisons of any optional and conversions of a literal of another kind resolve - no create fix`() {
    val dir = folder("""
      struct Box {}
      func run(b: Box?) {
          if b == nil || b != nil {
              print(String(3.5), Int(2.5), String(3))
          }
      }
    """)
    assertEquals(listOf(
      "1:8 [7,10) INFORMATION SWIFT_STRUCT_REFERENCE",
      "2:6 [19,22) INFORMATION SWIFT_FUNCTION_DECLARATION",
      "2:10 [23,24) INFORMATION SWIFT_EXTERNAL_PARAMETER",
      "2:13 [26,29) INFORMATION SWIFT_STRUCT_REFERENCE",
      "2:16 [29,30) INFORMATION SWIFT_OPERATION_SIGN",
      "3:8 [41,42) INFORMATION SWIFT_PARAMETER",
      "3:10 [43,45) INFORMATION SWIFT_OPERATION_SIGN",
      "3:17 [50,52) INFORMATION SWIFT_OPERATION_SIGN",
      "3:20 [53,54) INFORMATION SWIFT_PARAMETER",
      "3:22 [55,57) INFORMATION SWIFT_OPERATION_SIGN",
      "4:9 [72,77) INFORMATION SWIFT_FUNCTION_CALL",
      "4:15 [78,84) INFORMATION SWIFT_STRUCT_REFERENCE",
      "4:28 [91,94) INFORMATION SWIFT_STRUCT_REFERENCE",
      "4:38 [101,107) INFORMATION SWIFT_STRUCT_REFERENCE"), run(dir, "annotate main.swift"))
  }

  /**
   * A guard let at file scope binds first for every later top-level statement, including the for
   * loop and the final let. Inside g, second comes from the function's own guard. Here
   * runLoggingNoError takes the commands as one string ending in exit, and its output is stripped
   * of blank and Opened lines.
   */
  @Test
  fun `a top-level guard let's binding resolves in the statements after it - no create fix, print resolves`() {
    val dir = folder("""
      let args = ["a", "b"]
      guard let first = args.first else {
          fatalError("no args")
      }
      print(first.count)
      func g() {
          guard let second = args.last else { return }
          print(second.count)
      }
      for c in first {
          print(c, first.count)
      }
      let size = first.count
    """)
    // Entries follow the host's output order, which is not by column within a line. At 2:24 the
    // property first is listed before its receiver args at 2:19, counted from "guard let first = "
    // in the source. assertEquals checks this order too.
    assertEquals(listOf(
      "1:5 [4,8) INFORMATION SWIFT_GLOBAL_VARIABLE", "1:10 [9,10) INFORMATION SWIFT_OPERATION_SIGN", "2:11 [32,37) INFORMATION SWIFT_LOCAL_VARIABLE",
      "2:17 [38,39) INFORMATION SWIFT_OPERATION_SIGN", "2:24 [45,50) INFORMATION SWIFT_PROPERTY", "2:19 [40,44) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "3:5 [62,72) INFORMATION SWIFT_FUNCTION_CALL", "5:1 [86,91) INFORMATION SWIFT_FUNCTION_CALL", "5:13 [98,103) INFORMATION SWIFT_PROPERTY",
      "5:7 [92,97) INFORMATION SWIFT_LOCAL_VARIABLE", "6:6 [110,111) INFORMATION SWIFT_FUNCTION_DECLARATION", "7:15 [130,136) INFORMATION SWIFT_LOCAL_VARIABLE",
      "7:22 [137,138) INFORMATION SWIFT_OPERATION_SIGN", "7:29 [144,148) INFORMATION SWIFT_PROPERTY", "7:24 [139,143) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "8:5 [169,174) INFORMATION SWIFT_FUNCTION_CALL", "8:18 [182,187) INFORMATION SWIFT_PROPERTY", "8:11 [175,181) INFORMATION SWIFT_LOCAL_VARIABLE",
      "10:5 [195,196) INFORMATION SWIFT_LOCAL_VARIABLE", "10:10 [200,205) INFORMATION SWIFT_LOCAL_VARIABLE", "11:5 [212,217) INFORMATION SWIFT_FUNCTION_CALL",
      "11:11 [218,219) INFORMATION SWIFT_LOCAL_VARIABLE", "11:20 [227,232) INFORMATION SWIFT_PROPERTY", "11:14 [221,226) INFORMATION SWIFT_LOCAL_VARIABLE",
      "13:5 [240,244) INFORMATION SWIFT_GLOBAL_VARIABLE", "13:10 [245,246) INFORMATION SWIFT_OPERATION_SIGN", "13:18 [253,258) INFORMATION SWIFT_PROPERTY",
      "13:12 [247,252) INFORMATION SWIFT_LOCAL_VARIABLE"),
      runLoggingNoError(dir, "annotate main.swift\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  @Test
  fun `the segment of an interpolated string resolves to appendInterpolation - no create fix on its parentheses`() {
    val dir = folder("""
      func greet(name: String) -> String {
          return "hi \(name)!"
      }
    """)
    // Only ERROR lines are filtered; every other annotate line must match in content and order.
    assertEquals(listOf(
      "1:6 [5,10) INFORMATION SWIFT_FUNCTION_DECLARATION",
      "1:12 [11,15) INFORMATION SWIFT_EXTERNAL_PARAMETER",
      "1:18 [17,23) INFORMATION SWIFT_STRUCT_REFERENCE",
      "1:26 [25,26) INFORMATION SWIFT_OPERATION_SIGN",
      "1:27 [26,27) INFORMATION SWIFT_OPERATION_SIGN",
      "1:29 [28,34) INFORMATION SWIFT_STRUCT_REFERENCE",
      "2:17 [53,54) INFORMATION SWIFT_FUNCTION_CALL",
      "2:22 [58,59) INFORMATION SWIFT_FUNCTION_CALL",
      "2:18 [54,58) INFORMATION SWIFT_PARAMETER"), run(dir, "annotate main.swift").filter { !it.startsWith("ERROR") })
  }

  /**
   * charge writes through inout parameters in three ways, all of which resolve: a compound
   * assignment to a.balance, a mutating append on a.tags, and += on counter. In frozen the
   * parameter is a constant, so the assignment to a.balance is reported unresolved with two
   * offered create actions, while a itself still resolves as a parameter.
   */
  @Test
  fun `writes through inout parameters resolve - a member assigned, a mutating method, compound assignments - a write through a value parameter does not`() {
    val dir = folder("""
      struct Account {
          var balance: Double
          var tags: [String]
      }
      func charge(_ a: inout Account, fee: Double, counter: inout Int) {
          a.balance -= fee
          a.tags.append("fee")
          counter += 1
      }
      func frozen(_ a: Account) { a.balance = 0 }
    """)
    assertEquals(listOf(
      "1:8 [7,14) INFORMATION SWIFT_STRUCT_REFERENCE", "2:9 [25,32) INFORMATION SWIFT_PROPERTY", "2:18 [34,40) INFORMATION SWIFT_STRUCT_REFERENCE",
      "3:9 [49,53) INFORMATION SWIFT_PROPERTY", "3:15 [55,56) INFORMATION SWIFT_STRUCT_REFERENCE", "3:22 [62,63) INFORMATION SWIFT_STRUCT_REFERENCE",
      "3:16 [56,62) INFORMATION SWIFT_STRUCT_REFERENCE", "5:6 [71,77) INFORMATION SWIFT_FUNCTION_DECLARATION", "5:13 [78,79) INFORMATION SWIFT_WILDCARD",
      "5:15 [80,81) INFORMATION SWIFT_PARAMETER", "5:24 [89,96) INFORMATION SWIFT_STRUCT_REFERENCE", "5:33 [98,101) INFORMATION SWIFT_EXTERNAL_PARAMETER",
      "5:38 [103,109) INFORMATION SWIFT_STRUCT_REFERENCE", "5:46 [111,118) INFORMATION SWIFT_EXTERNAL_PARAMETER", "5:61 [126,129) INFORMATION SWIFT_STRUCT_REFERENCE",
      "6:7 [139,146) INFORMATION SWIFT_PROPERTY", "6:5 [137,138) INFORMATION SWIFT_PARAMETER", "6:15 [147,149) INFORMATION SWIFT_OPERATION_SIGN",
      "6:18 [150,153) INFORMATION SWIFT_PARAMETER", "7:12 [165,171) INFORMATION SWIFT_FUNCTION_CALL", "7:7 [160,164) INFORMATION SWIFT_PROPERTY",
      "7:5 [158,159) INFORMATION SWIFT_PARAMETER", "8:5 [183,190) INFORMATION SWIFT_PARAMETER", "8:13 [191,193) INFORMATION SWIFT_OPERATION_SIGN",
      "10:6 [203,209) INFORMATION SWIFT_FUNCTION_DECLARATION", "10:13 [210,211) INFORMATION SWIFT_WILDCARD", "10:15 [212,213) INFORMATION SWIFT_PARAMETER",
      "10:18 [215,222) INFORMATION SWIFT_STRUCT_REFERENCE",
      // a parameter that is not inout is a constant: the write stays unresolved
      "10:31 [228,235) INFORMATION - | fixes: Create property 'balance'; Create enum case 'balance'",
      "10:29 [226,227) INFORMATION SWIFT_PARAMETER", "10:39 [236,237) INFORMATION SWIFT_OPERATION_SIGN"),
      runLoggingNoError(dir, "annotate main.swift\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  @Test
  fun `import Foundation, compound assignments by multiplication and division, Float and the function arrow's precedence group from the toolchain resolve`() {
    val dir = folder("""
      import Foundation

      var total = 2.0
      total *= 3
      total /= 2
      let f: Float? = 2
      let g = f ?? 0
      let add = { (a: Int, b: Int) -> Int in a + b }
      let t = [Int] -> Int
      print(add(1, 2))
    """)
    assertEquals(listOf(
      "1:8 [7,17) INFORMATION SWIFT_MODULE_NAME", "3:5 [23,28) INFORMATION SWIFT_GLOBAL_VARIABLE", "3:11 [29,30) INFORMATION SWIFT_OPERATION_SIGN",
      "4:1 [35,40) INFORMATION SWIFT_GLOBAL_VARIABLE", "4:7 [41,43) INFORMATION SWIFT_OPERATION_SIGN", "5:1 [46,51) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "5:7 [52,54) INFORMATION SWIFT_OPERATION_SIGN", "6:5 [61,62) INFORMATION SWIFT_GLOBAL_VARIABLE", "6:8 [64,69) INFORMATION SWIFT_STRUCT_REFERENCE",
      "6:13 [69,70) INFORMATION SWIFT_OPERATION_SIGN", "6:15 [71,72) INFORMATION SWIFT_OPERATION_SIGN", "7:5 [79,80) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "7:7 [81,82) INFORMATION SWIFT_OPERATION_SIGN", "7:9 [83,84) INFORMATION SWIFT_GLOBAL_VARIABLE", "7:11 [85,87) INFORMATION SWIFT_OPERATION_SIGN",
      "8:5 [94,97) INFORMATION SWIFT_GLOBAL_VARIABLE", "8:9 [98,99) INFORMATION SWIFT_OPERATION_SIGN", "8:14 [103,104) INFORMATION SWIFT_PARAMETER",
      "8:17 [106,109) INFORMATION SWIFT_STRUCT_REFERENCE", "8:22 [111,112) INFORMATION SWIFT_PARAMETER", "8:25 [114,117) INFORMATION SWIFT_STRUCT_REFERENCE",
      "8:30 [119,120) INFORMATION SWIFT_OPERATION_SIGN", "8:31 [120,121) INFORMATION SWIFT_OPERATION_SIGN", "8:33 [122,125) INFORMATION SWIFT_STRUCT_REFERENCE",
      "8:40 [129,130) INFORMATION SWIFT_PARAMETER", "8:42 [131,132) INFORMATION SWIFT_OPERATION_SIGN", "8:44 [133,134) INFORMATION SWIFT_PARAMETER",
      "9:5 [141,142) INFORMATION SWIFT_GLOBAL_VARIABLE", "9:7 [143,144) INFORMATION SWIFT_OPERATION_SIGN", "9:10 [146,149) INFORMATION SWIFT_STRUCT_REFERENCE",
      "9:15 [151,153) INFORMATION - | fixes: Create enum case '->'", "9:18 [154,157) INFORMATION SWIFT_STRUCT_REFERENCE",
      "10:1 [158,163) INFORMATION SWIFT_FUNCTION_CALL", "10:7 [164,167) INFORMATION SWIFT_GLOBAL_VARIABLE"),
      runLoggingNoError(dir, "annotate main.swift\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  /**
   * newfile builds a type from a template and prints the created path and the new file's text.
   * After that, the class is found by a prefix search (goto class Wid), by symbol name, by
   * resolving Widget() in main.swift, and by annotate. All commands run in order in one session,
   * so resolve and annotate see Widget.swift, which the first command created.
   */
  @Test
  fun `new Swift type and file from the templates - the type's use in the folder resolves`() {
    // main.swift uses Widget before any file declares it.
    val dir = folder("let w = Widget()\nprint(w)")
    // Sources is created beforehand so the later newfile commands can name an existing folder as
    // their target.
    Files.createDirectory(dir.resolve("Sources"))
    // All commands go in one string, one per line, ending in exit. Filtering out blank lines also
    // hides the empty line that each template has after its import.
    val lines = runLoggingNoError(dir, "newfile . Widget class\ngoto class Wid\ngoto symbol Widget\nresolve main.swift:1:9\nannotate main.swift\nnewfile Sources Greeting struct\n" +
      "newfile Sources Helpers.swift file\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    // Resolving Widget() at 1:9 lands at Widget.swift:3:1 with range [19,35). "import Foundation"
    // plus its newline takes 18 characters and the empty second line one more, so class starts at
    // 19. The 16 characters then cover "class Widget {", a newline and the closing brace. The file
    // kind yields only the import line, and Helpers.swift keeps a single extension.
    assertEquals(listOf(
      "created Widget.swift",
      "import Foundation",
      "class Widget {",
      "}",
      "Widget",
      "Widget",
      "Widget.swift:3:1 [19,35) class Widget {",
      "1:5 [4,5) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "1:7 [6,7) INFORMATION SWIFT_OPERATION_SIGN",
      "1:9 [8,14) INFORMATION SWIFT_CLASS_REFERENCE",
      "2:1 [17,22) INFORMATION SWIFT_FUNCTION_CALL",
      "2:7 [23,24) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "created Sources/Greeting.swift",
      "import Foundation",
      "struct Greeting {",
      "}",
      "created Sources/Helpers.swift",
      "import Foundation"), lines)
  }

  /**
   * Both requests are refused with a message. 9Lives begins with a digit, and main with the file
   * kind would become main.swift, which is already present.
   */
  @Test
  fun `new Swift type with an invalid name or the name of a file the folder holds is refused`() {
    val dir = folder("let x = 1")
    assertEquals(listOf("'9Lives' is not a valid name", "A file named 'main.swift' already exists"),
                 run(dir, "newfile . 9Lives class", "newfile . main file"))
    // Listing the folder afterwards proves that neither refusal left a file behind; use closes the
    // directory stream.
    assertEquals(listOf("main.swift"), Files.list(dir).use { s -> s.map { it.fileName.toString() }.toList() })
  }

  @Test
  fun `new Swift file named with the extension in capitals gets it once under a Turkish locale`() {
    // The default locale is JVM-wide, so it is saved here and restored in finally, keeping other
    // tests in their usual locale.
    val locale = java.util.Locale.getDefault()
    java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr-TR"))
    try {
      // Only the first printed line is compared.
      assertEquals("created Helpers.swift", run(folder("let x = 1"), "newfile . Helpers.SWIFT file").first())
    }
    finally { java.util.Locale.setDefault(locale) }
  }

  @Test
  fun `todo items in comments`() {
    val dir = folder("""
      // TODO: read the configuration
      let name = "todo in a string"
      /* a block comment
         fixme: handle empty names */
    """)
    // The doubled backslashes are Kotlin escapes; the host prints the patterns \btodo\b.* and
    // \bfixme\b.*.
    assertEquals(listOf(
      "index: \\btodo\\b.* 1, \\bfixme\\b.* 1",
      "1:4 [3,31) TODO: read the configuration",
      "4:4 [84,109) fixme: handle empty names"), run(dir, "todo main.swift"))
  }

  /**
   * spell prints each word it will check, with its position. Names are split at case changes:
   * HTTPGreeter gives HTTP at 2:7 and Greeter four columns later at 2:11, and greetingText gives
   * greeting and Text. The interpolation \(1) is skipped, so Helo at 3:25 and wrld at 3:36 are
   * reported on either side of it. deinit in the comment is not in the list.
   */
  @Test
  fun `words for the spellchecker from names, strings and comments, less the bundled dictionary words`() {
    val dir = folder("""
      // Greets the usr before deinit
      class HTTPGreeter {
          var greetingText = "Helo, \(1) wrld"
      }
    """)
    assertEquals(listOf(
      "1:4 Greets",
      "1:11 the",
      "1:15 usr",
      "1:19 before",
      "2:7 HTTP",
      "2:11 Greeter",
      "3:9 greeting",
      "3:17 Text",
      "3:25 Helo",
      "3:36 wrld"), run(dir, "spell main.swift"))
  }

  @Test
  fun `the spellchecker skips the code of a string's interpolations and checks the text around them`() {
    val dir = folder("""
      let animl = "x"
      let s = "Hi \(animl) sayz \(animl.count)"
    """)
    assertEquals(listOf("1:5 animl", "2:22 sayz"), run(dir, "spell main.swift"))
  }

  /**
   * The first half annotates a generic class and top-level code, then asks for types at three
   * operator positions. Each type command prints the subexpression rooted at that operator and its
   * type. The second half does the same for everyday standard library calls and ends with a
   * completion request. Example: ..< in "for _ in 0..<n" is a single three-character sign,
   * [113,116).
   */
  @Test
  fun `annotate a generic class - the standard library's half-open range, append, min and max by a closure and the integer bitwise operators, everyday Sequence, Collection and Array members and zip resolve`() {
    val dir = folder("""
      class Cart<Element> {
          var items: [Element] = []
          func fill(_ item: Element, _ n: Int) {
              for _ in 0..<n { items.append(item) }
          }
          func least(_ f: (Element) -> Int) -> Element? {
              return items.min { a, b in f(a) < f(b) }
          }
      }
      struct Item { var price: Int }
      let items = [Item(price: 3), Item(price: 8)]
      let top = items.max { $0.price < $1.price }
      let low = items.min { $0.price < $1.price }
      var flags = 1 << 2 | 1
      flags &= 6
      var left = 17
      left %= 5
      let mixed = flags ^ 3 & 1 >> 1
    """)
    // Precedence traces: 18:19 is ^ in "flags ^ 3 & 1 >> 1" and prints the whole expression, while
    // 18:23 is & and prints "3 & 1 >> 1". So >> groups first, then &, then ^. At 14:20 the | of "1
    // << 2 | 1" prints the whole expression, so << groups inside it. All three are Int.
    assertEquals(listOf(
      "1:7 [6,10) INFORMATION SWIFT_CLASS_REFERENCE", "1:12 [11,18) INFORMATION SWIFT_TYPE_PARAMETER", "2:9 [30,35) INFORMATION SWIFT_PROPERTY",
      "2:16 [37,38) INFORMATION SWIFT_STRUCT_REFERENCE", "2:24 [45,46) INFORMATION SWIFT_STRUCT_REFERENCE", "2:17 [38,45) INFORMATION SWIFT_TYPE_PARAMETER",
      "2:26 [47,48) INFORMATION SWIFT_OPERATION_SIGN", "3:10 [61,65) INFORMATION SWIFT_FUNCTION_DECLARATION", "3:15 [66,67) INFORMATION SWIFT_WILDCARD",
      "3:17 [68,72) INFORMATION SWIFT_PARAMETER", "3:23 [74,81) INFORMATION SWIFT_TYPE_PARAMETER", "3:32 [83,84) INFORMATION SWIFT_WILDCARD",
      "3:34 [85,86) INFORMATION SWIFT_PARAMETER", "3:37 [88,91) INFORMATION SWIFT_STRUCT_REFERENCE", "4:13 [107,108) INFORMATION SWIFT_WILDCARD",
      "4:19 [113,116) INFORMATION SWIFT_OPERATION_SIGN", "4:22 [116,117) INFORMATION SWIFT_PARAMETER", "4:32 [126,132) INFORMATION SWIFT_FUNCTION_CALL",
      "4:26 [120,125) INFORMATION SWIFT_PROPERTY", "4:39 [133,137) INFORMATION SWIFT_PARAMETER", "6:10 [156,161) INFORMATION SWIFT_FUNCTION_DECLARATION",
      "6:16 [162,163) INFORMATION SWIFT_WILDCARD", "6:18 [164,165) INFORMATION SWIFT_PARAMETER", "6:22 [168,175) INFORMATION SWIFT_TYPE_PARAMETER",
      "6:34 [180,183) INFORMATION SWIFT_STRUCT_REFERENCE", "6:39 [185,186) INFORMATION SWIFT_OPERATION_SIGN", "6:40 [186,187) INFORMATION SWIFT_OPERATION_SIGN",
      "6:42 [188,195) INFORMATION SWIFT_TYPE_PARAMETER", "6:49 [195,196) INFORMATION SWIFT_OPERATION_SIGN", "7:22 [220,223) INFORMATION SWIFT_FUNCTION_CALL",
      "7:16 [214,219) INFORMATION SWIFT_PROPERTY", "7:28 [226,227) INFORMATION SWIFT_INLINE_CLOSURE_PARAMETER", "7:31 [229,230) INFORMATION SWIFT_INLINE_CLOSURE_PARAMETER",
      "7:36 [234,235) INFORMATION SWIFT_PARAMETER", "7:38 [236,237) INFORMATION SWIFT_INLINE_CLOSURE_PARAMETER", "7:41 [239,240) INFORMATION SWIFT_OPERATION_SIGN",
      "7:43 [241,242) INFORMATION SWIFT_PARAMETER", "7:45 [243,244) INFORMATION SWIFT_INLINE_CLOSURE_PARAMETER",
      "10:8 [263,267) INFORMATION SWIFT_STRUCT_REFERENCE", "10:19 [274,279) INFORMATION SWIFT_PROPERTY", "10:26 [281,284) INFORMATION SWIFT_STRUCT_REFERENCE",
      "11:5 [291,296) INFORMATION SWIFT_GLOBAL_VARIABLE", "11:11 [297,298) INFORMATION SWIFT_OPERATION_SIGN", "11:14 [300,304) INFORMATION SWIFT_STRUCT_REFERENCE",
      "11:19 [305,310) INFORMATION SWIFT_PROPERTY", "11:30 [316,320) INFORMATION SWIFT_STRUCT_REFERENCE", "11:35 [321,326) INFORMATION SWIFT_PROPERTY",
      "12:5 [336,339) INFORMATION SWIFT_GLOBAL_VARIABLE", "12:9 [340,341) INFORMATION SWIFT_OPERATION_SIGN", "12:17 [348,351) INFORMATION SWIFT_FUNCTION_CALL",
      "12:11 [342,347) INFORMATION SWIFT_GLOBAL_VARIABLE", "12:26 [357,362) INFORMATION SWIFT_PROPERTY", "12:23 [354,356) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER",
      "12:32 [363,364) INFORMATION SWIFT_OPERATION_SIGN", "12:37 [368,373) INFORMATION SWIFT_PROPERTY", "12:34 [365,367) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER",
      "13:5 [380,383) INFORMATION SWIFT_GLOBAL_VARIABLE", "13:9 [384,385) INFORMATION SWIFT_OPERATION_SIGN", "13:17 [392,395) INFORMATION SWIFT_FUNCTION_CALL",
      "13:11 [386,391) INFORMATION SWIFT_GLOBAL_VARIABLE", "13:26 [401,406) INFORMATION SWIFT_PROPERTY", "13:23 [398,400) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER",
      "13:32 [407,408) INFORMATION SWIFT_OPERATION_SIGN", "13:37 [412,417) INFORMATION SWIFT_PROPERTY", "13:34 [409,411) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER",
      "14:5 [424,429) INFORMATION SWIFT_GLOBAL_VARIABLE", "14:11 [430,431) INFORMATION SWIFT_OPERATION_SIGN", "14:15 [434,436) INFORMATION SWIFT_OPERATION_SIGN",
      "14:20 [439,440) INFORMATION SWIFT_OPERATION_SIGN", "15:1 [443,448) INFORMATION SWIFT_GLOBAL_VARIABLE", "15:7 [449,451) INFORMATION SWIFT_OPERATION_SIGN",
      "16:5 [458,462) INFORMATION SWIFT_GLOBAL_VARIABLE", "16:10 [463,464) INFORMATION SWIFT_OPERATION_SIGN", "17:1 [468,472) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "17:6 [473,475) INFORMATION SWIFT_OPERATION_SIGN", "18:5 [482,487) INFORMATION SWIFT_GLOBAL_VARIABLE", "18:11 [488,489) INFORMATION SWIFT_OPERATION_SIGN",
      "18:13 [490,495) INFORMATION SWIFT_GLOBAL_VARIABLE", "18:19 [496,497) INFORMATION SWIFT_OPERATION_SIGN", "18:23 [500,501) INFORMATION SWIFT_OPERATION_SIGN",
      "18:27 [504,506) INFORMATION SWIFT_OPERATION_SIGN", "flags ^ 3 & 1 >> 1: Int", "3 & 1 >> 1: Int",
      "1 << 2 | 1: Int"), run(dir, "annotate main.swift", "type main.swift:18:19", "type main.swift:18:23", "type main.swift:14:20"))
    // no Create fix; zip's and enumerated()'s elements typed (zip's where-clause conformances resolve Sequence1.Element)
    val everyday = folder("""
      enum Suit { case hearts; case spades }
      let nums = [5, 3, 8, 1]
      let words = ["pear", "fig", "apple"]
      let hasFive = nums.contains(5)
      let idx = nums.firstIndex(of: 8)
      let lastIdx = nums.lastIndex(of: 1)
      let suits: [Suit] = [.hearts]
      let hasSpades = suits.contains(.spades)
      let allPositive = nums.allSatisfy { $0 > 0 }
      let total = nums.reduce(0, +)
      let sortedNums = nums.sorted()
      let backwards = nums.reversed()
      for (i, n) in nums.enumerated() { print(i, n) }
      for (n, w) in zip(nums, words) { print(n, w) }
      let joined = words.joined(separator: ", ")
      let head = nums.prefix(2)
      let tail = nums.suffix(2)
      let rest = nums.dropFirst()
      let most = nums.dropLast()
      let empty = nums.isEmpty
      let firstBig = nums.first(where: { $0 > 4 })
      let evens = nums.filter { $0 % 2 == 0 }
      let smallest = nums.min()
      let largest = nums.max()
      var counts: [String: Int] = [:]
      counts["fig", default: 0] += 1
      let keys = counts.keys.sorted()
      let values = Array(counts.values)
      let lower = "Hello".lowercased()
      let starts = "Hello".hasPrefix("He")
      let ends = "Hello".hasSuffix("lo")
      let parts = "a,b".split(separator: ",")
      let hasL = "Hello".contains("l")
      let n = Int("42") ?? 0
      let text = String(n)
      let d = Double(n) / 2.0
      let r = abs(-3) + max(1, 2) + min(3, 4)
      var bits = 6
      bits ^= 1
      bits <<= 1
      bits >>= 1
      let shuffled = words.shuffled()
      let any = words.randomElement()
      let cnt = words.count
      let mapped = words.map { $0.count }
      let flat = [[1], [2]].flatMap { $0 }
      let unique: Set<Int> = [5, 3]
      let inSet = unique.contains(3)
      var list = nums
      list.append(9)
      list.insert(0, at: 0)
      list.remove(at: 0)
      list.removeLast()
      list.sort()
      let rng = 0..<3
      let inRange = rng.contains(1)
      let str = "x\(n)"
      let chars = Array("abc")
      let up = "abc".uppercased()
      print(joined, idx as Any, head.count)
    """)
    // The type requests at 13:41, 14:40 and 14:43 target loop variables inside print: enumerated's
    // index i is Int, and zip's pair gives Int and String. 60:7 and 60:15 are joined and idx,
    // whose firstIndex result is optional. complete at 8:34 comes right after the s of .spades,
    // and spades is the only candidate printed.
    assertEquals(listOf(
      "1:6 [5,9) INFORMATION SWIFT_STRUCT_REFERENCE", "1:18 [17,23) INFORMATION SWIFT_ENUM_VALUE", "1:31 [30,36) INFORMATION SWIFT_ENUM_VALUE",
      "2:5 [43,47) INFORMATION SWIFT_GLOBAL_VARIABLE", "2:10 [48,49) INFORMATION SWIFT_OPERATION_SIGN", "3:5 [67,72) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "3:11 [73,74) INFORMATION SWIFT_OPERATION_SIGN", "4:5 [104,111) INFORMATION SWIFT_GLOBAL_VARIABLE", "4:13 [112,113) INFORMATION SWIFT_OPERATION_SIGN",
      "4:20 [119,127) INFORMATION SWIFT_FUNCTION_CALL", "4:15 [114,118) INFORMATION SWIFT_GLOBAL_VARIABLE", "5:5 [135,138) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "5:9 [139,140) INFORMATION SWIFT_OPERATION_SIGN", "5:16 [146,156) INFORMATION SWIFT_FUNCTION_CALL", "5:11 [141,145) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "5:27 [157,159) INFORMATION SWIFT_ARGUMENT_LABEL", "6:5 [168,175) INFORMATION SWIFT_GLOBAL_VARIABLE", "6:13 [176,177) INFORMATION SWIFT_OPERATION_SIGN",
      "6:20 [183,192) INFORMATION SWIFT_FUNCTION_CALL", "6:15 [178,182) INFORMATION SWIFT_GLOBAL_VARIABLE", "6:30 [193,195) INFORMATION SWIFT_ARGUMENT_LABEL",
      "7:5 [204,209) INFORMATION SWIFT_GLOBAL_VARIABLE", "7:12 [211,212) INFORMATION SWIFT_STRUCT_REFERENCE", "7:17 [216,217) INFORMATION SWIFT_STRUCT_REFERENCE",
      "7:13 [212,216) INFORMATION SWIFT_STRUCT_REFERENCE", "7:19 [218,219) INFORMATION SWIFT_OPERATION_SIGN", "7:23 [222,228) INFORMATION SWIFT_ENUM_VALUE",
      "8:5 [234,243) INFORMATION SWIFT_GLOBAL_VARIABLE", "8:15 [244,245) INFORMATION SWIFT_OPERATION_SIGN", "8:23 [252,260) INFORMATION SWIFT_FUNCTION_CALL",
      "8:17 [246,251) INFORMATION SWIFT_GLOBAL_VARIABLE", "8:33 [262,268) INFORMATION SWIFT_ENUM_VALUE", "9:5 [274,285) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "9:17 [286,287) INFORMATION SWIFT_OPERATION_SIGN", "9:24 [293,303) INFORMATION SWIFT_FUNCTION_CALL", "9:19 [288,292) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "9:37 [306,308) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "9:40 [309,310) INFORMATION SWIFT_OPERATION_SIGN", "10:5 [319,324) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "10:11 [325,326) INFORMATION SWIFT_OPERATION_SIGN", "10:18 [332,338) INFORMATION SWIFT_FUNCTION_CALL", "10:13 [327,331) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "10:28 [342,343) INFORMATION SWIFT_OPERATION_SIGN", "11:5 [349,359) INFORMATION SWIFT_GLOBAL_VARIABLE", "11:16 [360,361) INFORMATION SWIFT_OPERATION_SIGN",
      "11:23 [367,373) INFORMATION SWIFT_FUNCTION_CALL", "11:18 [362,366) INFORMATION SWIFT_GLOBAL_VARIABLE", "12:5 [380,389) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "12:15 [390,391) INFORMATION SWIFT_OPERATION_SIGN", "12:22 [397,405) INFORMATION SWIFT_FUNCTION_CALL", "12:17 [392,396) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "13:6 [413,414) INFORMATION SWIFT_LOCAL_VARIABLE", "13:9 [416,417) INFORMATION SWIFT_LOCAL_VARIABLE", "13:20 [427,437) INFORMATION SWIFT_FUNCTION_CALL",
      "13:15 [422,426) INFORMATION SWIFT_GLOBAL_VARIABLE", "13:35 [442,447) INFORMATION SWIFT_FUNCTION_CALL", "13:41 [448,449) INFORMATION SWIFT_LOCAL_VARIABLE",
      "13:44 [451,452) INFORMATION SWIFT_LOCAL_VARIABLE", "14:6 [461,462) INFORMATION SWIFT_LOCAL_VARIABLE", "14:9 [464,465) INFORMATION SWIFT_LOCAL_VARIABLE",
      "14:15 [470,473) INFORMATION SWIFT_FUNCTION_CALL", "14:19 [474,478) INFORMATION SWIFT_GLOBAL_VARIABLE", "14:25 [480,485) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "14:34 [489,494) INFORMATION SWIFT_FUNCTION_CALL", "14:40 [495,496) INFORMATION SWIFT_LOCAL_VARIABLE", "14:43 [498,499) INFORMATION SWIFT_LOCAL_VARIABLE",
      "15:5 [507,513) INFORMATION SWIFT_GLOBAL_VARIABLE", "15:12 [514,515) INFORMATION SWIFT_OPERATION_SIGN", "15:20 [522,528) INFORMATION SWIFT_FUNCTION_CALL",
      "15:14 [516,521) INFORMATION SWIFT_GLOBAL_VARIABLE", "15:27 [529,538) INFORMATION SWIFT_ARGUMENT_LABEL", "16:5 [550,554) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "16:10 [555,556) INFORMATION SWIFT_OPERATION_SIGN", "16:17 [562,568) INFORMATION SWIFT_FUNCTION_CALL", "16:12 [557,561) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "17:5 [576,580) INFORMATION SWIFT_GLOBAL_VARIABLE", "17:10 [581,582) INFORMATION SWIFT_OPERATION_SIGN", "17:17 [588,594) INFORMATION SWIFT_FUNCTION_CALL",
      "17:12 [583,587) INFORMATION SWIFT_GLOBAL_VARIABLE", "18:5 [602,606) INFORMATION SWIFT_GLOBAL_VARIABLE", "18:10 [607,608) INFORMATION SWIFT_OPERATION_SIGN",
      "18:17 [614,623) INFORMATION SWIFT_FUNCTION_CALL", "18:12 [609,613) INFORMATION SWIFT_GLOBAL_VARIABLE", "19:5 [630,634) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "19:10 [635,636) INFORMATION SWIFT_OPERATION_SIGN", "19:17 [642,650) INFORMATION SWIFT_FUNCTION_CALL", "19:12 [637,641) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "20:5 [657,662) INFORMATION SWIFT_GLOBAL_VARIABLE", "20:11 [663,664) INFORMATION SWIFT_OPERATION_SIGN", "20:18 [670,677) INFORMATION SWIFT_PROPERTY",
      "20:13 [665,669) INFORMATION SWIFT_GLOBAL_VARIABLE", "21:5 [682,690) INFORMATION SWIFT_GLOBAL_VARIABLE", "21:14 [691,692) INFORMATION SWIFT_OPERATION_SIGN",
      "21:21 [698,703) INFORMATION SWIFT_FUNCTION_CALL", "21:16 [693,697) INFORMATION SWIFT_GLOBAL_VARIABLE", "21:27 [704,709) INFORMATION SWIFT_ARGUMENT_LABEL",
      "21:27 [704,709) INFORMATION -", "21:36 [713,715) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "21:39 [716,717) INFORMATION SWIFT_OPERATION_SIGN",
      "22:5 [727,732) INFORMATION SWIFT_GLOBAL_VARIABLE", "22:11 [733,734) INFORMATION SWIFT_OPERATION_SIGN", "22:18 [740,746) INFORMATION SWIFT_FUNCTION_CALL",
      "22:13 [735,739) INFORMATION SWIFT_GLOBAL_VARIABLE", "22:27 [749,751) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "22:30 [752,753) INFORMATION SWIFT_OPERATION_SIGN",
      "22:34 [756,758) INFORMATION SWIFT_OPERATION_SIGN", "23:5 [767,775) INFORMATION SWIFT_GLOBAL_VARIABLE", "23:14 [776,777) INFORMATION SWIFT_OPERATION_SIGN",
      "23:21 [783,786) INFORMATION SWIFT_FUNCTION_CALL", "23:16 [778,782) INFORMATION SWIFT_GLOBAL_VARIABLE", "24:5 [793,800) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "24:13 [801,802) INFORMATION SWIFT_OPERATION_SIGN", "24:20 [808,811) INFORMATION SWIFT_FUNCTION_CALL", "24:15 [803,807) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "25:5 [818,824) INFORMATION SWIFT_GLOBAL_VARIABLE", "25:13 [826,827) INFORMATION SWIFT_STRUCT_REFERENCE", "25:25 [838,839) INFORMATION SWIFT_STRUCT_REFERENCE",
      "25:14 [827,833) INFORMATION SWIFT_STRUCT_REFERENCE", "25:22 [835,838) INFORMATION SWIFT_STRUCT_REFERENCE", "25:27 [840,841) INFORMATION SWIFT_OPERATION_SIGN",
      "26:1 [846,852) INFORMATION SWIFT_GLOBAL_VARIABLE", "26:15 [860,867) INFORMATION SWIFT_ARGUMENT_LABEL", "26:15 [860,867) INFORMATION -",
      "26:27 [872,874) INFORMATION SWIFT_OPERATION_SIGN", "27:5 [881,885) INFORMATION SWIFT_GLOBAL_VARIABLE", "27:10 [886,887) INFORMATION SWIFT_OPERATION_SIGN",
      "27:24 [900,906) INFORMATION SWIFT_FUNCTION_CALL", "27:19 [895,899) INFORMATION SWIFT_PROPERTY", "27:12 [888,894) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "28:5 [913,919) INFORMATION SWIFT_GLOBAL_VARIABLE", "28:12 [920,921) INFORMATION SWIFT_OPERATION_SIGN", "28:14 [922,927) INFORMATION SWIFT_STRUCT_REFERENCE",
      "28:27 [935,941) INFORMATION SWIFT_PROPERTY", "28:20 [928,934) INFORMATION SWIFT_GLOBAL_VARIABLE", "29:5 [947,952) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "29:11 [953,954) INFORMATION SWIFT_OPERATION_SIGN", "29:21 [963,973) INFORMATION SWIFT_FUNCTION_CALL", "30:5 [980,986) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "30:12 [987,988) INFORMATION SWIFT_OPERATION_SIGN", "30:22 [997,1006) INFORMATION SWIFT_FUNCTION_CALL", "31:5 [1017,1021) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "31:10 [1022,1023) INFORMATION SWIFT_OPERATION_SIGN", "31:20 [1032,1041) INFORMATION SWIFT_FUNCTION_CALL", "32:5 [1052,1057) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "32:11 [1058,1059) INFORMATION SWIFT_OPERATION_SIGN", "32:19 [1066,1071) INFORMATION SWIFT_FUNCTION_CALL", "32:25 [1072,1081) INFORMATION SWIFT_ARGUMENT_LABEL",
      "33:5 [1092,1096) INFORMATION SWIFT_GLOBAL_VARIABLE", "33:10 [1097,1098) INFORMATION SWIFT_OPERATION_SIGN", "33:20 [1107,1115) INFORMATION SWIFT_FUNCTION_CALL",
      "34:5 [1125,1126) INFORMATION SWIFT_GLOBAL_VARIABLE", "34:7 [1127,1128) INFORMATION SWIFT_OPERATION_SIGN", "34:9 [1129,1132) INFORMATION SWIFT_STRUCT_REFERENCE",
      "34:19 [1139,1141) INFORMATION SWIFT_OPERATION_SIGN", "35:5 [1148,1152) INFORMATION SWIFT_GLOBAL_VARIABLE", "35:10 [1153,1154) INFORMATION SWIFT_OPERATION_SIGN",
      "35:12 [1155,1161) INFORMATION SWIFT_STRUCT_REFERENCE", "35:19 [1162,1163) INFORMATION SWIFT_GLOBAL_VARIABLE", "36:5 [1169,1170) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "36:7 [1171,1172) INFORMATION SWIFT_OPERATION_SIGN", "36:9 [1173,1179) INFORMATION SWIFT_STRUCT_REFERENCE", "36:16 [1180,1181) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "36:19 [1183,1184) INFORMATION SWIFT_OPERATION_SIGN", "37:5 [1193,1194) INFORMATION SWIFT_GLOBAL_VARIABLE", "37:7 [1195,1196) INFORMATION SWIFT_OPERATION_SIGN",
      "37:9 [1197,1200) INFORMATION SWIFT_FUNCTION_CALL", "37:13 [1201,1202) INFORMATION SWIFT_OPERATION_SIGN", "37:17 [1205,1206) INFORMATION SWIFT_OPERATION_SIGN",
      "37:19 [1207,1210) INFORMATION SWIFT_FUNCTION_CALL", "37:29 [1217,1218) INFORMATION SWIFT_OPERATION_SIGN", "37:31 [1219,1222) INFORMATION SWIFT_FUNCTION_CALL",
      "38:5 [1233,1237) INFORMATION SWIFT_GLOBAL_VARIABLE", "38:10 [1238,1239) INFORMATION SWIFT_OPERATION_SIGN", "39:1 [1242,1246) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "39:6 [1247,1249) INFORMATION SWIFT_OPERATION_SIGN", "40:1 [1252,1256) INFORMATION SWIFT_GLOBAL_VARIABLE", "40:6 [1257,1260) INFORMATION SWIFT_OPERATION_SIGN",
      "41:1 [1263,1267) INFORMATION SWIFT_GLOBAL_VARIABLE", "41:6 [1268,1271) INFORMATION SWIFT_OPERATION_SIGN", "42:5 [1278,1286) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "42:14 [1287,1288) INFORMATION SWIFT_OPERATION_SIGN", "42:22 [1295,1303) INFORMATION SWIFT_FUNCTION_CALL", "42:16 [1289,1294) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "43:5 [1310,1313) INFORMATION SWIFT_GLOBAL_VARIABLE", "43:9 [1314,1315) INFORMATION SWIFT_OPERATION_SIGN", "43:17 [1322,1335) INFORMATION SWIFT_FUNCTION_CALL",
      "43:11 [1316,1321) INFORMATION SWIFT_GLOBAL_VARIABLE", "44:5 [1342,1345) INFORMATION SWIFT_GLOBAL_VARIABLE", "44:9 [1346,1347) INFORMATION SWIFT_OPERATION_SIGN",
      "44:17 [1354,1359) INFORMATION SWIFT_PROPERTY", "44:11 [1348,1353) INFORMATION SWIFT_GLOBAL_VARIABLE", "45:5 [1364,1370) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "45:12 [1371,1372) INFORMATION SWIFT_OPERATION_SIGN", "45:20 [1379,1382) INFORMATION SWIFT_FUNCTION_CALL", "45:14 [1373,1378) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "45:29 [1388,1393) INFORMATION SWIFT_PROPERTY", "45:26 [1385,1387) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "46:5 [1400,1404) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "46:10 [1405,1406) INFORMATION SWIFT_OPERATION_SIGN", "46:23 [1418,1425) INFORMATION SWIFT_FUNCTION_CALL", "46:33 [1428,1430) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER",
      "47:5 [1437,1443) INFORMATION SWIFT_GLOBAL_VARIABLE", "47:13 [1445,1448) INFORMATION SWIFT_STRUCT_REFERENCE", "47:17 [1449,1452) INFORMATION SWIFT_STRUCT_REFERENCE",
      "47:22 [1454,1455) INFORMATION SWIFT_OPERATION_SIGN", "48:5 [1467,1472) INFORMATION SWIFT_GLOBAL_VARIABLE", "48:11 [1473,1474) INFORMATION SWIFT_OPERATION_SIGN",
      "48:20 [1482,1490) INFORMATION SWIFT_FUNCTION_CALL", "48:13 [1475,1481) INFORMATION SWIFT_GLOBAL_VARIABLE", "49:5 [1498,1502) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "49:10 [1503,1504) INFORMATION SWIFT_OPERATION_SIGN", "49:12 [1505,1509) INFORMATION SWIFT_GLOBAL_VARIABLE", "50:6 [1515,1521) INFORMATION SWIFT_FUNCTION_CALL",
      "50:1 [1510,1514) INFORMATION SWIFT_GLOBAL_VARIABLE", "51:6 [1530,1536) INFORMATION SWIFT_FUNCTION_CALL", "51:1 [1525,1529) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "51:16 [1540,1542) INFORMATION SWIFT_ARGUMENT_LABEL", "52:6 [1552,1558) INFORMATION SWIFT_FUNCTION_CALL", "52:1 [1547,1551) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "52:13 [1559,1561) INFORMATION SWIFT_ARGUMENT_LABEL", "53:6 [1571,1581) INFORMATION SWIFT_FUNCTION_CALL", "53:1 [1566,1570) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "54:6 [1589,1593) INFORMATION SWIFT_FUNCTION_CALL", "54:1 [1584,1588) INFORMATION SWIFT_GLOBAL_VARIABLE", "55:5 [1600,1603) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "55:9 [1604,1605) INFORMATION SWIFT_OPERATION_SIGN", "55:12 [1607,1610) INFORMATION SWIFT_OPERATION_SIGN", "56:5 [1616,1623) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "56:13 [1624,1625) INFORMATION SWIFT_OPERATION_SIGN", "56:19 [1630,1638) INFORMATION SWIFT_FUNCTION_CALL", "56:15 [1626,1629) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "57:5 [1646,1649) INFORMATION SWIFT_GLOBAL_VARIABLE", "57:9 [1650,1651) INFORMATION SWIFT_OPERATION_SIGN", "57:14 [1655,1656) INFORMATION SWIFT_FUNCTION_CALL",
      "57:16 [1657,1658) INFORMATION SWIFT_FUNCTION_CALL", "57:15 [1656,1657) INFORMATION SWIFT_GLOBAL_VARIABLE", "58:5 [1664,1669) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "58:11 [1670,1671) INFORMATION SWIFT_OPERATION_SIGN", "58:13 [1672,1677) INFORMATION SWIFT_STRUCT_REFERENCE", "59:5 [1689,1691) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "59:8 [1692,1693) INFORMATION SWIFT_OPERATION_SIGN", "59:16 [1700,1710) INFORMATION SWIFT_FUNCTION_CALL", "60:1 [1713,1718) INFORMATION SWIFT_FUNCTION_CALL",
      "60:7 [1719,1725) INFORMATION SWIFT_GLOBAL_VARIABLE", "60:15 [1727,1730) INFORMATION SWIFT_GLOBAL_VARIABLE", "60:32 [1744,1749) INFORMATION SWIFT_PROPERTY",
      "60:27 [1739,1743) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "joined: String", "idx: Int?", "i: Int", "n: Int", "w: String", "spades"),
      run(everyday, "annotate main.swift", "type main.swift:60:7", "type main.swift:60:15", "type main.swift:13:41", "type main.swift:14:40",
          "type main.swift:14:43", "complete main.swift:8:34"))
  }
}
