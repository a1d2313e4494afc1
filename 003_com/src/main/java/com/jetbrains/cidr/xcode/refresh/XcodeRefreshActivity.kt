/*
 * At project startup, compares the saved Xcode version with the current one and, when they differ,
 * queues a dumb-mode task that synchronously and recursively refreshes the new Xcode directory in
 * the virtual file system before saving the current version.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbModeTask
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.newvfs.RefreshQueue
import java.nio.file.Paths

private class XcodeRefreshActivity : StartupActivity.RequiredForSmartMode {

  override fun runActivity(project: Project) {
    val xcodeVersionStorageService = XcodeVersionStorageService.getInstance()
    val previousVersion = xcodeVersionStorageService.savedInstallationVersion
    val currentVersion = xcodeVersionStorageService.getCurrentInstallationVersion()

    // An unchanged version means nothing to refresh, so startup costs no task.
    if (previousVersion == currentVersion) return

    DumbService.getInstance(project).queueTask(object : DumbModeTask() {

      override fun performInDumbMode(indicator: ProgressIndicator) {
        val path = Paths.get(currentVersion.path)
        // If the path is not found in the file system, the task ends without saving, so the check
        // repeats on the next startup.
        val xcodeRoot = runReadAction { VfsUtil.findFile(path, false) } ?: return
        RefreshQueue.getInstance().refresh(false, true, null, xcodeRoot)

        // The version is saved only after the refresh, so a task that fails earlier is retried
        // next time.
        XcodeVersionStorageService.getInstance().saveVersion(currentVersion)
      }
    })
  }
}
