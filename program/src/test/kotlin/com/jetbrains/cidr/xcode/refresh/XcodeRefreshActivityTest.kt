/*
 * Saves an Xcode build and path that differ from the installation. It then opens a copy of a
 * sample project so the start activity runs, and checks that both saved properties now hold the
 * installation's build and folder. The project is closed and the copy deleted even when the check
 * fails.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/** The start's Xcode refresh (XcodeRefreshActivity): an installation other than the saved one is refreshed and saved. */
class XcodeRefreshActivityTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  @Test
  fun `the start saves the installation's build and folder once they differ from the saved ones`() {
    val properties = PropertiesComponent.getInstance()
    // Both values differ from the installation, so the activity has to write new ones.
    properties.setValue("xcode.version", "14A309")
    properties.setValue("xcode.path", "/Applications/Xcode-14.app")
    val dir = Files.createTempDirectory("HelloSwift").toFile()
    File("../samples/HelloSwift").copyRecursively(dir)
    // Opening the project runs the activities registered for project start.
    val project = Main.openProject(dir.toPath())
    try {
      // the stand-in installation (system property xcode.path): its Contents/version.plist names build 15C500b
      assertEquals(listOf("15C500b", File(System.getProperty("xcode.path")).path),
                   listOf(properties.getValue("xcode.version"), properties.getValue("xcode.path")))
    }
    finally {
      // Closing comes before deleting, so no open project points at a removed folder.
      ProjectManager.getInstance().closeProject(project)
      dir.deleteRecursively()
    }
  }
}
