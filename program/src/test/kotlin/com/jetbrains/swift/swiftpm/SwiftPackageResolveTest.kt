/*
 * Checks cross-target name resolution in Swift packages through the host's commands. Each target
 * is its own module, visible to another only by import, and edits, new files and package reloads
 * made during the session must show in later answers. Each test writes a manifest and sources into
 * a temporary folder and drives resolve, annotate, typing, newfile, goto and symbols commands. It
 * then deletes the folder and compares the non-blank output without "Opened " lines. Where the
 * standard library appears, its absolute path is cut down to Swift.swift before comparing.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.idea.Main
import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `resolve` in a package: each target is a source module of its own, whose names another target sees by `import`. */
class SwiftPackageResolveTest {
  @Test
  fun `an internal function of a library target typed in the session is inaccessible from the executable - the message names the target's module`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), "// swift-tools-version:5.7\nimport PackageDescription\nlet package = Package(\n  name: \"Shop\",\n" +
      "  targets: [\n    .target(name: \"Lib\"),\n    .executableTarget(name: \"App\", dependencies: [\"Lib\"]),\n  ]\n)\n")
    for (target in listOf("Lib", "App")) Files.createDirectories(dir.resolve("Sources/$target"))
    Files.writeString(dir.resolve("Sources/Lib/Lib.swift"), "public func helper() -> Int { 1 }\n")
    Files.writeString(dir.resolve("Sources/App/main.swift"), "import Lib\nlet h = helper()\n")
    // The range 1:1-1:7 covers the six letters of "public" and the escaped \b deletes them,
    // leaving helper internal to Lib.
    val out = runLoggingNoError(dir, "typing Sources/Lib/Lib.swift:1:1-1:7 \\b\nannotate Sources/App/main.swift\nexit\n")
    dir.toFile().deleteRecursively()
    assertEquals(listOf(
      "<caret> func helper() -> Int { 1 }",
      "1:8 [7,10) INFORMATION SWIFT_MODULE_NAME",
      "2:5 [15,16) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "2:7 [17,18) INFORMATION SWIFT_OPERATION_SIGN",
      "2:9 [19,25) ERROR 'helper()' is inaccessible due to 'internal' protection level (visible in Lib) | fixes: Make helper() public (visible in Lib); Create global function 'helper'",
      "2:9 [19,25) INFORMATION SWIFT_FUNCTION_CALL"), out.lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  @Test
  fun `a library target's function resolves through its import, a target not imported stays unseen, the executable's own names resolve`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "App",
        targets: [
          .target(name: "Core"),
          .target(name: "Other"),
          .executableTarget(name: "app", dependencies: ["Core", "Other"]),
        ]
      )
      """.trimIndent())
    for (target in listOf("Core", "Other", "app")) Files.createDirectories(dir.resolve("Sources/$target"))
    Files.writeString(dir.resolve("Sources/Core/Core.swift"), "public func helper() -> Int {\n  return 1\n}\n")
    Files.writeString(dir.resolve("Sources/Other/Other.swift"), "public func other() {}\n")
    Files.writeString(dir.resolve("Sources/app/main.swift"), "import Core\n\nprint(helper())\nother()\nlet n = own()\n")
    Files.writeString(dir.resolve("Sources/app/Own.swift"), "func own() -> Int { return 2 }\n")
    val bytes = ByteArrayOutputStream()
    // The four positions are helper inside print, the un-imported other(), Core in the import and
    // own() from a sibling file.
    Main.run(listOf(dir.toString()), "resolve Sources/app/main.swift:3:7\nresolve Sources/app/main.swift:4:1\nresolve Sources/app/main.swift:1:8\nresolve Sources/app/main.swift:5:9\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
    // other() stays unresolved because only Core is imported, although Other is a dependency. The
    // module name resolves to its folder, and own() needs no import within the same target.
    assertEquals(listOf(
      "Sources/Core/Core.swift:1:1 [0,42) public func helper() -> Int {",
      "unresolved",
      "Sources/Core",
      "Sources/app/Own.swift:1:1 [0,30) func own() -> Int { return 2 }"), out)
  }

  @Test
  fun `a type created in the session joins its folder's target - its use asked before resolves then, also in a dependent target - a taken or bad name stays refused`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Inventory",
        targets: [
          .target(name: "Model"),
          .executableTarget(name: "inv", dependencies: ["Model"]),
          .testTarget(name: "ModelTests", dependencies: ["Model"]),
        ]
      )
      """.trimIndent())
    for (target in listOf("Sources/Model", "Sources/inv", "Tests/ModelTests")) Files.createDirectories(dir.resolve(target))
    Files.writeString(dir.resolve("Sources/Model/Use.swift"), "func makeShelf() -> Shelf {\n    return Shelf()\n}\n")
    Files.writeString(dir.resolve("Sources/inv/main.swift"), "import Model\n\nprint(Shelf())\n")
    // Both uses of Shelf are asked before the file exists and again after newfile; a second
    // newfile with the same name and one with a hyphen in the name follow.
    val out = runLoggingNoError(dir, "resolve Sources/Model/Use.swift:1:21\nresolve Sources/inv/main.swift:3:7\nnewfile Sources/Model Shelf class\n" +
      "goto class Shel\ngoto symbol Shelf\nsymbols Sources/Model/Shelf.swift\nresolve Sources/Model/Use.swift:1:21\nannotate Sources/Model/Use.swift\n" +
      "resolve Sources/inv/main.swift:3:7\nnewfile Sources/Model Shelf class\nnewfile Sources/Model bad-name struct\nexit\n")
    dir.toFile().deleteRecursively()
    // The first two answers come from before newfile, which then echoes the created file. The file
    // starts with "import Foundation" and a blank line, 19 characters, so class Shelf spans
    // [19,34). The dependent executable's use then resolves to the same declaration.
    assertEquals(listOf(
      "unresolved",
      "unresolved",
      "created Sources/Model/Shelf.swift",
      "import Foundation",
      "class Shelf {",
      "}",
      "Shelf",
      "Shelf",
      "makeShelf()",
      "importStatement <unnamed>",
      "classDeclaration Model.Shelf : Shelf",
      "Sources/Model/Shelf.swift:3:1 [19,34) class Shelf {",
      "1:6 [5,14) INFORMATION SWIFT_FUNCTION_DECLARATION",
      "1:18 [17,18) INFORMATION SWIFT_OPERATION_SIGN",
      "1:19 [18,19) INFORMATION SWIFT_OPERATION_SIGN",
      "1:21 [20,25) INFORMATION SWIFT_CLASS_REFERENCE",
      "2:12 [39,44) INFORMATION SWIFT_CLASS_REFERENCE",
      "Sources/Model/Shelf.swift:3:1 [19,34) class Shelf {",
      "A file named 'Shelf.swift' already exists",
      "'bad-name' is not a valid name"), out.lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
  }

  @Test
  fun `after a typed edit in a target's file and in the dependent target's, Array members of the library's and of the other target's extensions resolve`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Shelf",
        targets: [
          .target(name: "Core"),
          .executableTarget(name: "app", dependencies: ["Core"]),
        ]
      )
      """.trimIndent())
    for (target in listOf("Core", "app")) Files.createDirectories(dir.resolve("Sources/$target"))
    Files.writeString(dir.resolve("Sources/Core/Book.swift"), "public struct Book {\n    public var title: String\n}\n\n" +
      "extension Array where Element == Book {\n    public func titles() -> [String] { map { $0.title } }\n}\n")
    Files.writeString(dir.resolve("Sources/app/main.swift"), "import Core\n\nvar order = [3, 1, 2]\norder.sort()\nlet names = [Book]().titles()\n")
    val out = runLoggingNoError(dir, "typing Sources/Core/Book.swift:3:2 \\n// note\nresolve Sources/app/main.swift:4:7\nresolve Sources/app/main.swift:5:22\n" +
      "typing Sources/app/main.swift:2:1 // two\nresolve Sources/app/main.swift:4:7\nresolve Sources/app/main.swift:5:22\nexit\n")
    dir.toFile().deleteRecursively()
    // Each typing echoes the whole edited file with its caret before the two resolve answers. The
    // standard library path before Swift.swift is stripped, so the lines do not depend on its
    // absolute location.
    assertEquals(listOf(
      "public struct Book {",
      "    public var title: String",
      "}",
      "// note<caret>",
      "extension Array where Element == Book {",
      "    public func titles() -> [String] { map { $0.title } }",
      "}",
      "Swift.swift:445:3 [20506,20533) public mutating func sort()",
      "Sources/Core/Book.swift:7:5 [105,158) public func titles() -> [String] { map { $0.title } }",
      "import Core",
      "// two<caret>",
      "var order = [3, 1, 2]",
      "order.sort()",
      "let names = [Book]().titles()",
      "Swift.swift:445:3 [20506,20533) public mutating func sort()",
      "Sources/Core/Book.swift:7:5 [105,158) public func titles() -> [String] { map { $0.title } }"),
      out.lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }.map { it.replace(Regex("""^\S*/(Swift\.swift:)"""), "$1") })
  }

  @Test
  fun `after the package is reloaded, the standard library's names resolve in each target`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Tally",
        targets: [
          .target(name: "Kit"),
          .executableTarget(name: "app", dependencies: ["Kit"]),
        ]
      )
      """.trimIndent())
    for (target in listOf("Kit", "app")) Files.createDirectories(dir.resolve("Sources/$target"))
    Files.writeString(dir.resolve("Sources/Kit/Kit.swift"), "func p() {\n    print(1)\n}\n")
    Files.writeString(dir.resolve("Sources/app/main.swift"), "import Kit\n\nprint(2)\n")
    // The Resolve action on the manifest runs first, so both resolves happen after the package is
    // reloaded.
    val out = runLoggingNoError(dir, "action SwiftPackageManager.Resolve Package.swift\nresolve Sources/Kit/Kit.swift:2:5\nresolve Sources/app/main.swift:3:1\nexit\n")
    dir.toFile().deleteRecursively()
    // The print in the library and the one in the executable lead to the same standard library
    // declaration.
    assertEquals(listOf(
      "performed",
      "Swift.swift:572:1 [26010,26096) public func print(_ items: Any..., separator: String = \" \", terminator: String = \"\\\\n\")",
      "Swift.swift:572:1 [26010,26096) public func print(_ items: Any..., separator: String = \" \", terminator: String = \"\\\\n\")"),
      out.lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }.map { it.replace(Regex("""^\S*/(Swift\.swift:)"""), "$1") })
  }
}
