/*
 * Runs the Preview Documentation action on a package with a Greeter library that has a DocC
 * catalog and a hello executable, and compares the whole printed session. The expected output
 * shows builds, then a DocC conversion per target, one browser URL per target and the pages found
 * in each archive. A build error ends the run after the first build. A shared helper writes the
 * package into a per-test folder where only main.swift varies, and an after-each hook deletes it.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.idea.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/** `package docs preview`: the Preview Documentation action dumps the targets' symbol graphs and converts them with DocC. */
class SwiftPackageDocumentationTest {
  /**
   * JUnit makes a new instance for each test method, so each test gets its own folder, removed by
   * deletePackage.
   */
  private val dir: Path = Files.createTempDirectory("docs")

  @AfterEach
  fun deletePackage() {
    dir.toFile().deleteRecursively()
  }

  /**
   * Writes the package, runs `package docs preview` and returns the non-blank output without
   * "Opened " lines; mainText decides whether the executable compiles.
   */
  private fun docs(mainText: String): List<String> {
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Hello",
        targets: [
          .target(name: "Greeter"),
          .executableTarget(name: "hello", dependencies: ["Greeter"]),
        ]
      )
      """.trimIndent())
    Files.createDirectories(dir.resolve("Sources/Greeter/Greeter.docc"))
    // The documented public struct and method appear in the expected archive; helper is internal
    // and is absent from it.
    Files.writeString(dir.resolve("Sources/Greeter/Greeter.swift"), """
      /// Greets people by name.
      ///
      /// Make one and call its greet method.
      public struct Greeter {
        public init() {}

        /// Returns the greeting for a name.
        public func greet(_ name: String, loudly: Bool) -> String {
          let text = "Hello, " + name
          return loudly ? text.uppercased() : text
        }

        func helper() {}
      }

      extension String {
        public var shouted: String { uppercased() }
      }
      """.trimIndent())
    // The catalog's module page gives the module summary "Greetings for everyone.", and
    // GettingStarted.md becomes an article page under the module.
    Files.writeString(dir.resolve("Sources/Greeter/Greeter.docc/Greeter.md"), "# ``Greeter``\n\nGreetings for everyone.\n")
    Files.writeString(dir.resolve("Sources/Greeter/Greeter.docc/GettingStarted.md"), "# Getting Started\n\nMake a greeter.\n")
    Files.createDirectories(dir.resolve("Sources/hello"))
    Files.writeString(dir.resolve("Sources/hello/main.swift"), mainText)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "package docs preview\nexit\n".byteInputStream(), PrintStream(bytes, true))
    return bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
  }

  @Test
  fun `the archives of both targets are written and previewed`() {
    // One full package build: both targets compiled in dependency order and the executable linked.
    val build = listOf(
      "build started: ${dir.fileName}",
      "  Compiling Greeter Greeter.swift",
      "  done: Compiling Greeter Greeter.swift (success)",
      "  Compiling hello main.swift",
      "  done: Compiling hello main.swift (success)",
      "  Linking hello",
      "  done: Linking hello (success)",
      "build finished: Build succeeded (success)")
    // The conversion prints its archive message once per run.
    val convert = listOf(
      "build started: ${dir.fileName}",
      "  simple: Generated documentation archive at:",
      "build finished: Build succeeded (success)")
    // The build events come twice, then the conversion twice, before the URLs and the two
    // archives' page trees, which are indented by nesting.
    assertEquals(build + build + convert + convert + listOf(
      "documentation performed",
      "open in browser: http://localhost:63342/${dir.fileName}/Hello/Greeter/documentation/greeter",
      "open in browser: http://localhost:63342/${dir.fileName}/Hello/hello/documentation/hello",
      "Greeter.doccarchive:",
      "  /documentation/greeter: Greeter (module) - Greetings for everyone.",
      "    /documentation/greeter/greeter: Greeter (struct) - Greets people by name.",
      "      /documentation/greeter/greeter/init(): init() (init)",
      "      /documentation/greeter/greeter/greet(_:loudly:): greet(_:loudly:) (method) - Returns the greeting for a name.",
      "    /documentation/greeter/gettingstarted: Getting Started (article) - Make a greeter.",
      "hello.doccarchive:",
      "  /documentation/hello: hello (module)"), docs("import Greeter\nprint(Greeter().greet(\"you\", loudly: false))\n"))
  }

  @Test
  fun `a build error stops the documentation before any archive`() {
    // Only one build appears and no conversion or URL follows, yet "documentation performed" is
    // still printed.
    assertEquals(listOf(
      "build started: ${dir.fileName}",
      "  Compiling Greeter Greeter.swift",
      "  done: Compiling Greeter Greeter.swift (success)",
      "  Compiling hello main.swift",
      "  error at main.swift:2:1: error: not done",
      "  done: Compiling hello main.swift (failure)",
      "build finished: Build failed (failure)",
      "documentation performed"), docs("import Greeter\n#error(\"not done\")\n"))
  }
}
