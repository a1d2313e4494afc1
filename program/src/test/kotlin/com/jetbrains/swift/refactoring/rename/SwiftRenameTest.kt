/*
 * Runs the host's `rename` command on temporary projects and checks the printed edits and the
 * saved files. Most tests go through `rename`, which writes util.swift and main.swift, sends every
 * command in one session followed by `exit`, and drops the output up to the banner. Later commands
 * therefore see the files as earlier ones left them, and their positions are measured on that
 * edited text. The two package tests instead build a Swift package tree and call Main.run directly
 * with the output thrown away, judging only the files on disk. Refusals are expected as printed
 * messages, with the files unchanged.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `rename` as the host runs it: the registered Swift rename processor over the element's use scope, all edited files printed and saved. */
class SwiftRenameTest {
  /**
   * Labels differ from the parameter names (width w, height h), so renaming a label and renaming a
   * name touch different text. main.swift calls the function with its labels.
   */
  private val util = "func area(width w: Int, height h: Int) -> Int {\n    let result = w * h\n    return result\n}\n"
  private val main = "let a = area(width: 3, height: 4)\nprint(a)\n"

  /**
   * The commands are joined by newlines and `exit` is appended, so all of them run in order in one
   * host session. ERROR lines are kept here; callers filter them where they compare the output.
   */
  private fun rename(vararg commands: String, utilText: String = util, mainText: String = main): Pair<String, java.nio.file.Path> {
    val dir = Files.createTempDirectory("rename")
    Files.writeString(dir.resolve("util.swift"), utilText)
    Files.writeString(dir.resolve("main.swift"), mainText)
    val output = runLoggingNoError(dir, commands.joinToString("\n", postfix = "\nexit\n"))
    return output.substringAfter("Type 'help' for the commands.\n") to dir
  }

  @Test
  fun `renames a declaration and every usage, in every file`() {
    // Position 1:6 is `area` and 2:9 is `result`. The function rename edits both files; the local
    // rename edits only util.swift.
    val (function, dir) = rename("rename util.swift:1:6 surface", "rename util.swift:2:9 total")
    val util2 = "func surface(width w: Int, height h: Int) -> Int {\n    let result = w * h\n    return result\n}\n"
    val main2 = "let a = surface(width: 3, height: 4)\nprint(a)\n"
    val util3 = "func surface(width w: Int, height h: Int) -> Int {\n    let total = w * h\n    return total\n}\n"
    // The expected output is the two headed files from the first rename, followed by util.swift's
    // bare text from the second rename, which touched a single file.
    assertEquals("--- util.swift\n$util2--- main.swift\n$main2$util3", function.lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
    assertEquals(util3, Files.readString(dir.resolve("util.swift")))
    assertEquals(main2, Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `renames a stored property with its uses in the type's method, through a value and as the memberwise label`() {
    val box = "struct Box {\n    var x: Int\n    var y: Int\n    func sum() -> Int {\n        return x + y\n    }\n}\n"
    // Position 2:9 is x in `var x`. The memberwise initializer label `x:` and the member access
    // `p.x` in main.swift follow it.
    val (_, dir) = rename("rename util.swift:2:9 w", utilText = box, mainText = "let p = Box(x: 1, y: 2)\nprint(p.x)\n")
    assertEquals(box.replace("var x", "var w").replace("x + y", "w + y"), Files.readString(dir.resolve("util.swift")))
    assertEquals("let p = Box(w: 1, y: 2)\nprint(p.w)\n", Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `renames the parameter label named at a call and its usages, after an earlier rename`() {
    // Position main.swift:1:17 is measured on `surface(width: ...` as the first rename left it.
    // Only the label changes; the internal name w stays.
    val (_, dir) = rename("rename util.swift:1:6 surface", "rename main.swift:1:17 wide")
    assertEquals(util.replace("area(width", "surface(wide"), Files.readString(dir.resolve("util.swift")))
    assertEquals("let a = surface(wide: 3, height: 4)\nprint(a)\n", Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `renames the parameter whose name ends at the caret with its usages`() {
    // the caret on the `:` just after `h`, as an editor's caret after a name
    val (out, _) = rename("rename util.swift:1:33 depth")
    // Only util.swift is edited, so the output is its bare text. The label `height` stays, while
    // the internal name and its use in `w * h` change.
    assertEquals(util.replace("height h", "height depth").replace("w * h", "w * depth"), out.lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
  }

  @Test
  fun `renames a class and a protocol where their names are spelled, not the initializer calls of subtypes and conformers`() {
    // Base's init(x:) is reached as Base(x:), Base.init(x:) and super.init(x:). The expected texts
    // change only the spelled type names: Sub() and super.init stay.
    val types = "protocol Shape {}\nclass Base: Shape {\n    init(x: Int) {}\n}\nclass Sub: Base {\n    init() { super.init(x: 0) }\n}\n"
    // Position 2:7 is `Base` in its class declaration and 1:10 is `Shape` in the protocol
    // declaration.
    val (_, dir) = rename("rename util.swift:2:7 Root", "rename util.swift:1:10 Figure", utilText = types,
                          mainText = "let a = Base(x: 1)\nlet b = Sub()\nlet d = Base.init(x: 4)\n")
    assertEquals(types.replace("Shape", "Figure").replace("Base", "Root"), Files.readString(dir.resolve("util.swift")))
    assertEquals("let a = Root(x: 1)\nlet b = Sub()\nlet d = Root.init(x: 4)\n", Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `renames a subclass with its call of the inherited initializer, the base untouched`() {
    val types = "class Base { var x: Int; init(x: Int) { self.x = x } }\nclass Sub: Base {}\nlet s = Sub(x: 2)\nlet b = Base(x: 1)\n"
    // Sub declares no initializer, so `Sub(x: 2)` calls Base's. main.swift is empty, so the output
    // is util.swift alone, with only Sub's spellings changed.
    val (out, _) = rename("rename util.swift:2:7 Child", utilText = types, mainText = "")
    assertEquals(types.replace("Sub", "Child"), out)
  }

  @Test
  fun `refuses an invalid name and goes on with the next command`() {
    // The first two names are refused with a message and no edit. The third command then runs
    // normally at the same position.
    val (out, dir) = rename("rename util.swift:2:9 1total", "rename util.swift:2:9 a-b", "rename util.swift:2:9 total")
    assertTrue(out.contains("Rename: '1total' is not a valid identifier\nRename: 'a-b' is not a valid identifier\n"), out)
    assertEquals(util.replace("result", "total"), Files.readString(dir.resolve("util.swift")))
  }

  @Test
  fun `refuses what the registered veto condition forbids (an implicit newValue, subscript, deinit, extension), the files kept`() {
    val box = "class Box {\n    var n: Int = 0 {\n        willSet {\n            print(newValue)\n        }\n    }\n" +
      "    subscript(i: Int) -> Int {\n        return i\n    }\n    deinit {\n        print(n)\n    }\n}\nextension Box {\n}\n"
    // Position 4:20 falls in the implicit newValue, 7:5 on `subscript`, 10:5 on `deinit` and 14:5
    // in the `extension` keyword. Each is reported once, in command order, and nothing else is
    // printed.
    val (out, dir) = rename("rename util.swift:4:20 nv", "rename util.swift:7:5 s", "rename util.swift:10:5 d", "rename util.swift:14:5 e",
                            utilText = box, mainText = "print(Box()[1])\n")
    assertEquals(listOf("util.swift:4:20", "util.swift:7:5", "util.swift:10:5", "util.swift:14:5").joinToString("") { "$it cannot be renamed\n" },
                 out.lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
    assertEquals(box, Files.readString(dir.resolve("util.swift")))
    assertEquals("print(Box()[1])\n", Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `refuses the standard library's Int, a declaration outside the project, the files kept`() {
    // Position 1:8 is the `Int` annotation in main.swift. Its declaration lies outside the
    // project, so the refusal is a refactoring error naming a struct.
    val (out, dir) = rename("rename main.swift:1:8 Number", utilText = "let y: Int = 2\n", mainText = "let x: Int = 1\n")
    assertEquals("Rename: Cannot perform refactoring.\nSelected struct is not located inside the project\n",
                 out.lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
    assertEquals("let y: Int = 2\n", Files.readString(dir.resolve("util.swift")))
    assertEquals("let x: Int = 1\n", Files.readString(dir.resolve("main.swift")))
  }

  /**
   * The package tests run under a 120-second timeout on a separate thread, so a hang fails the
   * test instead of blocking the run.
   */
  @Test
  @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `renames a parameter, then its label, of a generic class's method in a package (an extension resolved during a lookup)`() {
    val dir = Files.createTempDirectory("package")
    val cart = """
public class Cart<Element: Priced> {
    public var items: [Element] = []
    public var onChange: ((Int) -> Void)?

    public init() {}

    public func add(_ item: Element, count times: Int) {
        for _ in 0..<times {
            items.append(item)
        }
        onChange?(items.count)
    }

    public func total() -> Double {
        var sum = 0.0
        for item in items {
            sum += item.price
        }
        return sum
    }
}

extension Cart {
    public func cheapest() -> Element? {
        return items.min { a, b in a.price < b.price }
    }
}
""".trimStart()
    // A library target Store and an executable target shop that depends on it, so the call's label
    // in Sources/shop/main.swift lies in another module from the declaration.
    val files = mapOf("Package.swift" to """
// swift-tools-version:5.7
import PackageDescription

let package = Package(
  name: "Shop",
  products: [
    .library(name: "Store", targets: ["Store"]),
    .executable(name: "shop", targets: ["shop"]),
  ],
  targets: [
    .target(name: "Store"),
    .executableTarget(name: "shop", dependencies: ["Store"]),
  ]
)
""".trimStart(), "Sources/Store/Cart.swift" to cart,
      "Sources/Store/Item.swift" to """
public protocol Priced {
    var price: Double { get }
    func discounted(by percent: Double) -> Double
}

public struct Item: Priced {
    public let name: String
    public var price: Double

    public init(name: String, price: Double) {
        self.name = name
        self.price = price
    }

    public func discounted(by percent: Double) -> Double {
        let factor = 1 - percent / 100
        return price * factor
    }
}

public enum Category {
    case food
    case tool(weight: Int)
}
""".trimStart(), "Sources/shop/main.swift" to """
import Store

let cart = Cart<Item>()
let apple = Item(name: "apple", price: 2.5)
cart.add(apple, count: 3)
cart.onChange = { n in print("items: \(n)") }
let total = cart.total()
let cheap = cart.discountedTotal()
print(apple.discounted(by: 10) + total)
let `class` = Category.food
""".trimStart())
    // Each file's parent directories are created first, since the Sources subfolders do not exist
    // in the fresh folder.
    for ((name, text) in files) { Files.createDirectories(dir.resolve(name).parent); Files.writeString(dir.resolve(name), text) }
    // The parameter is renamed first, then its label at the same line, whose columns the first
    // rename leaves unchanged. The printed output is discarded.
    Main.run(listOf(dir.toString()), "rename Sources/Store/Cart.swift:7:44 n\nrename Sources/Store/Cart.swift:7:38 amount\nexit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    // Expected: the declaration reads `amount n` and the loop bound uses n; in main.swift only the
    // call's label changes.
    assertEquals(cart.replace("count times: Int", "amount n: Int").replace("0..<times", "0..<n"), Files.readString(dir.resolve("Sources/Store/Cart.swift")))
    assertEquals(files["Sources/shop/main.swift"]!!.replace("count: 3", "amount: 3"), Files.readString(dir.resolve("Sources/shop/main.swift")))
  }

  @Test
  @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `renames a protocol requirement with its implementation and call in a package, after a rename edited another file`() {
    val dir = Files.createTempDirectory("package")
    val item = "public protocol Priced {\n    var price: Double { get }\n    func discounted(by percent: Double) -> Double\n}\n\n" +
      "public struct Item: Priced {\n    public var price: Double\n    public init(price: Double) {\n        self.price = price\n    }\n" +
      "    public func discounted(by percent: Double) -> Double {\n        return price * (1 - percent / 100)\n    }\n}\n"
    val main = "import Store\n\nlet apple = Item(price: 2.5)\nprint(apple.discounted(by: 10))\n"
    val files = mapOf("Package.swift" to "// swift-tools-version:5.7\nimport PackageDescription\n\nlet package = Package(\n  name: \"Shop\",\n" +
      "  targets: [\n    .target(name: \"Store\"),\n    .executableTarget(name: \"shop\", dependencies: [\"Store\"]),\n  ]\n)\n",
      "Sources/Store/Item.swift" to item, "Sources/shop/main.swift" to main)
    for ((name, text) in files) { Files.createDirectories(dir.resolve(name).parent); Files.writeString(dir.resolve(name), text) }
    // `gotoimpl` first runs on the requirement `discounted` at 3:10. Then `apple` at main.swift
    // 3:5 is renamed, editing another file, before the requirement itself is renamed.
    Main.run(listOf(dir.toString()), "gotoimpl Sources/Store/Item.swift:3:10\nrename Sources/shop/main.swift:3:5 pear\nrename Sources/Store/Item.swift:3:10 reduced\nexit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    // The replacement hits both the requirement and the implementation, while main.swift carries
    // both the `pear` rename and the method rename.
    assertEquals(item.replace("func discounted", "func reduced"), Files.readString(dir.resolve("Sources/Store/Item.swift")))
    assertEquals("import Store\n\nlet pear = Item(price: 2.5)\nprint(pear.reduced(by: 10))\n", Files.readString(dir.resolve("Sources/shop/main.swift")))
  }

  /**
   * A base method and an override with identical signatures. The calls go through a value typed
   * Animal and through a Dog value.
   */
  private val animals = "class Animal {\n    func speak(loudly: Bool) -> String {\n        return \"...\"\n    }\n}\n" +
    "class Dog: Animal {\n    override func speak(loudly: Bool) -> String {\n        return \"Woof\"\n    }\n}\n"
  private val calls = "let d = Dog()\nlet a: Animal = d\nprint(a.speak(loudly: true) + d.speak(loudly: false))\n"

  @Test
  fun `renames the overriding method with the base one and every call, through the inheritors' renamer`() {
    // Position 2:10 is `speak` in the base class, so no base-or-this question is asked.
    val (out, dir) = rename("rename util.swift:2:10 talk", utilText = animals, mainText = calls)
    val util2 = animals.replace("func speak", "func talk")
    val main2 = calls.replace(".speak(", ".talk(")
    assertEquals("--- util.swift\n$util2--- main.swift\n$main2", out.lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
    assertEquals(util2, Files.readString(dir.resolve("util.swift")))
    assertEquals(main2, Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `renames from an overriding method the base declaration the user takes, with every override and call`() {
    // Position 7:19 is `speak` in the override. The host's answer to the question is the first
    // line printed.
    val (out, dir) = rename("rename util.swift:7:19 talk", utilText = animals, mainText = calls)
    assertEquals("chosen: Rename the base declaration", out.lines().first())
    assertEquals(animals.replace("func speak", "func talk"), Files.readString(dir.resolve("util.swift")))
    assertEquals(calls.replace(".speak(", ".talk("), Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `renames a base parameter's label in the override and at every call, the override's own label only`() {
    // Position 2:16 is `loudly` in the base. The replacement hits both declarations and every
    // `loudly:` argument label.
    val (_, dir) = rename("rename util.swift:2:16 quietly", utilText = animals, mainText = calls)
    assertEquals(animals.replace("speak(loudly", "speak(quietly"), Files.readString(dir.resolve("util.swift")))
    assertEquals(calls.replace("loudly:", "quietly:"), Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `renames the Objective-C name in an objc attribute through the rename handler there, the Swift name kept`() {
    val greeter = "class Greeter: NSObject {\n    @objc(greetWithName:)\n    func greet(name: String) -> String {\n        return name\n    }\n}\n"
    // Position 2:12 falls inside the selector text `greetWithName:`. The Swift method name and its
    // call in main.swift stay as they are.
    val (_, dir) = rename("rename util.swift:2:12 helloWithName", utilText = greeter, mainText = "print(Greeter().greet(name: \"Ann\"))\n")
    assertEquals(greeter.replace("greetWithName:", "helloWithName:"), Files.readString(dir.resolve("util.swift")))
    assertEquals("print(Greeter().greet(name: \"Ann\"))\n", Files.readString(dir.resolve("main.swift")))
  }

  @Test
  fun `renames the second part of an objc selector, the first kept, after refusing an invalid name for it`() {
    val store = "class Store: NSObject {\n    @objc(addStock:withCount:)\n    func add(stock name: String, count: Int) -> Int {\n        return count\n    }\n}\n"
    // Position 2:21 falls inside `withCount`, the selector's second part. The expected output is
    // the refusal, util.swift as it was, then util.swift with only that part renamed.
    val (out, dir) = rename("rename util.swift:2:21 1bad", "rename util.swift:2:21 andCount", utilText = store, mainText = "print(Store().add(stock: \"a\", count: 1))\n")
    val store2 = store.replace("withCount:", "andCount:")
    assertEquals("Rename: '1bad' is not a valid identifier\n$store$store2", out.lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
    assertEquals(store2, Files.readString(dir.resolve("util.swift")))
  }

  @Test
  fun `renames a struct without an explicit init from its calls, with every use`() {
    // Position 1:9 is `A` in the call `A()`. The struct has no explicit initializer, yet the
    // rename reaches the type and both calls. The second command, on the renamed text, turns B
    // into C.
    val (out, dir) = rename("rename main.swift:1:9 B", "rename main.swift:2:9 C", utilText = "struct A { var x = 1 }\n", mainText = "let a = A()\nlet b = A(x: 2)\n")
    assertEquals("--- main.swift\nlet a = B()\nlet b = B(x: 2)\n--- util.swift\nstruct B { var x = 1 }\n" +
                 "--- main.swift\nlet a = C()\nlet b = C(x: 2)\n--- util.swift\nstruct C { var x = 1 }\n", out.lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
    assertEquals("struct C { var x = 1 }\n", Files.readString(dir.resolve("util.swift")))
    assertEquals("let a = C()\nlet b = C(x: 2)\n", Files.readString(dir.resolve("main.swift")))
  }
}
