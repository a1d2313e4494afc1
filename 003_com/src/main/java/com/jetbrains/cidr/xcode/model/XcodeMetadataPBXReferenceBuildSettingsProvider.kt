/*
 * Supplies build settings for a PBX reference by asking the project's XcodeMetaData for its
 * preferred provider, and ties the staleness of those settings to the BuildConfigurationManager
 * tracker.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.jetbrains.cidr.execution.BuildConfigurationManager
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider

class XcodeMetadataPBXReferenceBuildSettingsProvider : PBXReferenceBuildSettingProvider {
  override fun getBuildSettings(reference: PBXReference, target: PBXTarget): BuildSettingsProvider? {
    // The target is used only to reach the project through its file; the provider itself is chosen
    // from the reference alone.
    return XcodeMetaData.getInstance(target.file.getProject()).getPreferredBuildSettingsProvider(reference)
  }

  override fun getModificationTracker(project: Project): ModificationTracker {
    // Uses BuildConfigurationManager's tracker rather than one from the metadata instance.
    return BuildConfigurationManager.getInstance(project).getModificationTracker()
  }
}
