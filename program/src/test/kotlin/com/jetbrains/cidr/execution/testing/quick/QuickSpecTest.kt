/*
 * Builds a Swift package with a minimal Quick library and one spec, runs its tests through the
 * application's package test command, and checks the test tree that command prints. Each test
 * instance gets its own temp folder, which is removed after the test.
 */
package com.jetbrains.cidr.execution.testing.quick

import com.intellij.idea.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/**
 * `package test` of a Quick spec (a `QuickSpec` subclass, the Quick library a hand-made target of the package): its
 * examples in the test tree under their `describe`/`context` groups, each found by the test locator through the Quick
 * test model at its `it` call.
 */
class QuickSpecTest {
  /**
   * JUnit creates a new instance for each test method by default, so every test gets a fresh
   * folder.
   */
  private val dir: Path = Files.createTempDirectory("quick")

  @AfterEach
  fun delete() {
    dir.toFile().deleteRecursively()
  }

  /**
   * Creates any missing parent folders and ends the trimmed text with a newline.
   */
  private fun write(path: String, text: String) {
    Files.createDirectories(dir.resolve(path).parent)
    Files.writeString(dir.resolve(path), text.trimIndent() + "\n")
  }

  @Test
  fun `a spec's examples are tests named after their groups, located at their it calls`() {
    write("Package.swift", """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Hello",
        targets: [
          .target(name: "Quick"),
          .testTarget(name: "GreeterSpecs", dependencies: ["Quick"]),
        ]
      )
      """)
    // describe, context and it call their closures at once, so spec() runs every example as it is
    // declared.
    write("Sources/Quick/Quick.swift", """
      import XCTest

      open class QuickSpec: XCTestCase {
        open func spec() {}
      }

      public func describe(_ description: String, closure: () -> Void) { closure() }
      public func context(_ description: String, closure: () -> Void) { closure() }
      public func it(_ description: String, closure: () -> Void) { closure() }
      """)
    write("Tests/GreeterSpecs/GreeterSpec.swift", """
      import Quick
      import XCTest

      final class GreeterSpec: QuickSpec {
        override func spec() {
          describe("greet") {
            it("says hello") {
              XCTAssertEqual("Hello", "Hello")
            }
            context("with no name") {
              it("still greets") {
                XCTFail("not written yet")
              }
            }
          }
        }
      }
      """)
    val bytes = ByteArrayOutputStream()
    // Runs package test on the GreeterSpecs target and then exits.
    Main.run(listOf(dir.toString()), "package test GreeterSpecs\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // Test names join the group and example texts with double underscores, with spaces turned into
    // underscores. The suite's place is its class line and each test's place is the line of its it
    // call, and the failing XCTFail makes the exit code 1.
    assertEquals(listOf(
      "GreeterSpecs:",
      "  Building for debugging...",
      "  [1/2] Compiling Quick Quick.swift",
      "  [2/2] Compiling GreeterSpecs GreeterSpec.swift",
      "  Build complete!",
      "  suite GreeterSpec: failed at Tests/GreeterSpecs/GreeterSpec.swift:4",
      "    test greet__says_hello: passed at Tests/GreeterSpecs/GreeterSpec.swift:7",
      "    test greet__with_no_name__still_greets: failed: failed - not written yet at Tests/GreeterSpecs/GreeterSpec.swift:11",
      "  exit code: 1"), bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }
}
