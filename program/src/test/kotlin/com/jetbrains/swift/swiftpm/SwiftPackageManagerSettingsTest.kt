/*
 * Covers the Swift Package Manager settings in two ways. Directly, a project is linked through
 * SwiftPackageManagerSettings, a subscriber must hear of it, and the linked path must survive a
 * save and load into a new instance. Through the host's `settings` command, the package manager's
 * settings page is listed and then given a changed value.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.idea.ProjectImpl
import com.intellij.openapi.externalSystem.settings.ExternalSystemSettingsListener
import com.intellij.openapi.util.Disposer
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Path

class SwiftPackageManagerSettingsTest {
  @Test
  fun `linked packages are announced to subscribers and kept through the saved state`() {
    val project = ProjectImpl(Path.of("Sample"))
    val settings = SwiftPackageManagerSettings(project)
    val linked = ArrayList<String?>()
    // The listener copies each announced externalProjectPath into linked.
    settings.subscribe(object : ExternalSystemSettingsListener<SwiftPackageManagerProjectSettings> {
      override fun onProjectsLinked(settings: Collection<SwiftPackageManagerProjectSettings>) {
        settings.mapTo(linked) { it.externalProjectPath }
      }
    }, Disposer.newDisposable())

    val pkg = SwiftPackageManagerProjectSettings.createDefault()
    pkg.externalProjectPath = "/work/Package"
    settings.linkProject(pkg)
    // linkProject notifies subscribers at once with the new settings.
    assertEquals(listOf("/work/Package"), linked)

    // A fresh instance on the same project starts from the state saved by the first, as a reload
    // would.
    val reloaded = SwiftPackageManagerSettings(project)
    reloaded.loadState(settings.getState())
    assertEquals(listOf("/work/Package"), reloaded.linkedProjectsSettings.map { it.externalProjectPath })
  }

  @Test
  fun `the package manager's settings page shows the toolchain field, a changed path is refused off the Mac`() {
    val dir = java.nio.file.Files.createTempDirectory("package")
    java.nio.file.Files.writeString(dir.resolve("Package.swift"), "// swift-tools-version:5.7\nimport PackageDescription\nlet package = Package(name: \"P\")\n")
    val bytes = java.io.ByteArrayOutputStream()
    // The first command lists the page's one field, empty; the second sets it and is refused with
    // the page's message.
    com.intellij.idea.Main.run(listOf(dir.toString()), "settings SwiftPackageManagerSettings\nsettings SwiftPackageManagerSettings myToolchainDirField=/opt/swift\nexit\n".byteInputStream(),
                               java.io.PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // the toolchain layouts are the Mac's (plugin.xml, os="mac"): elsewhere no toolchain is supported
    assertEquals(listOf("myToolchainDirField=", "not applied: This platform is not supported"),
                 bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() })
  }
}
