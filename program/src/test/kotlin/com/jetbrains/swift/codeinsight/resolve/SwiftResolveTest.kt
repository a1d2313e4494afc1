/*
 * Each test writes Swift sources into a fresh temporary folder, runs the host on that folder with
 * a newline-separated command script ending in `exit`, and compares the printed lines in command
 * order. `resolve` prints the target as file:line:column, both 1-based, then its half-open
 * character offsets and the first line of its text, or `unresolved`. `type` prints the queried
 * expression and its type, and `annotate` prints one highlighting line per element. Blank lines
 * and the "Opened" banner are filtered out first. Standard library targets sit in a generated
 * Swift.swift whose path and positions vary, so they are matched by regex or have their location
 * prefix cut off.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `resolve` as the host runs it: references resolve through the registered Swift services and the toolchain's SourceKit. */
class SwiftResolveTest {
  /**
   * The nine commands give nine lines. 3:9 is `count` in `    _ = count` and resolves to 2:9
   * [21,26): `func run() {` plus its line break is 13 characters, so the second line starts at
   * offset 13, and `count`, after four spaces and `let `, starts at offset 21, column 9, and ends
   * before offset 26.
   */
  @Test
  fun `a local variable, a standard library type and member from the toolchain's interface, an unknown name, a binding in top-level code`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"),
                      "func run() {\n    let count: Int = 1\n    _ = count\n    missing()\n    var arr = [1]\n    arr.append(2)\n    _ = arr.count\n" +
                      "    _ = arr.map { n in n * 2 }\n    let e = [1, 2].map { $0 * 2 }; _ = e\n}\nlet maybe: Int? = 1\nif let m = maybe {\n    _ = m\n}\n")
    val bytes = ByteArrayOutputStream()
    // 2:17 falls inside `Int`, 4:5 is `missing`, which nothing declares, 6:9 is `append` and 6:5
    // its receiver `arr`, 7:13 is `count` on `arr`, 8:24 the closure parameter `n` in `n * 2`,
    // 9:40 the `e` in `_ = e`, and 13:9 the `m` bound by the top-level `if let`.
    val commands = "resolve main.swift:3:9\nresolve main.swift:2:17\nresolve main.swift:4:5\nresolve main.swift:6:9\ntype main.swift:6:5\nresolve main.swift:7:13\n" +
                   "type main.swift:8:24\ntype main.swift:9:40\nresolve main.swift:13:9\nexit\n"
    // The folder path is the only argument, the script is read from the in-memory input stream,
    // and the PrintStream flushes on each println into `bytes`.
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    // Deleting the folder before the assertions means a failed assertion still leaves no folder
    // behind; only the captured text is used from here on.
    dir.toFile().deleteRecursively()
    // After this filter each line is one command's answer, so indexes into `out` follow the order
    // of `commands`; the whole list is passed as the failure message of each assertion.
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    assertEquals("main.swift:2:9 [21,26) count", out[0], out.toString())
    // the standard library's module file, made from the interface the sourcekitd stand-in read, in the module cache
    // under the host's system folder
    val cache = Regex.escape(com.intellij.openapi.application.PathManager.getSystemPath() + "/ModuleCache/")
    // `Int` is a top-level struct, so the column is 1, while the path under the cache, the line
    // and the offsets are left to `\S*` and `\d+`; `Regex.escape` makes the system path's own
    // characters match literally.
    assertEquals(true, Regex("""^$cache\S*/Swift\.swift:\d+:1 \[\d+,\d+\) @frozen public struct Int : .*""").matches(out[1]), out.toString())
    assertEquals("unresolved", out[2], out.toString())
    // a member of a library type: `[1]` is an Array<Int>, whose `append` is declared in the interface
    assertEquals(true, Regex("""^\S*/Swift\.swift:\d+:\d+ \[\d+,\d+\) public mutating func append\(_ newElement: Element\)""").matches(out[3]), out.toString())
    // `type` on the receiver `arr` at 6:5 prints the array literal's type in its sugared form.
    assertEquals("arr: [Int]", out[4], out.toString())
    // Array's own `count`, not also the Collection requirement it implements
    val count = Regex("""^(\S*/Swift\.swift):(\d+):\d+ \[\d+,\d+\) count""").matchEntire(out[5])
    // Sequence's map, reached from Array through Collection: Element is Array's, so T is inferred
    assertEquals(listOf("n: Int", "e: [Int]", "main.swift:12:8 [219,220) m"), out.drop(6), out.toString())
    // Any extra answer, such as a second target printed for `count`, would change this size.
    assertEquals(9, out.size, out.toString())
    // Finds the type around the resolved `count`: group 1 is the Swift.swift path and group 2 its
    // line, say 900; taking the first 900 lines and keeping the last one that is non-blank and not
    // indented gives the nearest top-level declaration at or above it, which must open
    // `Array<Element>`. `count!!` throws if `out[5]` did not match the pattern.
    assertEquals(true, java.io.File(count!!.groupValues[1]).readLines().take(count.groupValues[2].toInt())
      .last { it.isNotBlank() && !it.startsWith(" ") }.startsWith("@frozen public struct Array<Element>"), out.toString())
  }

  /**
   * 5:7 and 13:12 are uses of `first` after the guard, 8:11 is `second` inside g's own guard, and
   * 11:14 is `first` inside the for loop. 5:13 is `count` right after `first.`, so `complete`
   * prints String's members one per line.
   */
  @Test
  fun `a top-level guard let binds a local of the file for the statements after it, not inside its else block`() {
    val dir = Files.createTempDirectory("resolve")
    // `trimIndent` removes the shared six-space indentation and the empty first and last lines, so
    // offsets start at `let` with 0: `let args = ["a", "b"]` is 21 characters plus its line break,
    // and `first` on the next line covers [32,37). The appended line break ends the last line.
    val text = """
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
      """.trimIndent() + "\n"
    Files.writeString(dir.resolve("main.swift"), text)
    // `typing main.swift:4:1` types at the start of the guard's closing brace; the Kotlin `\\n`
    // puts a backslash and `n` into the command, and the printed file shows them typed as a line
    // break. The two resolves after it see the edited text: 4:5 is the new `first` inside the else
    // block, 6:7 the `first` of `print(first.count)`, moved down one line.
    val commands = "type main.swift:5:7\nresolve main.swift:5:7\ntype main.swift:13:12\nresolve main.swift:13:12\nresolve main.swift:8:11\n" +
                   "resolve main.swift:11:14\ncomplete main.swift:5:13\ntyping main.swift:4:1 _ = first\\n\nresolve main.swift:4:5\nresolve main.swift:6:7\nexit\n"
    val out = runLoggingNoError(dir, commands).lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    dir.toFile().deleteRecursively()
    // Rebuilds the file as printed after `typing`: the first three lines, the inserted line, the
    // old fourth line `}` with the caret marker in front, then the rest without the empty string
    // that `lines()` yields after the final line break.
    val edited = text.lines().take(3) + "_ = first" + ("<caret>" + text.lines()[3]) + text.lines().drop(4).filter { it.isNotBlank() }
    assertEquals(listOf("first: String", "main.swift:2:11 [32,37) first", "first: String", "main.swift:2:11 [32,37) first",
                        "main.swift:7:15 [130,136) second", "main.swift:2:11 [32,37) first",
                        // String's members after `first.`
                        "allSatisfy", "append", "compactMap", "contains", "count", "description", "dropFirst", "dropLast", "endIndex",
                        "enumerated", "filter", "first", "firstIndex", "flatMap", "forEach", "hasPrefix", "hasSuffix", "hash", "hashValue",
                        "isEmpty", "joined", "lastIndex", "lowercased", "makeIterator", "map", "max", "min", "prefix", "randomElement", "reduce",
                        "reversed", "shuffled", "sorted", "split", "startIndex", "suffix", "uppercased") +
                 edited +
                 // the binding is out of scope in the else block, in scope after the guard
                 listOf("unresolved", "main.swift:2:11 [32,37) first"), out)
  }

  /**
   * 8:11 is `f` and 8:14 is `made` in `    print(f, made)`; 1:15 is `Codable` in Point's
   * inheritance clause and 5:25 is `Encodable` as check's return type. The first resolves to a
   * typealias, the second to a protocol, both at column 1 of the standard library file.
   */
  @Test
  fun `types as the hint shows them - a function value, a written generic argument - and Codable, Encodable from the toolchain's interface`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"),
                      "struct Point: Codable {\n    var x: Int\n}\nfunc twice(_ x: Int) -> Int { return x * 2 }\n" +
                      "func check(p: Point) -> Encodable {\n    let f = twice\n    let made = Array<Int>()\n    print(f, made)\n    return p\n}\n")
    val bytes = ByteArrayOutputStream()
    val commands = "type main.swift:8:11\ntype main.swift:8:14\nresolve main.swift:1:15\nresolve main.swift:5:25\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Lines starting with "ERROR" are dropped so that logged errors do not shift the indexes
    // compared below.
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    assertEquals(listOf("f: (Int) -> Int", "made: Array<Int>"), out.take(2), out.toString())
    // the standard library's module file: in the module cache, or the text read from SourceKit in this run
    assertEquals(true, Regex("""^(\S*/)?Swift\.swift:\d+:1 \[\d+,\d+\) public typealias Codable = Decodable & Encodable""").matches(out[2]), out.toString())
    assertEquals(true, Regex("""^(\S*/)?Swift\.swift:\d+:1 \[\d+,\d+\) public protocol Encodable \{""").matches(out[3]), out.toString())
    assertEquals(4, out.size, out.toString())
  }

  /**
   * `a.swift` declares Base, protocol P with an extension, and Q, Q2 with an extension of Q, all
   * used from main.swift, so resolution crosses files. `f(b: 1)` must reach `f(b:)` on the fourth
   * line, not `f(a:)` before it, and `.green`, with the type given by `let c: Color`, reaches the
   * case at 5:24.
   */
  @Test
  fun `declarations of the folder's two files - members through self, inherited, from a protocol extension, overloads by label, implicit enum member, generic parameter, an associated type through a sub-protocol`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("a.swift"), "class Base { func hello() -> Int { return 1 } }\nprotocol P {}\nextension P { func ext() -> Int { 2 } }\n" +
                        "protocol Q { associatedtype E; var e: E { get } }\nprotocol Q2: Q {}\nextension Q { func get() -> E { e } }\n")
    Files.writeString(dir.resolve("main.swift"), """
      class Derived: Base { var n = 0; func m() { _ = self.n; _ = hello() } }
      struct S: P {}
      func f(a: Int) {}
      func f(b: Int) {}
      enum Color { case red, green }
      func g<T>(_ t: T) -> T { let u: T = t; return u }
      func use() { S().ext(); f(b: 1); let c: Color = .green }
      struct G<E>: Q2 { let e: E }
      func take(_ g: G<Color>) { _ = g.get() }
      enum Level: Int, CaseIterable { case low }
      func levels() -> [Int] { Level.allCases.map { $0.rawValue } }
      """.trimIndent() + "\n")
    // In order: `n` after `self.`, `hello`, `Base`, `ext`, `f`, `green`, the `T` of `let u: T`,
    // then `allCases` and `rawValue`; the first nine expected lines pair with them, followed by
    // the three `type` answers.
    val places = listOf("1:54", "1:61", "1:16", "7:18", "7:25", "7:50", "6:33", "11:32", "11:50")
    val bytes = ByteArrayOutputStream()
    val commands = places.joinToString("") { "resolve main.swift:$it\n" } + "type main.swift:9:38\ntype main.swift:11:32\ntype main.swift:11:50\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    assertEquals(listOf(
      "main.swift:1:27 [26,27) n",
      "a.swift:1:14 [13,45) func hello() -> Int { return 1 }",
      "a.swift:1:1 [0,47) class Base { func hello() -> Int { return 1 } }",
      "a.swift:3:15 [76,99) func ext() -> Int { 2 }",
      "main.swift:4:1 [105,122) func f(b: Int) {}",
      "main.swift:5:24 [146,151) green",
      "main.swift:6:8 [161,162) T",
      // the synthesized allCases of a CaseIterable enum (the toolchain's protocol) and rawValue of its elements
      "main.swift:10:1 [331,373) enum Level: Int, CaseIterable { case low }",
      "main.swift:10:1 [331,373) enum Level: Int, CaseIterable { case low }",
      // Q's associated type in a member of `extension Q`, reached through Q2, is G's generic argument
      "g.get(): Color",
      "Level.allCases: [Level]",
      "$0.rawValue: Int"), out)
  }

  /**
   * 1:36 falls in `count` of `_ = count`, 3:24 is the `y` in `_ = y`, 5:9 the `z` used after its
   * guard. With four-space indentation after `trimIndent`, 9:43 is the `==` between `self` and
   * `.low`. `usages` at 8:10, the declaration of `low`, prints each use with its access kind after
   * a bar.
   */
  @Test
  fun `optional bindings and an implicit member operand of an operator`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      func plain() { let count = 1; _ = count }
      func opt(x: Int?) {
          if let y = x { _ = y }
          guard let z = x else { return }
          _ = z
      }
      enum Level {
          case low, high
          func toggled() -> Level { return self == .low ? .high : .low }
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    val commands = "resolve main.swift:1:36\nresolve main.swift:3:24\nresolve main.swift:5:9\ntype main.swift:5:9\n" +
                   "resolve main.swift:9:43\nusages main.swift:8:10\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    assertEquals(listOf(
      "main.swift:1:20 [19,24) count",
      "main.swift:3:12 [73,74) y",
      "main.swift:4:15 [103,104) z",
      "z: Int",
      // an enum without associated values is Equatable: its synthesized == stands at the enum
      "main.swift:7:1 [137,237) enum Level {",
      "main.swift:9:46 [214,218) .low | Read",
      "main.swift:9:61 [229,233) .low | Read"), out)
  }

  /**
   * 2:43 is the `v` of `v > 1`; it resolves to the closure's parameter at 2:38, which sits inside
   * the initializer of `if let first`.
   */
  @Test
  fun `a closure's parameter inside an optional binding's initializer`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), "func f(xs: [Int]) {\n    if let first = xs.first(where: { v in v > 1 }) {\n        print(first)\n    }\n}\n")
    val out = runLoggingNoError(dir, "resolve main.swift:2:43\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    dir.toFile().deleteRecursively()
    assertEquals(listOf("main.swift:2:38 [57,58) v"), out)
  }

  /**
   * 7:9 is `total` in `_ = total(1, 2)` and 8:5 the `print` that has a `separator:` label after
   * its variadic items; 2:12 is `xs` in the body and 2:15 its `count`.
   */
  @Test
  fun `variadic parameters - calls with several arguments and a label after the variadic, the parameter as an array in the body`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      func total(_ xs: Int...) -> Int {
          return xs.count
      }
      func run() {
          let i = 1, j = 2
          print(i, j)
          _ = total(1, 2)
          print(i, separator: ",")
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    // `annotate` prints one line per highlighted element as line:column, offsets, severity and
    // key, with any quick fixes after a bar; the assertion below keeps only lines starting with
    // 6:, 7: or 8:, where the colon right after the digit rules out the `resolve` and `type`
    // answers.
    val commands = "resolve main.swift:7:9\nresolve main.swift:8:5\ntype main.swift:2:12\nresolve main.swift:2:15\nannotate main.swift\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    // The range [0,55) covers the whole function, but only its first line is printed.
    assertEquals("main.swift:1:1 [0,55) func total(_ xs: Int...) -> Int {", out[0], out.toString())
    // The items, separator and terminator parameters must all be present; the terminator's default
    // is left to `.*`.
    val print = """^\S*Swift\.swift:\d+:1 \[\d+,\d+\) public func print\(_ items: Any\.\.\., separator: String = " ", terminator: String = .*\)$"""
    assertEquals(true, Regex(print).matches(out[1]), out.toString())
    assertEquals("xs: [Int]", out[2], out.toString())
    // Array's own `count`
    assertEquals(true, Regex("""^\S*Swift\.swift:\d+:\d+ \[\d+,\d+\) count$""").matches(out[3]), out.toString())
    // the calls are valid ones: highlighted as calls, no "create function" fix
    assertEquals(listOf("6:5 [94,99) INFORMATION SWIFT_FUNCTION_CALL", "6:11 [100,101) INFORMATION SWIFT_LOCAL_VARIABLE",
                        "6:14 [103,104) INFORMATION SWIFT_LOCAL_VARIABLE", "7:5 [110,111) INFORMATION SWIFT_WILDCARD",
                        "7:7 [112,113) INFORMATION SWIFT_OPERATION_SIGN", "7:9 [114,119) INFORMATION SWIFT_FUNCTION_CALL",
                        "8:5 [130,135) INFORMATION SWIFT_FUNCTION_CALL", "8:11 [136,137) INFORMATION SWIFT_LOCAL_VARIABLE",
                        "8:14 [139,148) INFORMATION SWIFT_ARGUMENT_LABEL"),
                 out.filter { Regex("^[678]:").containsMatchIn(it) }, out.toString())
  }

  /**
   * 5:5 and 6:5 are the inout parameters `a` and `counter`; 5:15 is `-=` and 6:13 is `+=`, each of
   * which must resolve to exactly one operator, of Double and of Int.
   */
  @Test
  fun `an inout parameter is a variable of its type in the body - compound assignments through it resolve to one operator`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      struct Account {
          var balance: Double
      }
      func charge(_ a: inout Account, fee: Double, counter: inout Int) {
          a.balance -= fee
          counter += 1
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    val commands = "type main.swift:5:5\ntype main.swift:6:5\nresolve main.swift:5:15\nresolve main.swift:6:13\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    assertEquals(listOf("a: Account", "counter: Int"), out.take(2), out.toString())
    // Cutting the varying location prefix leaves only the declaration text to compare.
    assertEquals(listOf("public static func -= (lhs: inout Double, rhs: Double)", "public static func += (lhs: inout Int, rhs: Int)"),
                 out.drop(2).map { it.replace(Regex("""^\S*Swift\.swift:\d+:\d+ \[\d+,\d+\) """), "") }, out.toString())
  }

  /**
   * On the last line, `print(a, b, g)`, columns 7, 10 and 13 are `a`, `b` and `g`. `b` holds the
   * method `C().me` without a call, so its type is a function returning C, while `g` keeps G's
   * inferred argument Int.
   */
  @Test
  fun `Self of a protocol extension's member is the type it is looked up on`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      protocol P {}
      extension P { func me() -> Self { return self } }
      struct S: P {}
      class C: P {}
      struct G<T>: P { let t: T }
      let x: S = S()
      let a = x.me()
      let b = C().me
      let g = G(t: 1).me()
      print(a, b, g)
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "type main.swift:10:7\ntype main.swift:10:10\ntype main.swift:10:13\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    assertEquals(listOf("a: S", "b: () -> C", "g: G<Int>"), out)
  }

  /**
   * 2:11 is `i` in `    print(i)`, 5:7 is `doubled`, and 5:24 is `count` of `(0..<3).count`, which
   * `type` prints as the whole member access.
   */
  @Test
  fun `ranges of integers are collections - the loop variable and a map over a closed range`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      for i in 0..<3 {
          print(i)
      }
      let doubled = (1...3).map { $0 * 2 }
      print(doubled, (0..<3).count)
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    val commands = "type main.swift:2:11\ntype main.swift:5:7\ntype main.swift:5:24\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    assertEquals(listOf("i: Int", "doubled: [Int]", "(0..<3).count: Int"), out)
  }

  /**
   * 3:20 is `$0` in apply's trailing closure and 5:29 the `v` before `> 1`. T comes from the
   * earlier arguments, 5 and `ints`, so both are Int; `v > 1` then makes U Bool, giving `s:
   * [Bool]`.
   */
  @Test
  fun `a trailing closure of a generic function takes its parameter type from an earlier argument`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      func apply<T>(_ x: T, _ f: (T) -> Int) -> Int { f(x) }
      func mapAll<T, U>(_ xs: [T], _ f: (T) -> U) -> [U] { [] }
      let n = apply(5) { $0 * 2 }
      let ints = [1, 2]
      let s = mapAll(ints) { v in v > 1 }
      print(n, s)
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    val commands = "type main.swift:3:20\ntype main.swift:5:29\ntype main.swift:6:7\ntype main.swift:6:10\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    assertEquals(listOf("$0: Int", "v: Int", "n: Int", "s: [Bool]"), out)
  }

  /**
   * 2:14 is `??` in `let r = rate ?? 0`, and `type` prints the whole operation. The annotate lines
   * list `??` as an operation sign with no fix after it.
   */
  @Test
  fun `an integer literal defaulting an optional Double - T of ?? is Double, the operator resolves`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), "let rate: Double? = 1.5\nlet r = rate ?? 0\n")
    val out = runLoggingNoError(dir, "type main.swift:2:14\nannotate main.swift\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    dir.toFile().deleteRecursively()
    // `let rate: Double? = 1.5` is 23 characters plus a line break, so the second line starts at
    // offset 24 and `r` at its column 5 covers [28,29).
    assertEquals(listOf("rate ?? 0: Double", "1:5 [4,8) INFORMATION SWIFT_GLOBAL_VARIABLE", "1:11 [10,16) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "1:17 [16,17) INFORMATION SWIFT_OPERATION_SIGN", "1:19 [18,19) INFORMATION SWIFT_OPERATION_SIGN",
                        "2:5 [28,29) INFORMATION SWIFT_GLOBAL_VARIABLE", "2:7 [30,31) INFORMATION SWIFT_OPERATION_SIGN",
                        "2:9 [32,36) INFORMATION SWIFT_GLOBAL_VARIABLE", "2:14 [37,39) INFORMATION SWIFT_OPERATION_SIGN"), out)
  }

  /**
   * 7:11 is `??` in `let g = f ?? 0`; the lines before it give `total` a Double and apply compound
   * assignments in a file that imports Foundation.
   */
  @Test
  fun `an integer literal defaulting an optional Float of the toolchain's interface in a file importing Foundation - the nil-coalescing operator's T is Float`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), "import Foundation\n\nvar total = 2.0\ntotal *= 3\ntotal /= 2\nlet f: Float? = 2\nlet g = f ?? 0\n")
    val out = runLoggingNoError(dir, "type main.swift:7:11\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    dir.toFile().deleteRecursively()
    assertEquals(listOf("f ?? 0: Float"), out)
  }

  /**
   * 5:32 is the `v` passed to `print`, bound by `let v` in `.ok(let v)` at 5:22, so its type is
   * the enum's parameter T; both `.ok` uses, 5:15 and 8:18, are highlighted as enum values.
   */
  @Test
  fun `case patterns on self in a generic enum resolve validly`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      enum G<T> {
          case ok(T), bad
          func f() {
              switch self {
              case .ok(let v): print(v)
              case .bad: break
              }
              if case .ok = self { print(1) }
          }
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "annotate main.swift\ntype main.swift:5:32\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    // `.ok` is a valid reference (no "create enum case" fix) in both patterns
    assertEquals(listOf("1:6 [5,6) INFORMATION SWIFT_STRUCT_REFERENCE", "1:8 [7,8) INFORMATION SWIFT_TYPE_PARAMETER",
                        "2:10 [21,23) INFORMATION SWIFT_ENUM_VALUE", "2:13 [24,25) INFORMATION SWIFT_TYPE_PARAMETER",
                        "2:17 [28,31) INFORMATION SWIFT_ENUM_VALUE", "3:10 [41,42) INFORMATION SWIFT_FUNCTION_DECLARATION",
                        "5:15 [83,85) INFORMATION SWIFT_ENUM_VALUE", "5:22 [90,91) INFORMATION SWIFT_LOCAL_VARIABLE",
                        "5:26 [94,99) INFORMATION SWIFT_FUNCTION_CALL", "5:32 [100,101) INFORMATION SWIFT_LOCAL_VARIABLE",
                        "6:15 [117,120) INFORMATION SWIFT_ENUM_VALUE", "8:18 [155,157) INFORMATION SWIFT_ENUM_VALUE",
                        "8:21 [158,159) INFORMATION SWIFT_OPERATION_SIGN", "8:30 [167,172) INFORMATION SWIFT_FUNCTION_CALL",
                        "v: T"), out)
  }

  /**
   * 4:32 is `all` in `all().map` and 4:47 the `name` after `$0.`. Under `where Model == User` the
   * call's type has User in place of Model, so `name` resolves to User's property at 1:19.
   */
  @Test
  fun `members in an extension with a same-type requirement are seen with the requirement's type`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      struct User { var name: String }
      struct Repository<Model> { func all() -> [Model] { [] } }
      extension Repository where Model == User {
          func names() -> [String] { all().map { $0.name } }
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "type main.swift:4:32\nresolve main.swift:4:47\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    assertEquals(listOf("all: () -> [User]", "main.swift:1:19 [18,22) name"), out)
  }

  /**
   * Same positions as the test before: with only `Model: Named`, `all` keeps Model in its type,
   * yet `$0.name` reaches the protocol's requirement at 1:22.
   */
  @Test
  fun `members in an extension with a conformance requirement see the protocol's members`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      protocol Named { var name: String { get } }
      struct Repository<Model> { func all() -> [Model] { [] } }
      extension Repository where Model: Named {
          func names() -> [String] { all().map { $0.name } }
      }
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "type main.swift:4:32\nresolve main.swift:4:47\nannotate main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    // `map` and `$0.name` resolve: no "create" fixes
    assertEquals(listOf("all: () -> [Model]", "main.swift:1:22 [21,25) name",
                        "1:10 [9,14) INFORMATION SWIFT_PROTOCOL_REFERENCE", "1:22 [21,25) INFORMATION SWIFT_PROPERTY",
                        "1:28 [27,33) INFORMATION SWIFT_STRUCT_REFERENCE", "2:8 [51,61) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "2:19 [62,67) INFORMATION SWIFT_TYPE_PARAMETER",
                        "2:33 [76,79) INFORMATION SWIFT_FUNCTION_DECLARATION",
                        "2:39 [82,83) INFORMATION SWIFT_OPERATION_SIGN", "2:40 [83,84) INFORMATION SWIFT_OPERATION_SIGN",
                        "2:42 [85,86) INFORMATION SWIFT_STRUCT_REFERENCE", "2:48 [91,92) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "2:43 [86,91) INFORMATION SWIFT_TYPE_PARAMETER", "3:11 [112,122) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "3:28 [129,134) INFORMATION SWIFT_TYPE_PARAMETER",
                        "3:35 [136,141) INFORMATION SWIFT_PROTOCOL_REFERENCE",
                        "4:10 [153,158) INFORMATION SWIFT_FUNCTION_DECLARATION",
                        "4:18 [161,162) INFORMATION SWIFT_OPERATION_SIGN", "4:19 [162,163) INFORMATION SWIFT_OPERATION_SIGN",
                        "4:21 [164,165) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "4:28 [171,172) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "4:22 [165,171) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "4:38 [181,184) INFORMATION SWIFT_FUNCTION_CALL", "4:32 [175,178) INFORMATION SWIFT_FUNCTION_CALL",
                        "4:47 [190,194) INFORMATION SWIFT_PROPERTY",
                        "4:44 [187,189) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER"), out)
  }

  /**
   * 2:31 is the `v` before `+`, 2:33 the `+` of `v + 1`, whose whole expression `type` prints, and
   * 3:7 is `r`. Element is taken from the array literal [1, 2], and R from the closure's result.
   */
  @Test
  fun `a trailing closure of a generic function takes its parameter type from an array literal argument`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      func mapAll<Element, R>(_ xs: [Element], _ f: (Element) -> R) -> [R] { xs.map(f) }
      let r = mapAll([1, 2]) { v in v + 1 }
      print(r)
      """.trimIndent() + "\n")
    val bytes = ByteArrayOutputStream()
    val commands = "type main.swift:2:31\ntype main.swift:2:33\ntype main.swift:3:7\nexit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("ERROR") }
    assertEquals(listOf("v: Int", "v + 1: Int", "r: [Int]"), out)
  }

  /**
   * 2:59 is `first` in `items.first { ... }` and 3:21 is `compactMap`; 2:64 and 3:31 are the
   * spaces just before the trailing closures, and there `type` prints the whole call.
   */
  @Test
  fun `Sequence's first(where) and compactMap from the toolchain's interface, called with trailing closures`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      struct Item { var name: String }
      func find(_ items: [Item], name: String) -> Item? { items.first { $0.name == name } }
      let ns = ["1", "x"].compactMap { Int($0) }
      """.trimIndent() + "\n")
    val commands = "resolve main.swift:2:59\ntype main.swift:2:64\nresolve main.swift:3:21\ntype main.swift:3:31\nexit\n"
    val out = runLoggingNoError(dir, commands).lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
      .map { it.replace(Regex("""^\S*/Swift\.swift:\d+:\d+ \[\d+,\d+\) """), "Swift.swift: ") }
    dir.toFile().deleteRecursively()
    assertEquals(listOf("Swift.swift: public func first(where predicate: (Element) throws -> Bool) rethrows -> Element?",
                        "items.first { $0.name == name }: Item?",
                        "Swift.swift: public func compactMap<ElementOfResult>(_ transform: (Element) throws -> ElementOfResult?) rethrows -> [ElementOfResult]",
                        "[\"1\", \"x\"].compactMap { Int($0) }: [Int]"), out)
  }

  /**
   * 2:7 is `+=` in `pos.x += 2` and 4:8 is `-=` in `pair.0 -= 1`. The items are Int both from the
   * literal `(x: 0, y: 0)` and from the written type `(Int, Int)`, so each resolves to Int's
   * operator.
   */
  @Test
  fun `compound assignments on items of tuple variables, from a tuple literal and from a tuple type, resolve to Int's operators`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), "var pos = (x: 0, y: 0)\npos.x += 2\nvar pair: (Int, Int) = (1, 2)\npair.0 -= 1\n")
    val out = runLoggingNoError(dir, "annotate main.swift\nresolve main.swift:2:7\nresolve main.swift:4:8\nexit\n").lines()
      .filter { it.isNotBlank() && !it.startsWith("Opened ") }.map { it.replace(Regex("""^\S*/Swift\.swift:\d+:\d+ \[\d+,\d+\) """), "Swift.swift: ") }
    dir.toFile().deleteRecursively()
    assertEquals(listOf("1:5 [4,7) INFORMATION SWIFT_GLOBAL_VARIABLE", "1:9 [8,9) INFORMATION SWIFT_OPERATION_SIGN",
                        "1:12 [11,12) INFORMATION SWIFT_TUPLE_LABEL", "1:18 [17,18) INFORMATION SWIFT_TUPLE_LABEL",
                        "2:1 [23,26) INFORMATION SWIFT_GLOBAL_VARIABLE", "2:7 [29,31) INFORMATION SWIFT_OPERATION_SIGN",
                        "3:5 [38,42) INFORMATION SWIFT_GLOBAL_VARIABLE", "3:12 [45,48) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "3:17 [50,53) INFORMATION SWIFT_STRUCT_REFERENCE", "3:22 [55,56) INFORMATION SWIFT_OPERATION_SIGN",
                        "4:6 [69,70) INFORMATION SWIFT_TUPLE_TYPE_LABEL", "4:1 [64,68) INFORMATION SWIFT_GLOBAL_VARIABLE",
                        "4:8 [71,73) INFORMATION SWIFT_OPERATION_SIGN",
                        "Swift.swift: public static func += (lhs: inout Int, rhs: Int)",
                        "Swift.swift: public static func -= (lhs: inout Int, rhs: Int)"), out)
  }

  /**
   * 7:7, 7:13 and 7:19 are `strs`, `flat` and `words` in the final print. Each result is an array
   * of the closure's returned sequence's element: String for `[String($0)]`, Int for `$0` of `[[1,
   * 2], [3]]`, and String through Box's own `R.Element`.
   */
  @Test
  fun `a member type of a method's generic parameter - flatMap's SegmentOfResult Element and a user's R Element - is not the receiver's Element`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      struct Box<Element> {
          func spread<R: Sequence>(_ f: (Element) -> R) -> [R.Element] { [] }
      }
      let strs = [1, 2].flatMap { [String($0)] }
      let flat = [[1, 2], [3]].flatMap { $0 }
      let words = Box<Int>().spread { [String($0)] }
      print(strs, flat, words)
      """.trimIndent() + "\n")
    val out = runLoggingNoError(dir, "type main.swift:7:7\ntype main.swift:7:13\ntype main.swift:7:19\nexit\n").lines()
      .filter { it.isNotBlank() && !it.startsWith("Opened ") }
    dir.toFile().deleteRecursively()
    assertEquals(listOf("strs: [String]", "flat: [Int]", "words: [String]"), out)
  }

  /**
   * After the annotate lines come four types: 11:15 is `parts` in `parts.map`, 20:19 is `slice` in
   * `Array(slice)`, and 22:7 and 22:48 are `doubled` and `back` in the final print.
   */
  @Test
  fun `split on a String gives Substrings, String from characters, Int random in a range, Array's indices, swapAt, popLast, shuffle and range subscript, Dictionary's mapValues from the toolchain's interface`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      var stock: [String: Int] = ["fig": 2, "pear": 5]
      for (name, qty) in stock { print(name, qty) }
      let doubled = stock.mapValues { $0 * 2 }
      let byName = stock.sorted(by: { $0.key < $1.key })
      let firstLow = stock.first(where: { $0.value < 3 })
      let names = stock.map { $0.key }
      let word = "level"
      let back = String(word.reversed())
      let letters = word.filter { $0.isLetter }
      let parts = "a b c".split(separator: " ")
      let strings = parts.map { String($0) }
      let hasB = parts.contains("b")
      let roll = Int.random(in: 1...6)
      var grid = Array(repeating: 0, count: 4)
      for i in grid.indices { grid[i] = i * roll }
      grid.swapAt(0, 1)
      let top = grid.popLast()
      grid.shuffle()
      let slice = grid[0..<2]
      let again = Array(slice)
      for (i, c) in word.enumerated() { print(i, c) }
      print(doubled, byName, firstLow as Any, names, back, letters, strings, top ?? 0, again, hasB)
      """.trimIndent() + "\n")
    val commands = "annotate main.swift\ntype main.swift:11:15\ntype main.swift:20:19\ntype main.swift:22:7\ntype main.swift:22:48\nexit\n"
    val out = runLoggingNoError(dir, commands).lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    dir.toFile().deleteRecursively()
    // no Create fix: every name resolves
    assertEquals(listOf(
      "1:5 [4,9) INFORMATION SWIFT_GLOBAL_VARIABLE", "1:12 [11,12) INFORMATION SWIFT_STRUCT_REFERENCE", "1:24 [23,24) INFORMATION SWIFT_STRUCT_REFERENCE",
      "1:13 [12,18) INFORMATION SWIFT_STRUCT_REFERENCE", "1:21 [20,23) INFORMATION SWIFT_STRUCT_REFERENCE", "1:26 [25,26) INFORMATION SWIFT_OPERATION_SIGN",
      "2:6 [54,58) INFORMATION SWIFT_LOCAL_VARIABLE", "2:12 [60,63) INFORMATION SWIFT_LOCAL_VARIABLE", "2:20 [68,73) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "2:28 [76,81) INFORMATION SWIFT_FUNCTION_CALL", "2:34 [82,86) INFORMATION SWIFT_LOCAL_VARIABLE", "2:40 [88,91) INFORMATION SWIFT_LOCAL_VARIABLE",
      "3:5 [99,106) INFORMATION SWIFT_GLOBAL_VARIABLE", "3:13 [107,108) INFORMATION SWIFT_OPERATION_SIGN", "3:21 [115,124) INFORMATION SWIFT_FUNCTION_CALL",
      "3:15 [109,114) INFORMATION SWIFT_GLOBAL_VARIABLE", "3:33 [127,129) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "3:36 [130,131) INFORMATION SWIFT_OPERATION_SIGN",
      "4:5 [140,146) INFORMATION SWIFT_GLOBAL_VARIABLE", "4:12 [147,148) INFORMATION SWIFT_OPERATION_SIGN", "4:20 [155,161) INFORMATION SWIFT_FUNCTION_CALL",
      "4:14 [149,154) INFORMATION SWIFT_GLOBAL_VARIABLE", "4:27 [162,164) INFORMATION SWIFT_ARGUMENT_LABEL", "4:36 [171,174) INFORMATION SWIFT_TUPLE_TYPE_LABEL",
      "4:33 [168,170) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "4:40 [175,176) INFORMATION SWIFT_OPERATION_SIGN", "4:45 [180,183) INFORMATION SWIFT_TUPLE_TYPE_LABEL",
      "4:42 [177,179) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "5:5 [191,199) INFORMATION SWIFT_GLOBAL_VARIABLE", "5:14 [200,201) INFORMATION SWIFT_OPERATION_SIGN",
      "5:22 [208,213) INFORMATION SWIFT_FUNCTION_CALL", "5:16 [202,207) INFORMATION SWIFT_GLOBAL_VARIABLE", "5:28 [214,219) INFORMATION SWIFT_ARGUMENT_LABEL",
      "5:28 [214,219) INFORMATION -", "5:40 [226,231) INFORMATION SWIFT_TUPLE_TYPE_LABEL", "5:37 [223,225) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER",
      "5:46 [232,233) INFORMATION SWIFT_OPERATION_SIGN", "6:5 [243,248) INFORMATION SWIFT_GLOBAL_VARIABLE", "6:11 [249,250) INFORMATION SWIFT_OPERATION_SIGN",
      "6:19 [257,260) INFORMATION SWIFT_FUNCTION_CALL", "6:13 [251,256) INFORMATION SWIFT_GLOBAL_VARIABLE", "6:28 [266,269) INFORMATION SWIFT_TUPLE_TYPE_LABEL",
      "6:25 [263,265) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "7:5 [276,280) INFORMATION SWIFT_GLOBAL_VARIABLE", "7:10 [281,282) INFORMATION SWIFT_OPERATION_SIGN",
      "8:5 [295,299) INFORMATION SWIFT_GLOBAL_VARIABLE", "8:10 [300,301) INFORMATION SWIFT_OPERATION_SIGN", "8:12 [302,308) INFORMATION SWIFT_STRUCT_REFERENCE",
      "8:24 [314,322) INFORMATION SWIFT_FUNCTION_CALL", "8:19 [309,313) INFORMATION SWIFT_GLOBAL_VARIABLE", "9:5 [330,337) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "9:13 [338,339) INFORMATION SWIFT_OPERATION_SIGN", "9:20 [345,351) INFORMATION SWIFT_FUNCTION_CALL", "9:15 [340,344) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "9:32 [357,365) INFORMATION SWIFT_PROPERTY", "9:29 [354,356) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "10:5 [372,377) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "10:11 [378,379) INFORMATION SWIFT_OPERATION_SIGN", "10:21 [388,393) INFORMATION SWIFT_FUNCTION_CALL", "10:27 [394,403) INFORMATION SWIFT_ARGUMENT_LABEL",
      "11:5 [414,421) INFORMATION SWIFT_GLOBAL_VARIABLE", "11:13 [422,423) INFORMATION SWIFT_OPERATION_SIGN", "11:21 [430,433) INFORMATION SWIFT_FUNCTION_CALL",
      "11:15 [424,429) INFORMATION SWIFT_GLOBAL_VARIABLE", "11:27 [436,442) INFORMATION SWIFT_STRUCT_REFERENCE", "11:34 [443,445) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER",
      "12:5 [453,457) INFORMATION SWIFT_GLOBAL_VARIABLE", "12:10 [458,459) INFORMATION SWIFT_OPERATION_SIGN", "12:18 [466,474) INFORMATION SWIFT_FUNCTION_CALL",
      "12:12 [460,465) INFORMATION SWIFT_GLOBAL_VARIABLE", "13:5 [484,488) INFORMATION SWIFT_GLOBAL_VARIABLE", "13:10 [489,490) INFORMATION SWIFT_OPERATION_SIGN",
      "13:16 [495,501) INFORMATION SWIFT_FUNCTION_CALL", "13:12 [491,494) INFORMATION SWIFT_STRUCT_REFERENCE", "13:23 [502,504) INFORMATION SWIFT_ARGUMENT_LABEL",
      "13:23 [502,504) INFORMATION -", "13:28 [507,510) INFORMATION SWIFT_OPERATION_SIGN", "14:5 [517,521) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "14:10 [522,523) INFORMATION SWIFT_OPERATION_SIGN", "14:12 [524,529) INFORMATION SWIFT_STRUCT_REFERENCE", "14:18 [530,539) INFORMATION SWIFT_ARGUMENT_LABEL",
      "14:32 [544,549) INFORMATION SWIFT_ARGUMENT_LABEL", "15:5 [558,559) INFORMATION SWIFT_LOCAL_VARIABLE", "15:15 [568,575) INFORMATION SWIFT_PROPERTY",
      "15:10 [563,567) INFORMATION SWIFT_GLOBAL_VARIABLE", "15:25 [578,582) INFORMATION SWIFT_GLOBAL_VARIABLE", "15:30 [583,584) INFORMATION SWIFT_LOCAL_VARIABLE",
      "15:33 [586,587) INFORMATION SWIFT_OPERATION_SIGN", "15:35 [588,589) INFORMATION SWIFT_LOCAL_VARIABLE", "15:37 [590,591) INFORMATION SWIFT_OPERATION_SIGN",
      "15:39 [592,596) INFORMATION SWIFT_GLOBAL_VARIABLE", "16:6 [604,610) INFORMATION SWIFT_FUNCTION_CALL", "16:1 [599,603) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "17:5 [621,624) INFORMATION SWIFT_GLOBAL_VARIABLE", "17:9 [625,626) INFORMATION SWIFT_OPERATION_SIGN", "17:16 [632,639) INFORMATION SWIFT_FUNCTION_CALL",
      "17:11 [627,631) INFORMATION SWIFT_GLOBAL_VARIABLE", "18:6 [647,654) INFORMATION SWIFT_FUNCTION_CALL", "18:1 [642,646) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "19:5 [661,666) INFORMATION SWIFT_GLOBAL_VARIABLE", "19:11 [667,668) INFORMATION SWIFT_OPERATION_SIGN", "19:13 [669,673) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "19:19 [675,678) INFORMATION SWIFT_OPERATION_SIGN", "20:5 [685,690) INFORMATION SWIFT_GLOBAL_VARIABLE", "20:11 [691,692) INFORMATION SWIFT_OPERATION_SIGN",
      "20:13 [693,698) INFORMATION SWIFT_STRUCT_REFERENCE", "20:19 [699,704) INFORMATION SWIFT_GLOBAL_VARIABLE", "21:6 [711,712) INFORMATION SWIFT_LOCAL_VARIABLE",
      "21:9 [714,715) INFORMATION SWIFT_LOCAL_VARIABLE", "21:20 [725,735) INFORMATION SWIFT_FUNCTION_CALL", "21:15 [720,724) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "21:35 [740,745) INFORMATION SWIFT_FUNCTION_CALL", "21:41 [746,747) INFORMATION SWIFT_LOCAL_VARIABLE", "21:44 [749,750) INFORMATION SWIFT_LOCAL_VARIABLE",
      "22:1 [754,759) INFORMATION SWIFT_FUNCTION_CALL", "22:7 [760,767) INFORMATION SWIFT_GLOBAL_VARIABLE", "22:16 [769,775) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "22:24 [777,785) INFORMATION SWIFT_GLOBAL_VARIABLE", "22:41 [794,799) INFORMATION SWIFT_GLOBAL_VARIABLE", "22:48 [801,805) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "22:54 [807,814) INFORMATION SWIFT_GLOBAL_VARIABLE", "22:63 [816,823) INFORMATION SWIFT_GLOBAL_VARIABLE", "22:72 [825,828) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "22:76 [829,831) INFORMATION SWIFT_OPERATION_SIGN", "22:82 [835,840) INFORMATION SWIFT_GLOBAL_VARIABLE", "22:89 [842,846) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "parts: [Substring]", "slice: ArraySlice<Int>", "doubled: [String: Int]",
      "back: String"), out)
  }

  /**
   * 5:7 and 5:10 are `r` and `evens` in `print(r, evens)`, 3:55 the `k` inside the stride loop,
   * and 9:7 is `q`. The eighth line passes `"x"` where the Element of [1], Int, is expected, so
   * `h` at 8:9 and its labels come out with create fixes listed after a bar, and no `type` is
   * asked there.
   */
  @Test
  fun `a parameter typed by a member type of the function's generic parameter - a user's S Element, stride's T Stride under a where clause - takes it from the argument, in either order`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), """
      func g<S: Sequence>(_ s: S, _ e: S.Element) -> S.Element { e }
      let r = g([1], 2)
      for k in stride(from: 10, through: 0, by: -5) { print(k) }
      let evens = stride(from: 0, to: 8, by: 2).map { $0 }
      print(r, evens)
      func h<S: Sequence>(of e: S.Element, in s: S) -> S.Element { e }
      let q = h(of: 2, in: [1])
      let z = h(of: "x", in: [1])
      print(q)
      """.trimIndent() + "\n")
    val out = runLoggingNoError(dir, "annotate main.swift\ntype main.swift:5:7\ntype main.swift:3:55\ntype main.swift:5:10\ntype main.swift:9:7\nexit\n").lines()
      .filter { it.isNotBlank() && !it.startsWith("Opened ") }
    dir.toFile().deleteRecursively()
    // no Create fix: g, stride and h with its S.Element argument first resolve; `"x"` is no Element of [Int]
    assertEquals(listOf(
      "1:6 [5,6) INFORMATION SWIFT_FUNCTION_DECLARATION", "1:8 [7,8) INFORMATION SWIFT_TYPE_PARAMETER", "1:11 [10,18) INFORMATION SWIFT_PROTOCOL_REFERENCE",
      "1:21 [20,21) INFORMATION SWIFT_WILDCARD", "1:23 [22,23) INFORMATION SWIFT_PARAMETER", "1:26 [25,26) INFORMATION SWIFT_TYPE_PARAMETER",
      "1:29 [28,29) INFORMATION SWIFT_WILDCARD", "1:31 [30,31) INFORMATION SWIFT_PARAMETER", "1:36 [35,42) INFORMATION SWIFT_ASSOCIATED_TYPE",
      "1:34 [33,34) INFORMATION SWIFT_TYPE_PARAMETER", "1:45 [44,45) INFORMATION SWIFT_OPERATION_SIGN", "1:46 [45,46) INFORMATION SWIFT_OPERATION_SIGN",
      "1:50 [49,56) INFORMATION SWIFT_ASSOCIATED_TYPE", "1:48 [47,48) INFORMATION SWIFT_TYPE_PARAMETER", "1:60 [59,60) INFORMATION SWIFT_PARAMETER",
      "2:5 [67,68) INFORMATION SWIFT_GLOBAL_VARIABLE", "2:7 [69,70) INFORMATION SWIFT_OPERATION_SIGN", "2:9 [71,72) INFORMATION SWIFT_FUNCTION_CALL",
      "3:5 [85,86) INFORMATION SWIFT_LOCAL_VARIABLE", "3:10 [90,96) INFORMATION SWIFT_FUNCTION_CALL", "3:17 [97,101) INFORMATION SWIFT_ARGUMENT_LABEL",
      "3:27 [107,114) INFORMATION SWIFT_ARGUMENT_LABEL", "3:39 [119,121) INFORMATION SWIFT_ARGUMENT_LABEL", "3:43 [123,124) INFORMATION SWIFT_OPERATION_SIGN",
      "3:49 [129,134) INFORMATION SWIFT_FUNCTION_CALL", "3:55 [135,136) INFORMATION SWIFT_LOCAL_VARIABLE", "4:5 [144,149) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "4:11 [150,151) INFORMATION SWIFT_OPERATION_SIGN", "4:43 [182,185) INFORMATION SWIFT_FUNCTION_CALL", "4:13 [152,158) INFORMATION SWIFT_FUNCTION_CALL",
      "4:20 [159,163) INFORMATION SWIFT_ARGUMENT_LABEL", "4:29 [168,170) INFORMATION SWIFT_ARGUMENT_LABEL", "4:36 [175,177) INFORMATION SWIFT_ARGUMENT_LABEL",
      "4:49 [188,190) INFORMATION SWIFT_ANONYMOUS_CLOSURE_PARAMETER", "5:1 [193,198) INFORMATION SWIFT_FUNCTION_CALL", "5:7 [199,200) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "5:10 [202,207) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "6:6 [214,215) INFORMATION SWIFT_FUNCTION_DECLARATION", "6:8 [216,217) INFORMATION SWIFT_TYPE_PARAMETER", "6:11 [219,227) INFORMATION SWIFT_PROTOCOL_REFERENCE",
      "6:21 [229,231) INFORMATION SWIFT_EXTERNAL_PARAMETER", "6:24 [232,233) INFORMATION SWIFT_PARAMETER", "6:29 [237,244) INFORMATION SWIFT_ASSOCIATED_TYPE",
      "6:27 [235,236) INFORMATION SWIFT_TYPE_PARAMETER", "6:38 [246,248) INFORMATION -", "6:38 [246,248) INFORMATION SWIFT_EXTERNAL_PARAMETER",
      "6:41 [249,250) INFORMATION SWIFT_PARAMETER", "6:44 [252,253) INFORMATION SWIFT_TYPE_PARAMETER", "6:47 [255,256) INFORMATION SWIFT_OPERATION_SIGN",
      "6:48 [256,257) INFORMATION SWIFT_OPERATION_SIGN", "6:52 [260,267) INFORMATION SWIFT_ASSOCIATED_TYPE", "6:50 [258,259) INFORMATION SWIFT_TYPE_PARAMETER",
      "6:62 [270,271) INFORMATION SWIFT_PARAMETER", "7:5 [278,279) INFORMATION SWIFT_GLOBAL_VARIABLE", "7:7 [280,281) INFORMATION SWIFT_OPERATION_SIGN",
      "7:9 [282,283) INFORMATION SWIFT_FUNCTION_CALL", "7:11 [284,286) INFORMATION SWIFT_ARGUMENT_LABEL", "7:18 [291,293) INFORMATION SWIFT_ARGUMENT_LABEL",
      "7:18 [291,293) INFORMATION -", "8:5 [304,305) INFORMATION SWIFT_GLOBAL_VARIABLE", "8:7 [306,307) INFORMATION SWIFT_OPERATION_SIGN",
      "8:9 [308,309) INFORMATION - | fixes: Create global function 'h'; Create enum case 'h'", "8:11 [310,312) INFORMATION - | fixes: Create enum case 'of'",
      "8:20 [319,321) INFORMATION - | fixes: Create enum case 'in'", "8:20 [319,321) INFORMATION -", "9:1 [328,333) INFORMATION SWIFT_FUNCTION_CALL",
      "9:7 [334,335) INFORMATION SWIFT_GLOBAL_VARIABLE", "r: Int", "k: Int", "evens: [Int]", "q: Int"), out)
  }

  /**
   * 1:9 is where the literal starts. The lookahead and lookbehind groups add nothing, so the tuple
   * holds the whole match plus the one capturing group `(b)`.
   */
  @Test
  fun `a regex literal's type has a Substring for the whole match and for each capturing group, not for a lookahead or lookbehind`() {
    val dir = Files.createTempDirectory("resolve")
    Files.writeString(dir.resolve("main.swift"), "let r = /(?=a)(b)(?<=c)d/\n")
    val out = runLoggingNoError(dir, "type main.swift:1:9\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    dir.toFile().deleteRecursively()
    assertEquals(listOf("/(?=a)(b)(?<=c)d/: Regex<(Substring, Substring)>"), out)
  }
}
