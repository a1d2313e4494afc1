/*
 * Checks the Objective-C view that the `objc` command prints for a Swift file. Each test writes
 * main.swift to a temporary directory, runs `objc main.swift` through the command loop, deletes
 * the directory, and compares the printed symbols, with members indented by two spaces under their
 * type.
 */
package com.jetbrains.swift.symbols

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `objc FILE`: the bridging converter's Objective-C view of a Swift class (names, accessors, selectors). */
class SwiftObjcViewCommandTest {
  @Test
  fun `an objc class's property gets its accessors, a method its selector`() {
    val dir = Files.createTempDirectory("objc")
    Files.writeString(dir.resolve("main.swift"), """
      import Foundation

      @objc class Greeter: NSObject {
        @objc var count: Int = 0
        @objc func greet(_ name: String, times: Int) -> String { return name }
      }
      """.trimIndent())
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "objc main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    assertEquals(listOf(
      "MODULE_IMPORT Foundation",
      "INTERFACE Greeter",
      "  PROPERTY count",
      "  INSTANCE_METHOD count",
      "  INSTANCE_METHOD setCount:",
      "  INSTANCE_METHOD greet:times:"), out)
  }

  @Test
  fun `an objc enum's cases are named after the enum, an explicitly named one by its name`() {
    val dir = Files.createTempDirectory("objc")
    // Unnamed cases take the enum's name as a prefix with the case capitalized (on → ModeOn);
    // `@objc(ModeStandby)` replaces the name outright. The constants are listed at top level,
    // again inside ENUM, and then a TYPEDEF follows.
    Files.writeString(dir.resolve("main.swift"), "@objc enum Mode: Int {\n  case on, offline\n  @objc(ModeStandby) case idle\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "objc main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // in the order the table keeps them
    assertEquals(listOf("ENUM_CONST ModeOffline", "ENUM_CONST ModeStandby", "ENUM_CONST ModeOn",
                        "ENUM Mode", "  ENUM_CONST ModeOffline", "  ENUM_CONST ModeStandby", "  ENUM_CONST ModeOn", "TYPEDEF Mode"),
                 bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  @Test
  fun `an async method's explicit Objective-C name ends its completion handler part with a colon`() {
    val dir = Files.createTempDirectory("objc")
    Files.writeString(dir.resolve("main.swift"), """
      import Foundation

      @objc class Loader: NSObject {
        @objc(fetchWithHandler:) func fetch() async {}
        @objc(loadItem:then:) func load(_ id: Int) async {}
        @objc func plain(_ id: Int) async {}
      }
      """.trimIndent())
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "objc main.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals(listOf(
      "MODULE_IMPORT Foundation",
      "INTERFACE Loader",
      "  INSTANCE_METHOD fetchWithHandler:",
      "  INSTANCE_METHOD loadItem:then:",
      "  INSTANCE_METHOD plain:completionHandler:"),
      bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }
}
