/*
 * Runs the host's inline, move, join and copyref commands on Swift files and compares the text
 * they print afterwards. `run` writes main.swift, by default `source`, plus any other named files,
 * and runs one command. It then returns what follows the help banner. Most expectations are made
 * from the input by string replacement, so each holds the whole changed file.
 */
package com.jetbrains.swift.refactoring

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Inline, Move Statement, Join Lines and Copy Reference as the host's commands run them through the registered extensions. */
class SwiftRefactoringCommandsTest {
  private val source = """
    |struct Box {
    |    var w: Int
    |    func area() -> Int {
    |        let k = 3
    |        print(w, k)
    |        var z: Int
    |        z = 5
    |        return k * z
    |    }
    |}
    |""".trimMargin()

  /**
   * errors = true keeps ERROR lines. others adds files next to main.swift, keyed by file name.
   */
  private fun run(command: String, text: String = source, errors: Boolean = false, others: Map<String, String> = emptyMap()): String {
    val dir = Files.createTempDirectory("refactoring")
    Files.writeString(dir.resolve("main.swift"), text)
    others.forEach { (name, other) -> Files.writeString(dir.resolve(name), other) }
    val output = runLoggingNoError(dir, "$command\nexit\n")
    // After a final line break, lines() leaves an empty last element, so joinToString restores the
    // break that the expectations end with.
    return output.substringAfter("Type 'help' for the commands.\n").lines().filter { errors || !it.startsWith("ERROR") }.joinToString("\n")
  }

  @Test
  fun `inline replaces the variable's usages and removes its declaration`() {
    // `k * z` reads `k`: it is no assignment to delete
    assertEquals(source.replace("        let k = 3\n", "").replace("print(w, k)", "print(w, 3)").replace("k * z", "3 * z"), run("inline main.swift:5:18 all"))
  }

  @Test
  fun `inline a variable whose reassigned value reads it takes the value before the assignment`() {
    // 2:9 is `total` in its declaration. Each reassignment builds on the value before it: 2, then
    // (2 * 3), then ((2 * 3) + 1). The read `total - 1` wraps that value once more.
    assertEquals("func f() {\n    print((2 * 3) + 1, ((2 * 3) + 1) - 1)\n}\n",
                 run("inline main.swift:2:9 all", "func f() {\n    var total = 2\n    total = total * 3\n    total = total + 1\n    print(total, total - 1)\n}\n"))
  }

  @Test
  fun `inline a variable given compound assignments takes the value each one computes`() {
    // `total += 1` was taken as `total = 1`
    assertEquals("func f() {\n    print((2 + 1) * ((2 + 1) - 1))\n}\n",
                 run("inline main.swift:2:9 all", "func f() {\n    var total = 2\n    total += 1\n    total *= total - 1\n    print(total)\n}\n"))
    // a ternary right operand binds looser than the operator it is combined with
    assertEquals("func f(_ b: Bool) -> Int {\n    return (10 + (b ? 5 : 0)) * (b ? 2 : 1)\n}\n",
                 run("inline main.swift:2:9 all", "func f(_ b: Bool) -> Int {\n    var total = 10\n    total += b ? 5 : 0\n    total *= b ? 2 : 1\n    return total\n}\n"))
  }

  @Test
  fun `inline a function puts its body at each call, the parameter's type kept where a variable takes the argument`() {
    // The literal 4 is put straight into the body. The variable a goes through `let x: Int = a`,
    // which keeps the parameter's type.
    assertEquals("let a = 4 * 2\nlet x: Int = a\nlet b = x * 2\n",
                 run("inline main.swift:1:6 all", "func twice(_ x: Int) -> Int {\n    return x * 2\n}\nlet a = twice(4)\nlet b = twice(a)\n"))
    // the one-line body the reformatting after the last call made multi-line: each of its references is still renamed
    assertEquals("var sum = 0\nlet n = 10\nfor i in 1...3 {\n    let n1: Int = i\n    sum = sum + (n1 * n1) + n\n}\nprint(4 * 4, sum)\n",
                 run("inline main.swift:1:6 all", "func square(_ n: Int) -> Int { n * n }\nvar sum = 0\nlet n = 10\nfor i in 1...3 {\n    sum = sum + square(i) + n\n}\nprint(square(4), sum)\n"))
  }

  @Test
  fun `inline a function renames its clashing local inside a call or a parenthesized expression that qualifies a member`() {
    // half's local v clashes with g's v, so it becomes v1 at every use, including inside String(…)
    // and before `.description`.
    assertEquals("func g() {\n    let v = 10\n    let a: Int = v\n    let v1 = a / 2\n    print(String(v1).count, (v1 + 1).description)\n    print(v1)\n}\n",
                 run("inline main.swift:1:6 all", "func half(_ a: Int) -> Int {\n    let v = a / 2\n    print(String(v).count, (v + 1).description)\n    return v\n}\nfunc g() {\n    let v = 10\n    print(half(v))\n}\n"))
  }

  @Test
  fun `inline all gives an omitted argument its default at each call after the first reformatted the file`() {
    val text = "let count = 4\nfunc triple(value n: Int, by k: Int = 3) -> Int {\n    return n * k\n}\nprint(triple(value: count))\n" +
               "print(triple(value: 5))\nprint(triple(value: count, by: 2))\nprint(triple(value: 1), triple(value: count))\n"
    // The calls with count get the locals n2, n1 and n, while literal arguments are put straight
    // in. Calls without `by:` use the default 3, and the one with `by: 2` uses 2. Blank lines
    // remain where the function was removed.
    assertEquals("let count = 4\n\nlet n2: Int = count\n\nprint(n2 * 3)\nprint(5 * 3)\nlet n1: Int = count\nprint(n1 * 2)\nlet n: Int = count\nprint(1 * 3, n * 3)\n",
                 run("inline main.swift:2:6 all", text))
  }

  @Test
  fun `inline a function without a return called through try? keeps a nullable result set to nil on a throw`() {
    // stop never reaches a return, so `try? stop()` becomes a `let result: Int?` that a do block
    // runs the body for. The catch sets result to nil.
    assertEquals("struct E: Error {}\n\nfunc caller() {\n    let result: Int?\n    do {\n        while true {\n            throw E()\n        }\n    } catch {\n        result = nil\n    }\n    let r = result\n    print(r)\n}\n",
                 run("inline main.swift:2:6 all", "struct E: Error {}\nfunc stop() throws -> Int {\n    while true {\n        throw E()\n    }\n}\nfunc caller() {\n    let r = try? stop()\n    print(r)\n}\n"))
  }

  @Test
  fun `inline a closure variable declares the parameter's local under the name its body uses`() {
    // 1:5 is `square`. A variable argument gets a local named n, as the closure's parameter is,
    // and square(4) becomes 4 * 4.
    assertEquals("var sum = 0\nfor i in 1...3 {\n    let n: Int = i\n    sum = sum + (n * n)\n}\nprint(4 * 4, sum)\n",
                 run("inline main.swift:1:5 all", "let square: (Int) -> Int = { n in n * n }\nvar sum = 0\nfor i in 1...3 {\n    sum = sum + square(i)\n}\nprint(square(4), sum)\n"))
    // The argument `base + 1` is stored in v once, and both reads in `v + v` use that local.
    assertEquals("func run() {\n    let base = 5\n    let v: Int = base + 1\n    print(v + v, 2 + 2)\n}\n",
                 run("inline main.swift:2:9 all", "func run() {\n    let twice: (Int) -> Int = { v in v + v }\n    let base = 5\n    print(twice(base + 1), twice(2))\n}\n"))
  }

  @Test
  fun `inline a method of a class in another file called with literal arguments - no stack overflow caught in resolve`() {
    val counter = "class Counter {\n    var level = 1\n    func scaled(by factor: Double, times: Int) -> Double { return Double(level) * factor * Double(times) }\n}\n"
    // `this` inlines only the call at 2:11, which falls inside `scaled`. errors = true keeps ERROR
    // lines, so the assertion after this can search them.
    val out = run("inline main.swift:2:11 this", "let c = Counter()\nprint(c.scaled(by: 2.0, times: 3))\n", errors = true, others = mapOf("counter.swift" to counter))
    // The whole output is the failure message, shown if any line mentions either name.
    assertEquals(listOf<String>(), out.lines().filter { it.contains("RecursiveResolveLogger") || it.contains("StackOverflow") }, out)
    // level is reached through the receiver as c.level, and the literals replace factor and times.
    assertEquals("let c = Counter()\nprint(Double(c.level) * 2.0 * Double(3))\n", out.lines().filter { !it.startsWith("ERROR") }.joinToString("\n"))
  }

  @Test
  fun `move swaps a statement with the one above`() {
    assertEquals(source.replace("        let k = 3\n        print(w, k)\n", "        print(w, k)\n        let k = 3\n"), run("move main.swift:5 up"))
  }

  @Test
  fun `move re-indents each moved line over the lines re-indented before it`() {
    // the statement after the two-line one keeps its indent (the re-indented continuation line before it committed)
    assertEquals("func f() {\n    let name =\n            \"x\"\n    print(1)\n}\n",
                 run("move main.swift:3 up", "func f() {\n    print(1)\n    let name =\n        \"x\"\n}\n"))
  }

  @Test
  fun `move swaps two methods, the blank lines between and inside them kept blank`() {
    val methods = "class Runner {\n    func run() {\n        print(1)\n\n        print(2)\n    }\n\n    func stop() {\n        print(0)\n\n        print(3)\n    }\n}\n"
    assertEquals("class Runner {\n    func stop() {\n        print(0)\n\n        print(3)\n    }\n\n    func run() {\n        print(1)\n\n        print(2)\n    }\n}\n",
                 run("move main.swift:8 up", methods))
  }

  @Test
  fun `move swaps an enum case with a raw value with its neighbour, and refuses past the first case`() {
    val store = "enum Size: Int {\n    case small = 1\n    case medium = 2\n    case large = 3\n}\n"
    val main = "print(Size.medium.rawValue)\n"
    // Store.swift:3 is `case medium = 2`. up swaps it with small and down swaps it with large.
    // main.swift only reads the enum.
    assertEquals(store.replace("    case small = 1\n    case medium = 2\n", "    case medium = 2\n    case small = 1\n"),
                 run("move Store.swift:3 up", main, others = mapOf("Store.swift" to store)))
    assertEquals(store.replace("    case medium = 2\n    case large = 3\n", "    case large = 3\n    case medium = 2\n"),
                 run("move Store.swift:3 down", main, others = mapOf("Store.swift" to store)))
    assertEquals("Move Statement: the line cannot be moved up\n", run("move Store.swift:2 up", main, others = mapOf("Store.swift" to store)))
  }

  @Test
  fun `join lines joins a declaration with the assignment after it`() {
    assertEquals(source.replace("        var z: Int\n        z = 5\n", "        var z: Int = 5\n"), run("join main.swift:6"))
  }

  /**
   * 3:10 is `area` in its declaration. 5:15 is the `w` in `print(w, k)`.
   */
  @Test
  fun `copy reference names the member`() {
    // the module's name, the type's, the member's
    assertEquals("Default.Box.area()\n", run("copyref main.swift:3:10"))
    // of a reference, as the first command: the file is opened (highlighted in the background) first, so no ERROR (all modules loaded on the dispatch thread)
    assertEquals("Default.Box.w\n", run("copyref main.swift:5:15"))
  }
}
