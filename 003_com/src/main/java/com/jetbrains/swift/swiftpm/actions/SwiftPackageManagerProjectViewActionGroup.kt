/*
 * Shows or hides the Swift package action group in the project view, depending on the current
 * selection. The update runs on a background thread, and it shows the group only when the
 * workspace holds a Swift package project and the single selected node is one of three things: a
 * package dependency, a directory the workspace treats as a package root, or a file that
 * SwiftPackageManifest.isValid accepts. Every other case, including a missing project or missing
 * selection data, hides and disables the group.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiFileSystemItem
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.codeinsight.resolve.SwiftPackageManagerDependenciesManager
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest

class SwiftPackageManagerProjectViewActionGroup : DefaultActionGroup(), DumbAware {
  /**
   * With BGT, update and isAvailable are called off the UI thread, so the checks below only read
   * workspace and file data.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.setEnabledAndVisible(isAvailable(e))
  }

  private fun isAvailable(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    val projectWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
    if (!projectWorkspace.hasSwiftPackageProject()) return false

    val selectedItems = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: return false
    // singleOrNull passes null here when the selection is empty or holds several items, so
    // multi-selection never reaches the true branches.
    when (val selected = AbstractProjectViewPane.extractValueFromNode(selectedItems.singleOrNull())) {
      is SwiftPackageManagerDependenciesManager.SwiftPackageData -> return true
      is PsiFileSystemItem -> {
        return if (selected.isDirectory) {
          // The directory is converted to a java.io.File because isSwiftPackageRoot is asked about
          // an IO file, not a virtual file.
          val root = VfsUtil.virtualToIoFile(selected.virtualFile)
          projectWorkspace.isSwiftPackageRoot(root)
        }
        else {
          SwiftPackageManifest.isValid(selected.virtualFile)
        }
      }
      else -> return false
    }
  }
}
