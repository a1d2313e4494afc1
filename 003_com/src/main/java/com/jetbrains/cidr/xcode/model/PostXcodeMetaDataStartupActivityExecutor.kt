/*
 * Runs as a startup activity once the OC workspace is initialized, and registers two deferred
 * callbacks on the project. One runs the appcode.runAfterXcodeMetaDataIsInitialized extensions
 * when Xcode metadata is initialized. The other runs the appcode.runAfterXcodeMetaDataIsLoaded
 * extensions when that metadata is loaded.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCWorkspaceInitializationUtil
import com.jetbrains.cidr.lang.workspace.RunAfterOCWorkspaceIsInitialized
import com.jetbrains.cidr.plugin.AppCodeDisposableRoot

class PostXcodeMetaDataStartupActivityExecutor : RunAfterOCWorkspaceIsInitialized {
  companion object {
    private val INITIALIZED_EP_NAME =
      ExtensionPointName<RunAfterXcodeMetaDataIsInitialized>("appcode.runAfterXcodeMetaDataIsInitialized")
    private val LOADED_EP_NAME =
      ExtensionPointName<RunAfterXcodeMetaDataIsLoaded>("appcode.runAfterXcodeMetaDataIsLoaded")
  }

  override fun runActivity(project: Project) {
    // Both registrations pass the project's AppCodeDisposableRoot as their disposable, which ties
    // their lifetime to it.
    val disposable = AppCodeDisposableRoot.getInstance(project)
    project.runWhenOrIfXcodeMetaDataIsInitialized(disposable) {
      OCWorkspaceInitializationUtil.runCidrActivities(project, INITIALIZED_EP_NAME)
    }

    project.runWhenOrIfXcodeMetaDataIsLoaded(disposable) {
      OCWorkspaceInitializationUtil.runCidrActivities(project, LOADED_EP_NAME)
    }
  }
}
