/*
 * Settings page for the Swift package manager external system. It is built on the platform's
 * generic configurable, which pairs a per-project settings control with a system-wide one.
 */
package com.jetbrains.swift.swiftpm.settings

import com.intellij.openapi.externalSystem.service.settings.AbstractExternalSystemConfigurable
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerConstants
import com.jetbrains.swift.swiftpm.SwiftPackageManagerSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerSettingsListener
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings

class SwiftPackageManagerConfigurable(project: Project) : AbstractExternalSystemConfigurable<SwiftPackageManagerProjectSettings, SwiftPackageManagerSettingsListener, SwiftPackageManagerSettings>(project, SwiftPackageManagerConstants.SYSTEM_ID) {
  override fun getId() = "SwiftPackageManagerSettings"
  override fun getHelpTopic() = "swift.settings"
  /**
   * Projects added on this page start from the settings returned by createDefault.
   */
  override fun newProjectSettings() = SwiftPackageManagerProjectSettings.createDefault()
  override fun createProjectSettingsControl(settings: SwiftPackageManagerProjectSettings) = SwiftPackageManagerProjectSettingsControl(project, settings)
  /**
   * The system-wide control is built without the settings object passed to this method.
   */
  override fun createSystemSettingsControl(settings: SwiftPackageManagerSettings) = SwiftPackageManagerSettingsControl()
}
