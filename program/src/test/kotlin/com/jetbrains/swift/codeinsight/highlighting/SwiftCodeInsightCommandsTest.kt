/*
 * Checks Swift highlighting, inspections, intentions, usages, navigation, type and parameter info,
 * and type hints by sending host commands through `Main.run` on a temporary main.swift and
 * comparing the printed lines. `run` joins the commands, appends `exit`, and drops blank lines and
 * "Opened " lines, so the output of all commands arrives as one ordered list. Annotation lines
 * read "LINE:COLUMN [START,END) SEVERITY message", with any fixes after a bar. Most tests use the
 * shared `source`, whose line numbers and offsets the expected strings depend on.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** Highlighting, inspections, usages and navigation of Swift code as the host runs them (`annotate`, `inspect`, `usages`, `goto*`). */
class SwiftCodeInsightCommandsTest {
  private val source = """
    enum E: Error { case bad }
    func risky() throws -> Int { throw E.bad }
    func caller() -> Int {
        return risky()
    }
    func partly() {
        do {
            _ = risky()
        } catch E.bad {
        }
    }
    func handled() {
        do { _ = try risky() } catch {}
    }
    class Animal {
        func speak() -> String { "..." }
    }
    class Dog: Animal {
        override func speak() -> String { return "woof" }
    }
    func use() {
        var count = 0
        count = count + 1
        print(Dog().speak(), count)
    }
    class Puppy: Dog {
        init(age: Int) { super.init() }
    }
    let pup = Puppy(age: 1)
    """.trimIndent() + "\n"

  /**
   * Each command goes on its own input line, and output order follows command order. The temporary
   * folder is deleted before the lines are returned.
   */
  private fun run(vararg commands: String, text: String = source): List<String> {
    val dir = Files.createTempDirectory("insight")
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), (commands.joinToString("\n") + "\nexit\n").byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    return bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
  }

  @Test
  fun `error handling - a throwing call without try, one not caught by every catch, a handled one`() {
    val out = run("annotate main.swift").filter { it.contains("ERROR") || it.contains("do { } catch") }
    assertEquals(listOf(
      // a throw in a throwing function is handled: only the surround action is offered
      "2:30 [56,61) INFORMATION - | fixes: Surround with 'do { } catch { }'",
      // the function's throws clause makes the call throwing (read by the symbol builder)
      "4:12 [104,109) ERROR Call can throw but is not marked with 'try' and the error is not handled | fixes: Suppress the call's errors with try; Mark the enclosing function as 'throws'; Surround with 'do { } catch { }'",
      // not every error is caught: the default catch clause is offered once
      "8:13 [151,156) ERROR Call can throw but is not marked with 'try' and the error is not handled because the enclosing catch is not exhaustive | fixes: Suppress the call's errors with try; Add default catch clause",
      "13:18 [221,226) INFORMATION - | fixes: Surround with 'do { } catch { }'"), out)
  }

  @Test
  fun `error handling - a rethrowing function throws where its argument does`() {
    val rethrowing = """
      func thrower() throws {}
      func quiet() {}
      func apply(_ f: () throws -> Void) rethrows { try f() }
      func use() {
          apply(thrower)
          apply({ try thrower() })
          apply(quiet)
      }
      """.trimIndent() + "\n"
    assertEquals(listOf(
      "5:5 [114,119) ERROR Call can throw but is not marked with 'try' and the error is not handled | fixes: Suppress the call's errors with try; Mark the enclosing function as 'throws'; Surround with 'do { } catch { }'",
      "6:5 [133,138) ERROR Call can throw but is not marked with 'try' and the error is not handled | fixes: Suppress the call's errors with try; Mark the enclosing function as 'throws'; Surround with 'do { } catch { }'"),
      run("annotate main.swift", text = rethrowing).filter { it.contains(" ERROR ") })
    // the standard library's rethrowing Sequence.forEach throws where its closure does (its Element taken as the call
    // resolved it); a try in a closure is checked once: the try outside the call does not cover the closure's body
    assertEquals(listOf(
      "2:26 [57,60) ERROR Errors thrown from here are not handled | fixes: Suppress the call's errors with try; Mark the enclosing function as 'throws'; Surround with 'do { } catch { }'",
      "2:59 [90,94) INFORMATION - | fixes: Surround with 'do { } catch { }'"),
      run("annotate main.swift", text = "func load() throws -> Int { 1 }\nfunc a(_ items: [Int]) { try items.forEach { _ in _ = try load() } }\n")
        .filter { !it.contains(" INFORMATION SWIFT_") })
  }

  @Test
  fun `error handling - catch let e as Error catches all, as another error type it does not`() {
    // Both do blocks call the same throwing `load()`. The first catches `as Error`, and the second
    // catches only the concrete `Other`.
    val text = "struct Other: Error {}\nfunc load() throws -> Int { 1 }\nfunc safe() {\n    do {\n        _ = try load()\n    } catch let e as Error {\n" +
               "        print(e)\n    }\n    do {\n        _ = try load()\n    } catch let e as Other {\n        print(e)\n    }\n}\n"
    val dir = Files.createTempDirectory("insight")
    Files.writeString(dir.resolve("main.swift"), text)
    // `runLoggingNoError` is called with the folder and the raw script, and every annotation line
    // is compared, not just errors. The error at 10:13 sits on `try` and adds "Add default catch
    // clause" because `catch let e as Other` leaves other errors uncaught.
    assertEquals(listOf(
      "1:8 [7,12) INFORMATION SWIFT_STRUCT_REFERENCE", "1:15 [14,19) INFORMATION SWIFT_PROTOCOL_REFERENCE",
      "2:6 [28,32) INFORMATION SWIFT_FUNCTION_DECLARATION", "2:20 [42,43) INFORMATION SWIFT_OPERATION_SIGN",
      "2:21 [43,44) INFORMATION SWIFT_OPERATION_SIGN", "2:23 [45,48) INFORMATION SWIFT_STRUCT_REFERENCE",
      "3:6 [60,64) INFORMATION SWIFT_FUNCTION_DECLARATION", "5:9 [86,87) INFORMATION SWIFT_WILDCARD", "5:11 [88,89) INFORMATION SWIFT_OPERATION_SIGN",
      // caught by `as Error`: only the surround action is offered
      "5:17 [94,98) INFORMATION - | fixes: Surround with 'do { } catch { }'", "5:17 [94,98) INFORMATION SWIFT_FUNCTION_CALL",
      "6:17 [117,118) INFORMATION SWIFT_LOCAL_VARIABLE", "6:22 [122,127) INFORMATION SWIFT_PROTOCOL_REFERENCE",
      "7:9 [138,143) INFORMATION SWIFT_FUNCTION_CALL", "7:15 [144,145) INFORMATION SWIFT_LOCAL_VARIABLE",
      "10:9 [170,171) INFORMATION SWIFT_WILDCARD", "10:11 [172,173) INFORMATION SWIFT_OPERATION_SIGN",
      "10:13 [174,177) ERROR Errors thrown from here are not handled because the enclosing catch is not exhaustive | fixes: Suppress the call's errors with try; Mark the enclosing function as 'throws'; Surround with 'do { } catch { }'; Add default catch clause",
      "10:17 [178,182) INFORMATION SWIFT_FUNCTION_CALL", "11:17 [201,202) INFORMATION SWIFT_LOCAL_VARIABLE",
      "11:22 [206,211) INFORMATION SWIFT_STRUCT_REFERENCE", "12:9 [222,227) INFORMATION SWIFT_FUNCTION_CALL",
      "12:15 [228,229) INFORMATION SWIFT_LOCAL_VARIABLE"),
      runLoggingNoError(dir, "annotate main.swift\nexit\n").lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
    dir.toFile().deleteRecursively()
  }

  @Test
  fun `syntax - a hashbang line below the first line is an error, not code`() {
    assertEquals(listOf("1:5 [4,5) INFORMATION SWIFT_GLOBAL_VARIABLE", "1:7 [6,7) INFORMATION SWIFT_OPERATION_SIGN",
                        "2:1 [10,19) ERROR Hashbang line is allowed only in the first line of the file"),
                 run("annotate main.swift", text = "let m = 1\n#!/bin/sh\n"))
  }

  @Test
  fun `inspections - a redundant return in a single-expression body`() {
    // Only the redundant-return inspection lines are kept. They point at `return risky()` in
    // `caller` and at `return "woof"` in Dog's `speak`. Animal's `speak` has no return to remove.
    val out = run("inspect main.swift").filter { it.startsWith("SwiftRedundantReturnInspection") }
    assertEquals(listOf(
      "SwiftRedundantReturnInspection: 4:5 [97,103) 'return' is redundant in a single-expression body | fixes: Remove 'return'",
      "SwiftRedundantReturnInspection: 19:39 [354,360) 'return' is redundant in a single-expression body | fixes: Remove 'return'"), out)
  }

  @Test
  fun `inspections - an optional result is redundant where always given a value, not where first(where) gives it`() {
    val text = "struct Item { var name: String }\nfunc find(_ items: [Item], name: String) -> Item? { items.first { $0.name == name } }\n" +
               "func label() -> String? { \"x\" }\n"
    assertEquals(listOf("SwiftRedundantNullableTypeInspection: 3:23 [141,142) Function 'label' always returns a non-optional value | fixes: Make type non-optional"),
                 run("inspect main.swift", text = text))
  }

  @Test
  fun `inspections - the fix of an undocumented parameter adds its item to the doc comment`() {
    val text = "/// Adds two values.\n/// - Parameter x: the first\nfunc add(x: Int, y: Int) -> Int { x + y }\n"
    val out = run("intention main.swift:3:18 SwiftUpdateDocCommentParameterItemsQuickFix", text = text)
    assertEquals(listOf("/// Adds two values.", "/// - Parameter x: the first", "/// - Parameter y: ", "func add(x: Int, y: Int) -> Int { x + y }"),
                 out.filter { it.startsWith("///") || it.startsWith("func") })
    // a first parameter goes before the documented ones, each description staying with its name
    val list = "/// Sums.\n/// - Parameters:\n///   - b: the second\nfunc sum(a: Int, b: Int) -> Int { a + b }\n"
    assertEquals(listOf("/// Sums.", "/// - Parameters:", "///   - a: ", "///   - b: the second", "func sum(a: Int, b: Int) -> Int { a + b }"),
                 run("intention main.swift:4:10 SwiftUpdateDocCommentParameterItemsQuickFix", text = list))
    // in a block comment the item goes on a line of its own after the last one's description
    val block = "/**\n Divides.\n - Parameter p: the top\n */\nfunc div(p: Int, q: Int) -> Int { p / q }\n"
    assertEquals(listOf("/**", " Divides.", " - Parameter p: the top", " - Parameter q: ", " */", "func div(p: Int, q: Int) -> Int { p / q }"),
                 run("intention main.swift:5:18 SwiftUpdateDocCommentParameterItemsQuickFix", text = block))
  }

  @Test
  fun `usages of a local variable with their accesses`() {
    // The first command targets `count` in `var count = 0` (22:9), and the second targets `Puppy`
    // in `class Puppy` (26:7). Their usages come in that order, each with its access kind.
    assertEquals(listOf(
      "main.swift:23:5 [407,412) count | Write",
      "main.swift:23:13 [415,420) count | Read",
      "main.swift:24:26 [450,455) count | Read",
      // neither `Dog()` nor the `super.init()` of a Puppy creates a Puppy
      "main.swift:29:11 [526,531) Puppy | New instance creation"), run("usages main.swift:22:9", "usages main.swift:26:7"))
  }

  @Test
  fun `usages of a property with a property wrapper include its storage and projected value`() {
    // `${'$'}` puts a literal dollar sign into the raw string, so the Swift source reads `$count`,
    // the projected value.
    val counter = """
      @propertyWrapper
      struct Clamped {
          var wrappedValue: Int
          var projectedValue: Bool { return wrappedValue > 0 }
      }
      struct Counter {
          @Clamped var count: Int
          func show() -> String {
              return "\(count) \(_count.wrappedValue) \(${'$'}count)"
          }
      }
      """.trimIndent() + "\n"
    // The query at 7:18 is the wrapped `count`. `_count` is marked Qualifier because
    // `.wrappedValue` follows it. Log lines starting with ERROR are dropped before comparing.
    assertEquals(listOf(
      "main.swift:9:19 [210,215) count | Read",
      "main.swift:9:28 [219,225) _count | Qualifier | Read",
      "main.swift:9:51 [242,248) \$count | Read"), run("usages main.swift:7:18", text = counter).filter { !it.startsWith("ERROR") })
  }

  @Test
  fun `navigation - declaration of a call, super of an override, implementations of a method`() {
    assertEquals(listOf(
      "main.swift:19:5 [320,369) override func speak() -> String { return \"woof\" }",
      "main.swift:16:5 [261,293) func speak() -> String { \"...\" }",
      "main.swift:19:5 [320,369) override func speak() -> String { return \"woof\" }"),
      run("gotodecl main.swift:24:17", "gotosuper main.swift:19:19", "gotoimpl main.swift:16:10"))
  }

  @Test
  fun `properties of types - usages with their accesses (a doc comment naming a parameter), super of an overriding property, implementations of a protocol's`() {
    val shapes = """
      protocol Shape {
          var area: Double { get }
      }
      class Base {
          var area: Double { return 0 }
      }
      class Square: Base {
          var side = 1.0
          /// Sets the side.
          /// - Parameter side: the new side
          func set(side: Double) {
              self.side = side
          }
          override var area: Double { return side * side }
      }
      struct Disk: Shape {
          var area: Double { return 3 }
      }
      """.trimIndent() + "\n"
    assertEquals(listOf(
      "main.swift:12:9 [236,245) self.side | Write",
      "main.swift:14:40 [298,302) side | Read",
      "main.swift:14:47 [305,309) side | Read",
      "main.swift:10:21 [180,184) side | Read",
      "main.swift:12:21 [248,252) side | Read",
      "main.swift:5:9 [69,73) area",
      "main.swift:17:9 [343,347) area"),
      run("usages main.swift:8:9", "usages main.swift:11:14", "gotosuper main.swift:14:18", "gotoimpl main.swift:2:9", text = shapes)
        .filter { !it.startsWith("ERROR") })
  }

  @Test
  fun `usages of a generic class's property appended to - no stack overflow in the argument's check`() {
    val stack = "class Stack<Element> {\n    var items: [Element] = []\n    func push(_ item: Element) {\n        items.append(item)\n    }\n}\n"
    val err = System.err
    val log = ByteArrayOutputStream()
    // Standard error is captured so that a StackOverflowError, or any ERROR the host logs, fails
    // the test even when the printed usages match. It is restored in the finally block.
    System.setErr(PrintStream(log, true))
    // The only usage of `items` is the `append` call, recorded as a qualifier with ReadWrite
    // access.
    try { assertEquals(listOf("main.swift:4:9 [94,99) items | Qualifier | ReadWrite"), run("usages main.swift:2:9", text = stack)) }
    finally { System.setErr(err) }
    assertEquals(false, log.toString().contains("StackOverflowError") || log.toString().contains("ERROR"), log.toString())
  }

  @Test
  fun `a member type alias of a generic type as an associated type - annotate, Parameter Info and ?? on the result without stack overflow, typed through the alias`() {
    val store = "protocol Store { associatedtype Item; func fetch() -> Item? }\n" +
                "struct Shelf<Book>: Store { typealias Item = Book; func fetch() -> Book? { nil } }\n" +
                "func largest<S: Store>(in store: S) -> S.Item? { store.fetch() }\n" +
                "func r3() { let top = largest(in: Shelf<String>()); print(top ?? \"\") }\n"
    // the annotations' color keys, each "COL [START,END) KEY" at its line
    fun marks(line: Int, vararg items: String) = items.map { "$line:" + it.replace(") ", ") INFORMATION ") }
    assertEquals(
      marks(1, "10 [9,14) SWIFT_PROTOCOL_REFERENCE", "33 [32,36) SWIFT_ASSOCIATED_TYPE", "44 [43,48) SWIFT_FUNCTION_DECLARATION",
            "52 [51,52) SWIFT_OPERATION_SIGN", "53 [52,53) SWIFT_OPERATION_SIGN", "55 [54,58) SWIFT_ASSOCIATED_TYPE", "59 [58,59) SWIFT_OPERATION_SIGN") +
      marks(2, "8 [69,74) SWIFT_STRUCT_REFERENCE", "14 [75,79) SWIFT_TYPE_PARAMETER", "21 [82,87) SWIFT_PROTOCOL_REFERENCE",
            "39 [100,104) SWIFT_TYPEALIAS_REFERENCE", "46 [107,111) SWIFT_TYPE_PARAMETER", "57 [118,123) SWIFT_FUNCTION_DECLARATION",
            "65 [126,127) SWIFT_OPERATION_SIGN", "66 [127,128) SWIFT_OPERATION_SIGN", "68 [129,133) SWIFT_TYPE_PARAMETER", "72 [133,134) SWIFT_OPERATION_SIGN") +
      marks(3, "6 [150,157) SWIFT_FUNCTION_DECLARATION", "14 [158,159) SWIFT_TYPE_PARAMETER", "17 [161,166) SWIFT_PROTOCOL_REFERENCE", "24 [168,170) -",
            "24 [168,170) SWIFT_EXTERNAL_PARAMETER", "27 [171,176) SWIFT_PARAMETER", "34 [178,179) SWIFT_TYPE_PARAMETER", "37 [181,182) SWIFT_OPERATION_SIGN",
            "38 [182,183) SWIFT_OPERATION_SIGN", "42 [186,190) SWIFT_ASSOCIATED_TYPE", "40 [184,185) SWIFT_TYPE_PARAMETER", "46 [190,191) SWIFT_OPERATION_SIGN",
            "56 [200,205) SWIFT_FUNCTION_CALL", "50 [194,199) SWIFT_PARAMETER") +
      marks(4, "6 [215,217) SWIFT_FUNCTION_DECLARATION", "17 [226,229) SWIFT_LOCAL_VARIABLE", "21 [230,231) SWIFT_OPERATION_SIGN",
            "23 [232,239) SWIFT_FUNCTION_CALL", "31 [240,242) SWIFT_ARGUMENT_LABEL", "31 [240,242) -", "35 [244,249) SWIFT_STRUCT_REFERENCE",
            "41 [250,256) SWIFT_STRUCT_REFERENCE", "53 [262,267) SWIFT_FUNCTION_CALL", "59 [268,271) SWIFT_LOCAL_VARIABLE", "63 [272,274) SWIFT_OPERATION_SIGN") +
      // the associated type of Shelf<String> is its alias Item expanded: String
      listOf("top: String?", "largest: (Shelf<String>) -> String?", "top ?? \"\": String",
             "[in: S]", "[<i>items:</i> Any...], separator: String = \" \", terminator: String = \"\\n\""),
      run("annotate main.swift", "type main.swift:4:60", "type main.swift:4:23", "type main.swift:4:63",
          "paraminfo main.swift:4:35", "paraminfo main.swift:4:60", text = store))
  }

  @Test
  fun `a call taking a value of a type alias - no stack overflow comparing the alias with its target`() {
    val text = "typealias Count = Int\nfunc twice(_ n: Count) -> Count { n * 2 }\nlet start: Count = 1\nlet doubled = twice(start)\n"
    // The `type` query at 4:15 prints `twice` in its alias form, with Count rather than Int on
    // both sides.
    assertEquals(listOf("1:11 [10,15) INFORMATION SWIFT_TYPEALIAS_REFERENCE", "1:19 [18,21) INFORMATION SWIFT_STRUCT_REFERENCE",
                        "2:6 [27,32) INFORMATION SWIFT_FUNCTION_DECLARATION", "2:12 [33,34) INFORMATION SWIFT_WILDCARD", "2:14 [35,36) INFORMATION SWIFT_PARAMETER",
                        "2:17 [38,43) INFORMATION SWIFT_TYPEALIAS_REFERENCE", "2:24 [45,46) INFORMATION SWIFT_OPERATION_SIGN",
                        "2:25 [46,47) INFORMATION SWIFT_OPERATION_SIGN", "2:27 [48,53) INFORMATION SWIFT_TYPEALIAS_REFERENCE",
                        "2:35 [56,57) INFORMATION SWIFT_PARAMETER", "2:37 [58,59) INFORMATION SWIFT_OPERATION_SIGN",
                        "3:5 [68,73) INFORMATION SWIFT_GLOBAL_VARIABLE", "3:12 [75,80) INFORMATION SWIFT_TYPEALIAS_REFERENCE", "3:18 [81,82) INFORMATION SWIFT_OPERATION_SIGN",
                        "4:5 [89,96) INFORMATION SWIFT_GLOBAL_VARIABLE", "4:13 [97,98) INFORMATION SWIFT_OPERATION_SIGN", "4:15 [99,104) INFORMATION SWIFT_FUNCTION_CALL",
                        "4:21 [105,110) INFORMATION SWIFT_GLOBAL_VARIABLE", "twice: (Count) -> Count"),
                 run("annotate main.swift", "type main.swift:4:15", text = text))
  }

  @Test
  fun `type hints - shown when the editor settings ask for them`() {
    val err = System.err
    val log = ByteArrayOutputStream()
    // Standard error is captured to confirm that collecting the hints does not log the message
    // about loading all modules.
    System.setErr(PrintStream(log, true))
    // Before the setting is turned on, the command prints only "no hints".
    try { assertEquals(listOf("no hints"), run("hints main.swift")) }
    finally { System.setErr(err) }
    // the passes collected in a background read action, as the daemon's do: no module is loaded on the dispatch thread
    assertEquals(false, log.toString().contains("don't load all modules"), log.toString())
    val settings = com.jetbrains.swift.SwiftEditorSettings.getInstance()
    // The settings object comes from `getInstance`, so the change is switched off again in the
    // finally block to keep it out of later tests.
    settings.SHOW_TYPE_HINTS = true
    try {
      // The one hint is ": Int" at 22:14, just past `var count`, whose type comes from its
      // initializer.
      assertEquals(listOf("22:14 ': Int'"), run("hints main.swift"))
    }
    finally {
      settings.SHOW_TYPE_HINTS = false
    }
  }

  @Test
  fun `implementations of a requirement called in another target of a package, after an edit rebuilt the symbol tables`() {
    val dir = Files.createTempDirectory("package")
    // A library target `Store` declares `Priced` and `Item`, and the executable target `shop`
    // depends on it and calls the requirement through a `Priced` value.
    val files = mapOf("Package.swift" to "// swift-tools-version:5.7\nimport PackageDescription\n\nlet package = Package(\n  name: \"Shop\",\n" +
      "  targets: [\n    .target(name: \"Store\"),\n    .executableTarget(name: \"shop\", dependencies: [\"Store\"]),\n  ]\n)\n",
      "Sources/Store/Item.swift" to "public protocol Priced {\n    func discounted(by percent: Double) -> Double\n}\n" +
        "public struct Item: Priced {\n    public init() {}\n    public func discounted(by percent: Double) -> Double { 1 }\n}\n",
      "Sources/shop/main.swift" to "import Store\n\nlet apple = Item()\nfunc total(_ p: Priced) -> Double { p.discounted(by: 5) }\n")
    // Parent folders are created first because the sources sit under Sources/TARGET.
    for ((name, text) in files) { Files.createDirectories(dir.resolve(name).parent); Files.writeString(dir.resolve(name), text) }
    val bytes = ByteArrayOutputStream()
    // The rename at 3:5 changes `apple` to `pear` and prints the edited file. The gotoimpl at 4:40
    // is on `discounted` in `p.discounted(by: 5)`, after the edit.
    Main.run(listOf(dir.toString()), "rename Sources/shop/main.swift:3:5 pear\ngotoimpl Sources/shop/main.swift:4:40\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // The regex drops log lines by their prefix, leaving the printed file and the navigation
    // result.
    val out = bytes.toString().lines().filter { it.isNotBlank() && !Regex("^(Opened |INFO |WARN |ERROR )").containsMatchIn(it) }
    // The implementation found is Item's `discounted` in the Store target, even though the query
    // comes from the other target after the edit.
    assertEquals(listOf("import Store", "let pear = Item()", "func total(_ p: Priced) -> Double { p.discounted(by: 5) }",
                        "Sources/Store/Item.swift:6:5 [131,189) public func discounted(by percent: Double) -> Double { 1 }"), out)
  }
}
