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
    settings.subscribe(object : ExternalSystemSettingsListener<SwiftPackageManagerProjectSettings> {
      override fun onProjectsLinked(settings: Collection<SwiftPackageManagerProjectSettings>) {
        settings.mapTo(linked) { it.externalProjectPath }
      }
    }, Disposer.newDisposable())

    val pkg = SwiftPackageManagerProjectSettings.createDefault()
    pkg.externalProjectPath = "/work/Package"
    settings.linkProject(pkg)
    assertEquals(listOf("/work/Package"), linked)

    val reloaded = SwiftPackageManagerSettings(project)
    reloaded.loadState(settings.getState())
    assertEquals(listOf("/work/Package"), reloaded.linkedProjectsSettings.map { it.externalProjectPath })
  }
}
