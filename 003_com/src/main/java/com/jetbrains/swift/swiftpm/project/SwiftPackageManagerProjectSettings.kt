/*
 * External-system settings for a Swift package. The private constructor means instances come only
 * from createDefault or clone.
 */
package com.jetbrains.swift.swiftpm.project

import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings
import kotlin.jvm.JvmStatic

class SwiftPackageManagerProjectSettings private constructor() : ExternalProjectSettings() {
  companion object {
    @JvmStatic
    fun createDefault(): SwiftPackageManagerProjectSettings {
      val settings = SwiftPackageManagerProjectSettings()
      // Applies the base class's defaults for a newly linked project.
      settings.setupNewProjectDefault()
      return settings
    }
  }

  override fun clone(): SwiftPackageManagerProjectSettings {
    val settings = SwiftPackageManagerProjectSettings()
    // copyTo fills in the base ExternalProjectSettings fields, so the clone matches the original.
    copyTo(settings)
    return settings
  }
}
