/*
 * Builds one small Swift package in a temporary directory for the whole class, then drives the
 * program's command loop with scripted input and compares the lines it prints. The package has a
 * library, an executable that uses it, and a test target with one passing and one failing test.
 * Each test sends a command, followed by `exit`, through `Main.run` with the package directory as
 * the project. All tests share the package and its `.build` directory, so a test that edits a file
 * puts it back before it asserts.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/** `package run`, `package test` and `package clean` on a package with a passing and a failing test. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SwiftPackageRunTestTest {
  /**
   * Set in makePackage before any test runs and removed in deletePackage; being lateinit, reading
   * it earlier throws.
   */
  private lateinit var dir: Path

  @BeforeAll
  fun makePackage() {
    dir = Files.createTempDirectory("package")
    // trimIndent strips the common indentation, so the swift-tools-version comment is the
    // manifest's first line, as SwiftPM requires.
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Hello",
        targets: [
          .target(name: "Greeter"),
          .executableTarget(name: "hello", dependencies: ["Greeter"]),
          .testTarget(name: "GreeterTests", dependencies: ["Greeter"]),
        ]
      )
      """.trimIndent())
    Files.createDirectories(dir.resolve("Sources/Greeter"))
    // The Kotlin escape `\\(name)` writes Swift's `\(name)` interpolation into the file.
    Files.writeString(dir.resolve("Sources/Greeter/Greeter.swift"), "public func greet(_ name: String) -> String { \"Hello, \\(name)\" }\n")
    Files.createDirectories(dir.resolve("Sources/hello"))
    Files.writeString(dir.resolve("Sources/hello/main.swift"), "import Greeter\nprint(greet(\"you\"))\n")
    Files.createDirectories(dir.resolve("Tests/GreeterTests"))
    Files.writeString(dir.resolve("Tests/GreeterTests/GreeterTests.swift"), """
      import XCTest
      @testable import Greeter

      final class GreeterTests: XCTestCase {
        func testGreet() {
          XCTAssertEqual(greet("you"), "Hello, you")
        }

        func testFarewell() {
          XCTFail("not written yet")
        }
      }
      """.trimIndent())
  }

  @AfterAll
  fun deletePackage() {
    dir.toFile().deleteRecursively()
  }

  /**
   * The trailing `exit` ends the command loop, so Main.run returns; blank lines and lines starting
   * with "Opened " are dropped before comparing.
   */
  private fun run(command: String): List<String> {
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "$command\nexit\n".byteInputStream(), PrintStream(bytes, true))
    return bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
  }

  @Test
  fun `run builds the executable and runs it`() {
    // Three build steps: one compile per source target, then the link of hello.
    assertEquals(listOf(
      "hello:",
      "  Building for debugging...",
      "  [1/3] Compiling Greeter Greeter.swift",
      "  [2/3] Compiling hello main.swift",
      "  [3/3] Linking hello",
      "  Build complete!",
      "  Running .build/debug/hello",
      "  exit code: 0"), run("package run hello"))
  }

  @Test
  fun `test reports the passing and the failing test in the tree, each where the test locator finds it`() {
    // The test build adds a fourth step for GreeterTests; the one XCTFail makes both the suite and
    // the exit code report failure.
    assertEquals(listOf(
      "GreeterTests:",
      "  Building for debugging...",
      "  [1/4] Compiling Greeter Greeter.swift",
      "  [2/4] Compiling hello main.swift",
      "  [3/4] Compiling GreeterTests GreeterTests.swift",
      "  [4/4] Linking hello",
      "  Build complete!",
      "  suite GreeterTests: failed at Tests/GreeterTests/GreeterTests.swift:4",
      "    test testGreet: passed at Tests/GreeterTests/GreeterTests.swift:5",
      "    test testFarewell: failed: failed - not written yet at Tests/GreeterTests/GreeterTests.swift:9",
      "  exit code: 1"), run("package test GreeterTests"))
  }

  @Test
  fun `run and test build the typed text`() {
    val main = dir.resolve("Sources/hello/main.swift")
    val saved = Files.readString(main)
    // a test typed before one that starts as it does (an earlier session's, indented as typed): the committed text is
    // parsed again as a whole, not as the next test's body, so the test after it is found
    val tests = dir.resolve("Tests/GreeterTests/GreeterTests.swift")
    val savedTests = Files.readString(tests)
    Files.writeString(tests, savedTests.replace("\n\n  func testFarewell() {\n    XCTFail(\"not written yet\")\n  }",
                                                "\n    func testFarewell() {\n        XCTFail(\"not written yet\")\n    }"))
    val out = runLoggingNoError(dir, "typing Sources/hello/main.swift:2:1 #warning(\"typed\")\\n\n" +
                                     "typing Tests/GreeterTests/GreeterTests.swift:7:4 \\nfunc testFarewell() {\\nXCTAssertTrue(true)\\n}\\n" +
                                     "func testAgain() { XCTFail(\"again\") }\npackage run hello\npackage test GreeterTests\nexit\n")
    // Both files get their saved text back before any assertion, so a failing check cannot leave
    // the shared package changed for the other tests.
    Files.writeString(main, saved)
    Files.writeString(tests, savedTests)
    val typed = "  $dir/Sources/hello/main.swift:2:1: warning: typed"
    assertEquals(listOf("import Greeter", "#warning(\"typed\")", "<caret>print(greet(\"you\"))",
      "import XCTest", "@testable import Greeter", "final class GreeterTests: XCTestCase {", "  func testGreet() {",
      "    XCTAssertEqual(greet(\"you\"), \"Hello, you\")", "  }", "    func testFarewell() {", "        XCTAssertTrue(true)", "    }",
      "    func testAgain() { XCTFail(\"again\") }<caret>", "    func testFarewell() {", "        XCTFail(\"not written yet\")", "    }", "}",
      "hello:", "  Building for debugging...", "  [1/3] Compiling Greeter Greeter.swift", "  [2/3] Compiling hello main.swift", typed,
      "  [3/3] Linking hello", "  Build complete!", "  Running .build/debug/hello", "  exit code: 0",
      "GreeterTests:", "  Building for debugging...", "  [1/4] Compiling Greeter Greeter.swift", "  [2/4] Compiling hello main.swift", typed,
      "  [3/4] Compiling GreeterTests GreeterTests.swift", "  [4/4] Linking hello", "  Build complete!",
      "  suite GreeterTests: failed at Tests/GreeterTests/GreeterTests.swift:4",
      "    test testGreet: passed at Tests/GreeterTests/GreeterTests.swift:5",
      "    test testFarewell: passed at Tests/GreeterTests/GreeterTests.swift:8",
      "    test testAgain: failed: failed - again at Tests/GreeterTests/GreeterTests.swift:11",
      "    test testFarewell: failed: failed - not written yet at Tests/GreeterTests/GreeterTests.swift:8",
      "  exit code: 1"), out.lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  @Test
  fun `run and build of an executable target that a product of another name lists build and run the product`() {
    // A second package whose product "greet" lists the executable target "hello", so running or
    // building hello links and runs greet.
    val other = Files.createTempDirectory("package")
    Files.writeString(other.resolve("Package.swift"), "// swift-tools-version:5.7\nimport PackageDescription\nlet package = Package(name: \"Greet\", " +
      "products: [.executable(name: \"greet\", targets: [\"hello\"])], targets: [.executableTarget(name: \"hello\")])\n")
    Files.createDirectories(other.resolve("Sources/hello"))
    Files.writeString(other.resolve("Sources/hello/main.swift"), "print(1)\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(other.toString()), "package run hello\npackage build hello\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // The directory is deleted before the assertion, so a failed check still removes it.
    other.toFile().deleteRecursively()
    // `package build` reports as build events (started, each step, finished, result), unlike the
    // step log of `package run`.
    assertEquals(listOf(
      "hello:", "  Building for debugging...", "  [1/2] Compiling hello main.swift", "  [2/2] Linking greet", "  Build complete!",
      "  Running .build/debug/greet", "  exit code: 0",
      "build started: ${other.fileName}", "  Compiling hello main.swift", "  done: Compiling hello main.swift (success)", "  Linking greet",
      "  done: Linking greet (success)", "build finished: Build succeeded (success)", "result: succeeded"),
      bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  @Test
  fun `a test target that does not exist`() {
    // An unknown target gives only this message, with no build.
    assertEquals(listOf("no test configuration Nope"), run("package test Nope"))
  }

  @Test
  fun `clean runs the clean action`() {
    // Gives clean an existing `.build` to remove; the second assertion checks that the whole
    // directory is gone.
    Files.createDirectories(dir.resolve(".build/debug"))
    val out = run("package clean")
    assertEquals(listOf("build started: ${dir.fileName}", "build finished: Build succeeded (success)", "clean performed"), out)
    assertEquals(false, Files.exists(dir.resolve(".build")))
  }
}
