/*
 * Holds an immutable set of change flags describing one Xcode project event, each false by
 * default.
 */
package com.jetbrains.cidr.xcode.model

data class XcodeProjectEventImpl(
  override val projectsChanged: Boolean = false,
  override val targetsChanged: Boolean = false,
  override val referencesChanged: Boolean = false,
  override val buildFilesChanged: Boolean = false,
  override val buildSettingsChanged: Boolean = false,
  override val workspaceStateChanged: Boolean = false
) : XcodeProjectEvent {
}
