/*
 * Describes one change of the loaded Xcode model as six flags, one for each part of it. The
 * companion holds ready events for a change of targets, of references or of build settings; each
 * is an XcodeProjectEventImpl built with that one flag passed as true.
 */
package com.jetbrains.cidr.xcode.model

/**
 * What changed in the loaded Xcode projects; listeners of the workspace receive it.
 */
interface XcodeProjectEvent {
  val projectsChanged: Boolean
  val targetsChanged: Boolean
  val referencesChanged: Boolean
  val buildFilesChanged: Boolean
  val buildSettingsChanged: Boolean
  val workspaceStateChanged: Boolean

  companion object {
    @JvmField
    val TARGETS_CHANGED: XcodeProjectEvent = XcodeProjectEventImpl(targetsChanged = true)

    @JvmField
    val REFERENCES_CHANGED: XcodeProjectEvent = XcodeProjectEventImpl(referencesChanged = true)

    @JvmField
    val BUILD_SETTINGS_CHANGED: XcodeProjectEvent = XcodeProjectEventImpl(buildSettingsChanged = true)
  }
}
