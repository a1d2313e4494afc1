/*
 * Writes Swift sources into temporary folders and drives the host's command loop with complete
 * commands, plus intention, typing and psi, at line:column places. It then compares the printed
 * lines. The complete helper splits one run's output into one list per place; other tests read the
 * raw output after the banner line or through runLoggingNoError.
 */
package com.jetbrains.swift.completion

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `complete` as the host runs it: the registered Swift keyword and reference completion contributors at a place. */
class SwiftCompletionCommandTest {
  private fun complete(text: String, vararg places: String): List<List<String>> {
    val dir = Files.createTempDirectory("complete")
    Files.writeString(dir.resolve("main.swift"), text)
    val bytes = ByteArrayOutputStream()
    // an unknown command between the places marks where one list ends
    val commands = places.joinToString("") { "complete main.swift:$it\nend\n" } + "exit\n"
    Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val lists = mutableListOf(mutableListOf<String>())
    // Blank lines and lines starting with Opened are dropped. Every end marker starts a new list,
    // so n places give n+1 lists, and the last one holds whatever follows the final marker.
    for (line in bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }) {
      if (line.startsWith("Unknown command: end")) lists.add(mutableListOf()) else lists.last().add(line)
    }
    return lists
  }

  private val text = """
    class Counter {
        var count = 0
        func increment() { count += 1 }
    }
    func run(value: Int) {
        let counter = Counter()
        counter.inc
        let total = value
        tot
        gu
    }
    str
    """.trimIndent() + "\n"

  @Test
  fun `members after a dot, a local by its prefix, keywords of statements and of the top level`() {
    val out = complete(text, "7:13", "9:8", "10:7", "12:4")
    assertEquals(listOf("count", "increment"), out[0], out.toString())
    assertEquals(listOf("total"), out[1], out.toString())
    assertEquals(listOf("guard", "guard let"), out[2], out.toString())
    assertEquals(listOf("stride", "struct"), out[3], out.toString())
  }

  @Test
  fun `a wrapped property's projection is offered once, not projected again`() {
    val wrapped = """
      @propertyWrapper
      struct Clamped {
          var wrappedValue: Int
          var projectedValue: Clamped { return self }
      }
      class Counter {
          @Clamped var level: Int = 1
          func reset() {}
      }
      func projected(c: Counter) {
          c.${'$'}
      }
      func members(c: Counter) {
          c.
      }
      """.trimIndent() + "\n"
    val out = complete(wrapped, "11:8", "14:7")
    assertEquals(listOf("\$level"), out[0], out.toString())
    assertEquals(listOf("\$level", "level", "reset"), out[1], out.toString())
  }

  @Test
  fun `members of a closure's parameter typed by a generic call's expected type - map's result still open`() {
    val closures = """
      protocol Shape {
          var area: Double { get }
          func describe() -> String
      }
      let shapes: [Shape] = []
      let names = shapes.map { ${'$'}0.de }
      let named = shapes.map { s in s.de }
      let all = shapes.map { ${'$'}0. }
      let xs = shapes.forEach { ${'$'}0.de }
      """.trimIndent() + "\n"
    val out = complete(closures, "6:31", "7:35", "8:27", "9:32")
    // The fifth list is empty because nothing follows the last end marker. Completing after $0.
    // with nothing typed offers both protocol members.
    assertEquals(listOf(listOf("describe"), listOf("describe"), listOf("area", "describe"), listOf("describe"), listOf()), out)
  }

  @Test
  fun `after a dot where a raw-valued enum is expected, its cases only - the raw type is no supertype`() {
    val levels = "enum Level: Int {\n    case low = 1, mid, top\n}\nlet lv: Level = .\n"
    // Column 18 sits just after the dot in let lv: Level = . and offers only the enum's cases.
    assertEquals(listOf(listOf("low", "mid", "top"), listOf()), complete(levels, "4:18"))
  }

  @Test
  fun `a call's callee is offered its members, not get and set, which still come in a getter`() {
    val dir = Files.createTempDirectory("complete")
    Files.writeString(dir.resolve("main.swift"), "class Lamp {\n    var watts = 40\n    func toggle() {}\n}\nlet l = Lamp()\n" +
      "l.toggle()\nfunc use() {\n    l.toggle()\n}\nclass Dimmer {\n    var level: Int {\n        g\n    }\n}\n")
    val out = runLoggingNoError(dir, "complete main.swift:6:3\ncomplete main.swift:8:7\ncomplete main.swift:12:10\nexit\n")
    dir.toFile().deleteRecursively()
    assertEquals("toggle\nwatts\ntoggle\nwatts\n@GKInspectable\n@globalActor\nget\nguard\nguard let\n", out.substringAfter("commands.\n"))
  }

  @Test
  fun `the typed prefix filters the members - count is not offered for inc`() {
    val out = complete(text, "7:16")
    assertEquals(listOf("increment"), out[0], out.toString())
  }

  @Test
  fun `after an intention's edit and typing completion works on the edited document, and exit saves the edits`() {
    val dir = Files.createTempDirectory("complete")
    val text = "func check(_ value: Int?) -> Int {\n    if let v = value {\n        return v\n    }\n    return 0\n}\n" +
               "struct Box {\n    var width = 1\n}\nlet b = Box()\nprint(b.wi)\n"
    Files.writeString(dir.resolve("main.swift"), text)
    val commands = "intention main.swift:2:5 SwiftReplaceIfWithGuardIntention\ntyping main.swift:9:2 \\n// shifted\ncomplete main.swift:12:11\nexit\n"
    val out = runLoggingNoError(dir, commands).substringAfter("Type 'help' for the commands.\n")
    val edited = text.replace("    if let v = value {\n        return v\n    }\n    return 0\n", "    guard let v = value else {\n        return 0\n    }\n    return v\n")
    assertEquals(edited + edited.replace("}\nlet b", "}\n// shifted<caret>\nlet b") + "\nwidth\n", out)
    assertEquals(edited.replace("let b", "// shifted\nlet b"), Files.readString(dir.resolve("main.swift")))
    dir.toFile().deleteRecursively()
  }

  @Test
  fun `a file whose type has no parser is refused as psi refuses it`() {
    val dir = Files.createTempDirectory("complete")
    Files.writeString(dir.resolve("Info.plist"), "<plist version=\"1.0\">\n<dict>\n\t<key>CFBundleName</key>\n\t<string>App</string>\n</dict>\n</plist>\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "complete Info.plist:4:12\npsi Info.plist\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val refusal = "Error: java.lang.IllegalArgumentException: Info.plist has no syntax tree (no parser definition for TEXT)\n"
    // Both complete and psi print this same refusal, because the plist's file type has no parser
    // definition.
    assertEquals(refusal + refusal, bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
