/*
 * Wraps a generic external-system settings listener so that it can subscribe to the SwiftPM
 * settings topic: each event this adapter overrides goes to the wrapped listener unchanged, with
 * nothing filtered or added.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.externalSystem.settings.ExternalSystemSettingsListener
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings

/**
 * Lets a generic external-system listener subscribe to [SwiftPackageManagerSettingsListener.TOPIC]: every event is handed
 * on to the wrapped listener.
 */
internal class SwiftPackageManagerDelegatingSettingsAdapter(
  private val delegate: ExternalSystemSettingsListener<SwiftPackageManagerProjectSettings>
) : SwiftPackageManagerSettingsListener {
  override fun onProjectsLinked(settings: Collection<SwiftPackageManagerProjectSettings>) {
    delegate.onProjectsLinked(settings)
  }

  /**
   * Unlinked projects come only as their linked paths, not as settings objects, and are handed on
   * in that form.
   */
  override fun onProjectsUnlinked(linkedProjectPaths: Set<String>) {
    delegate.onProjectsUnlinked(linkedProjectPaths)
  }

  override fun onProjectsLoaded(settings: Collection<SwiftPackageManagerProjectSettings>) {
    delegate.onProjectsLoaded(settings)
  }
}
