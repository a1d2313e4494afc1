package com.jetbrains.cidr.xcode.model

/**
 * Hears the stages and changes of a project's Xcode workspace (subscribe through [XcodeProjectTrackers.subscribe]).
 */
interface XcodeProjectListener {
  /** The workspace was created for the project. */
  fun workspaceOpened() {}

  /** The workspace was loaded; the flag tells whether it changed while it was loading. */
  fun workspaceLoaded(workspaceChangedAfterLoading: Boolean) {}

  fun workspaceChanged(event: XcodeProjectEvent) {}

  /** The project switched to another project or workspace file (its workspace is opened anew). */
  fun switchedOpenContainer() {}

  /** A build of the project finished (products may have changed). */
  fun buildFinished() {}
}
