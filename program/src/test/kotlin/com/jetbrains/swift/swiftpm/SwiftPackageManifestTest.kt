/*
 * Opens a package whose manifest imports PackageDescription and runs resolve, complete and
 * annotate on it, checking that the manifest is analysed against that module's declarations. The
 * `.target` call resolves to its declaration. Completion after the dot lists the target factories.
 * Annotate reports highlighting ranges for argument labels, calls and names.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** A package's manifest: its configuration's `-I` switch finds the toolchain's PackageDescription module. */
class SwiftPackageManifestTest {
  @Test
  fun `target factories resolve into PackageDescription, complete after the dot, their labels are annotated`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Shop",
        targets: [
          .target(name: "Core", dependencies: []),
          .testTarget(name: "CoreTests", dependencies: ["Core"]),
        ]
      )
      """.trimIndent())
    val bytes = ByteArrayOutputStream()
    // 6:6 is the t of `.target` on the sixth manifest line, after four spaces and the dot; resolve
    // and complete share that position.
    Main.run(listOf(dir.toString()), "resolve Package.swift:6:6\ncomplete Package.swift:6:6\nannotate Package.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // the module's file is in memory when just read, else in the module cache under the host's system folder
    val cache = Regex("^" + Regex.escape(com.intellij.openapi.application.PathManager.getSystemPath() + "/ModuleCache/") + """\S*/""")
    val out = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }.map { it.replace(cache, "") }
    // Each annotation is line:column, a half-open offset range, severity and key. For 2:8 the
    // first line plus its newline is 27 characters and "import " adds 7, so PackageDescription
    // spans [34,52).
    assertEquals(listOf(
      "PackageDescription.swift:98:3 [3463,3725) public static func target(name: String, dependencies: [Target.Dependency] = [], path: String? = nil, exclude: [String] = [], sources: [String]? = nil, resources: [Resource]? = nil, publicHeadersPath: String? = nil, swiftSettings: [SwiftSetting]? = nil) -> Target",
      "executableTarget", "systemLibrary", "target", "testTarget",
      "2:8 [34,52) INFORMATION SWIFT_MODULE_NAME",
      "3:5 [57,64) INFORMATION SWIFT_GLOBAL_VARIABLE",
      "3:13 [65,66) INFORMATION SWIFT_OPERATION_SIGN",
      "3:15 [67,74) INFORMATION SWIFT_CLASS_REFERENCE",
      "4:3 [78,82) INFORMATION SWIFT_ARGUMENT_LABEL",
      "5:3 [94,101) INFORMATION SWIFT_ARGUMENT_LABEL",
      "6:6 [110,116) INFORMATION SWIFT_FUNCTION_CALL",
      "6:13 [117,121) INFORMATION SWIFT_ARGUMENT_LABEL",
      "6:27 [131,143) INFORMATION SWIFT_ARGUMENT_LABEL",
      "7:6 [155,165) INFORMATION SWIFT_FUNCTION_CALL",
      "7:17 [166,170) INFORMATION SWIFT_ARGUMENT_LABEL",
      "7:36 [185,197) INFORMATION SWIFT_ARGUMENT_LABEL"
      ), out)
  }
}
