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
  private fun run(dir: Path, vararg commands: String): List<String> {
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), (commands.joinToString("\n") + "\nexit\n").byteInputStream(), PrintStream(bytes, true))
    return bytes.toString().lines().dropWhile { !it.startsWith("Opened") }.drop(1).dropLastWhile { it.isEmpty() }
  }

  private fun folder(text: String): Path {
    val dir = Files.createTempDirectory("highlight")
    Files.writeString(dir.resolve("main.swift"), text.trimIndent() + "\n")
    return dir
  }

  @Test
  fun `create global function from an unresolved call`() {
    val dir = folder("""
      func run() {
          let count: Int = computeTotal(3, "items")
          print(count)
      }
    """)
    val lines = run(dir, "intention main.swift:2:22 CreateGlobalSwiftFunctionFix")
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
    val err = System.err
    val log = ByteArrayOutputStream()
    System.setErr(PrintStream(log, true))
    val lines = try { run(dir, "intention main.swift:9:11 CreateSwiftMethodFix", "intention main.swift:16:11 CreateSwiftMethodFix") }
                finally { System.setErr(err) }
    // the daemon's resolve ran in a background read action: no module is loaded on the dispatch thread
    assertEquals(false, log.toString().contains("don't load all modules"), log.toString())
    // the inserted requirements are formatted (postponed formatting of generated code); a protocol's new parameters stay unnamed
    val head = listOf("protocol Base {", "    func same(as other: Self) -> Bool", "}", "protocol Shape: Base {}", "protocol Plain {}", "protocol Drawer {",
                      "    func render(_: Self)")
    val tail = listOf("}", "extension Shape {", "    func draw(with d: Drawer) {", "        d.render(self)", "    }", "}", "extension Plain {",
                      "    func draw(with d: Drawer) {", "        d.paint(self)", "    }", "}")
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

  @Test
  fun `new Swift type and file from the templates - the type's use in the folder resolves`() {
    val dir = folder("let w = Widget()\nprint(w)")
    Files.createDirectory(dir.resolve("Sources"))
    val lines = runLoggingNoError(dir, "newfile . Widget class\ngoto class Wid\ngoto symbol Widget\nresolve main.swift:1:9\nannotate main.swift\nnewfile Sources Greeting struct\n" +
      "newfile Sources Helpers.swift file\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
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

  @Test
  fun `new Swift type with an invalid name or the name of a file the folder holds is refused`() {
    val dir = folder("let x = 1")
    assertEquals(listOf("'9Lives' is not a valid name", "A file named 'main.swift' already exists"),
                 run(dir, "newfile . 9Lives class", "newfile . main file"))
    assertEquals(listOf("main.swift"), Files.list(dir).use { s -> s.map { it.fileName.toString() }.toList() })
  }

  @Test
  fun `todo items in comments`() {
    val dir = folder("""
      // TODO: read the configuration
      let name = "todo in a string"
      /* a block comment
         fixme: handle empty names */
    """)
    assertEquals(listOf(
      "index: \\btodo\\b.* 1, \\bfixme\\b.* 1",
      "1:4 [3,31) TODO: read the configuration",
      "4:4 [84,109) fixme: handle empty names"), run(dir, "todo main.swift"))
  }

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
  fun `annotate a generic class - the standard library's half-open range, append, min and max by a closure and the integer bitwise operators resolve`() {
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
  }
}
