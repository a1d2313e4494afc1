/*
 * Runs the package group action of the project view on a copy of the HelloPackage sample, once on
 * Package.swift and once on a source file, and expects "performed" for the manifest and "disabled"
 * for the source.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** The Swift package group of the project view's menu: shown for a selected manifest, hidden for a source file. */
class SwiftPackageProjectViewGroupTest {
  @Test
  fun `the group is shown only for the package's manifest`() {
    val dir = Files.createTempDirectory("HelloPackage").toFile()
    // The sample path is relative, so it is resolved against the working directory the tests run
    // in.
    File("../samples/HelloPackage").copyRecursively(dir)
    try {
      val bytes = ByteArrayOutputStream()
      val commands = "action SwiftPackageManager.ProjectViewGroup Package.swift\n" +
                     "action SwiftPackageManager.ProjectViewGroup Sources/Greeter/Greeter.swift\nexit\n"
      Main.run(listOf(dir.path), commands.byteInputStream(), PrintStream(bytes, true))
      assertEquals(listOf("performed", "disabled"), bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") })
    }
    finally {
      // In finally, the copy is deleted even when the assertion fails.
      dir.deleteRecursively()
    }
  }
}
