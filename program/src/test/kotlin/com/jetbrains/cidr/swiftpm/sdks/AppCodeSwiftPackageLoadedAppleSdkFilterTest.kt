package com.jetbrains.cidr.swiftpm.sdks

import com.intellij.idea.PluginRegistry
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.cidr.CidrProjectOpenProcessor
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/** The SDKs a Swift package loads, as the registered filter takes them from the Resolve Contexts settings. */
class AppCodeSwiftPackageLoadedAppleSdkFilterTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  @Test
  fun `a package loads the SDKs the resolve contexts settings name`() {
    val dir = Files.createTempDirectory("HelloPackage").toFile()
    File("../samples/HelloPackage").copyRecursively(dir)
    File(dir, ".build/debug").mkdirs()
    // opened as the start opens a package folder: by the registered project-open processor that takes it
    val folder = VfsUtil.findFile(dir.toPath(), true)!!
    val project = PluginRegistry.beans("com.intellij.projectOpenProcessor").map { PluginRegistry.instance(it) }
      .filterIsInstance<CidrProjectOpenProcessor>().first { it.canOpenProject(folder) }.doOpenProject(folder, null, false)!!
    try {
      val packageProject = SwiftPackageManagerWorkspace.getInstance(project).swiftPackageProject!!
      // by default the simulators (and macOS) are loaded
      assertEquals(listOf("macosx14.2", "iphonesimulator17.2"), packageProject.loadedAppleSdks.map { it.name })
      val settings = XCUnloadedResolveContextsSettings.getInstance(project)
      settings.loadState(settings.getState().copy(loadedSdks = XCUnloadedResolveContextsSettings.Sdk.DEVICE))
      // devices: a simulator is not one, the Mac is
      assertEquals(listOf("macosx14.2", "iphoneos17.2"), packageProject.loadedAppleSdks.map { it.name })
    }
    finally {
      ProjectManager.getInstance().closeProject(project)
      dir.deleteRecursively()
    }
  }
}
