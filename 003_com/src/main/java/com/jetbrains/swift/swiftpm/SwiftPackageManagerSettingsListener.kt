/*
 * Declares the listener type for SwiftPM settings changes and the message bus topic they are
 * published on.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.externalSystem.settings.ExternalSystemSettingsListener
import com.intellij.util.messages.Topic
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings

interface SwiftPackageManagerSettingsListener : ExternalSystemSettingsListener<SwiftPackageManagerProjectSettings> {
  companion object {
    /**
     * The topic's display name comes from the message bundle.
     */
    val TOPIC: Topic<SwiftPackageManagerSettingsListener> = Topic(
      SwiftPackageManagerBundle.message("swift.package.manager.settings"), SwiftPackageManagerSettingsListener::class.java
    )
  }
}
