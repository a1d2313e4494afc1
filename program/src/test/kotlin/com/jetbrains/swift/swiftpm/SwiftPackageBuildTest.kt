/*
 * Builds small Swift packages through `package build TARGET` and compares the Build view events
 * the host prints. Each compile step shows as a start line, its diagnostics and a done line with
 * its outcome, followed by the build result. Every test writes a manifest and sources into a
 * temporary folder, runs the commands and deletes the folder. Before comparing, it drops blank,
 * "Opened " and "build started: " lines. The cases cover dependency order, diagnostic positions, a
 * failure the tool reports before compiling, local package dependencies, excluded folders and
 * unsaved typed text.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `package build TARGET`: the package build runs `swift build` and the build listener turns its output into Build view events. */
class SwiftPackageBuildTest {
  /**
   * Two commands in one session: Core alone, then the executable that depends on it.
   */
  @Test
  fun `steps in dependency order, a warning with its place, an error fails the build`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Tool",
        targets: [
          .target(name: "Core", path: "Lib"),
          .executableTarget(name: "tool", dependencies: ["Core"]),
        ]
      )
      """.trimIndent())
    Files.createDirectories(dir.resolve("Lib"))
    // The warning line starts with two spaces, so its # sits at column 3, hence Core.swift:2:3 in
    // the expected events.
    Files.writeString(dir.resolve("Lib/Core.swift"), "public let core = 1\n  #warning(\"check me\")\n")
    Files.createDirectories(dir.resolve("Sources/tool"))
    Files.writeString(dir.resolve("Sources/tool/main.swift"), "import Core\n#error(\"broken\")\n")
    val bytes = ByteArrayOutputStream()
    // Building tool builds its dependency Core again first, so Core's step and warning repeat
    // before tool's compile fails at main.swift:2:1.
    Main.run(listOf(dir.toString()), "package build Core\npackage build tool\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // Dropping "build started: " lines together with blank and "Opened " ones makes the list start
    // at the first step of each build.
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("build started: ") }
    assertEquals(listOf(
      "  Compiling Core Core.swift",
      "  warning at Core.swift:2:3: warning: check me",
      "  done: Compiling Core Core.swift (success)",
      "build finished: Build succeeded (success)",
      "result: succeeded",
      "  Compiling Core Core.swift",
      "  warning at Core.swift:2:3: warning: check me",
      "  done: Compiling Core Core.swift (success)",
      "  Compiling tool main.swift",
      "  error at main.swift:2:1: error: broken",
      "  done: Compiling tool main.swift (failure)",
      "build finished: Build failed (failure)",
      "result: failed"), out)
  }

  /**
   * The executable's build fails on the manifest, not on a compile, and the failure still becomes
   * a Build view event.
   */
  @Test
  fun `the tool's reason for a failed build reaches the Build view, every warning of a line is reported`() {
    val dir = Files.createTempDirectory("package")
    // The executable depends on "MathCor", a name no target or product has, so its build stops
    // before any compile step.
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Calc",
        targets: [
          .target(name: "MathCore"),
          .executableTarget(name: "calc", dependencies: ["MathCor"]),
        ]
      )
      """.trimIndent())
    Files.createDirectories(dir.resolve("Sources/MathCore"))
    // Both warnings share one line; the second # follows `#warning("one"); `, 17 characters, so it
    // is at column 18, and both are reported.
    Files.writeString(dir.resolve("Sources/MathCore/Math.swift"), "#warning(\"one\"); #warning(\"two\")\n")
    Files.createDirectories(dir.resolve("Sources/calc"))
    Files.writeString(dir.resolve("Sources/calc/main.swift"), "print(1)\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "package build MathCore\npackage build calc\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("build started: ") }
    // The tool's message becomes a single error event with no file place, directly followed by the
    // failed result.
    assertEquals(listOf(
      "  Compiling MathCore Math.swift",
      "  warning at Math.swift:1:1: warning: one",
      "  warning at Math.swift:1:18: warning: two",
      "  done: Compiling MathCore Math.swift (success)",
      "build finished: Build succeeded (success)",
      "result: succeeded",
      "  error: error: product 'MathCor' required by package is not found",
      "build finished: Build failed (failure)",
      "result: failed"), out)
  }

  @Test
  fun `a product of a local package dependency is compiled first, its warning reported`() {
    // root holds both packages side by side so Shapes can reach LogKit by the relative path
    // ../LogKit.
    val root = Files.createTempDirectory("packages")
    val dir = Files.createDirectories(root.resolve("Shapes"))
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Shapes",
        dependencies: [.package(path: "../LogKit")],
        targets: [
          .target(name: "Core"),
          .executableTarget(name: "shapetool", dependencies: ["Core", .product(name: "LogKit", package: "LogKit")]),
        ]
      )
      """.trimIndent())
    Files.createDirectories(dir.resolve("Sources/Core"))
    Files.writeString(dir.resolve("Sources/Core/Core.swift"), "public let core = 1\n")
    Files.createDirectories(dir.resolve("Sources/shapetool"))
    Files.writeString(dir.resolve("Sources/shapetool/main.swift"), "import Core\nimport LogKit\n")
    Files.createDirectories(root.resolve("LogKit/Sources/LogKit"))
    Files.writeString(root.resolve("LogKit/Package.swift"), "// swift-tools-version:5.7\nimport PackageDescription\n" +
      "let package = Package(name: \"LogKit\", products: [.library(name: \"LogKit\", targets: [\"LogKit\"])], targets: [.target(name: \"LogKit\")])\n")
    Files.writeString(root.resolve("LogKit/Sources/LogKit/Log.swift"), "public func log() {}\n#warning(\"log format\")\n")
    val bytes = ByteArrayOutputStream()
    // Only the executable is built; its own Core target and the LogKit product are compiled before
    // it, then it is linked.
    Main.run(listOf(dir.toString()), "package build shapetool\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // Deleting root removes both packages.
    root.toFile().deleteRecursively()
    assertEquals(listOf(
      "  Compiling Core Core.swift",
      "  done: Compiling Core Core.swift (success)",
      "  Compiling LogKit Log.swift",
      "  warning at Log.swift:2:1: warning: log format",
      "  done: Compiling LogKit Log.swift (success)",
      "  Compiling shapetool main.swift",
      "  done: Compiling shapetool main.swift (success)",
      "  Linking shapetool",
      "  done: Linking shapetool (success)",
      "build finished: Build succeeded (success)",
      "result: succeeded"),
      bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("build started: ") })
  }

  @Test
  fun `a target's excluded folder is not compiled`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), "// swift-tools-version:5.7\nimport PackageDescription\n" +
      "let package = Package(name: \"Kit\", targets: [.target(name: \"Kit\", exclude: [\"Old\"])])\n")
    Files.createDirectories(dir.resolve("Sources/Kit/Old"))
    Files.writeString(dir.resolve("Sources/Kit/Kit.swift"), "public let kit = 1\n")
    // The excluded folder holds a file with #error, so a successful build shows it was not
    // compiled.
    Files.writeString(dir.resolve("Sources/Kit/Old/Legacy.swift"), "#error(\"excluded\")\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "package build Kit\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals(listOf("  Compiling Kit Kit.swift", "  done: Compiling Kit Kit.swift (success)", "build finished: Build succeeded (success)", "result: succeeded"),
                 bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("build started: ") })
  }

  @Test
  fun `the build compiles the typed text, saved as the IDE saves before a build`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), "// swift-tools-version:5.7\nimport PackageDescription\n" +
      "let package = Package(name: \"Shop\", targets: [.target(name: \"Model\")])\n")
    Files.createDirectories(dir.resolve("Sources/Model"))
    Files.writeString(dir.resolve("Sources/Model/Item.swift"), "public struct Item {}\n")
    // The typed text goes before the first line and the test never writes it to disk; the escaped
    // \n becomes a line break, as the echoed editor text shows.
    val out = runLoggingNoError(dir, "typing Sources/Model/Item.swift:1:1 #error(\"stop\")\\n\npackage build Model\nexit\n")
    dir.toFile().deleteRecursively()
    // The first two lines echo the edited document with its caret; the error at Item.swift:1:1
    // comes from the typed #error, so the build saw the unsaved text.
    assertEquals(listOf("#error(\"stop\")", "<caret>public struct Item {}", "  Compiling Model Item.swift",
                        "  error at Item.swift:1:1: error: stop", "  done: Compiling Model Item.swift (failure)",
                        "build finished: Build failed (failure)", "result: failed"),
                 out.lines().filter { it.isNotBlank() && !it.startsWith("Opened ") && !it.startsWith("build started: ") })
  }
}
