/*
 * Connects the Swift package workspace to the platform's detection of unlinked projects. Package
 * manifests count as build files, and linking a path finds its manifest and loads the directory
 * that holds it. Link and unlink events from the package manager settings are relayed to the
 * platform's listener.
 */
package com.jetbrains.swift.swiftpm.project.autolink

import com.intellij.openapi.Disposable
import com.intellij.openapi.externalSystem.autolink.ExternalSystemProjectLinkListener
import com.intellij.openapi.externalSystem.autolink.ExternalSystemUnlinkedProjectAware
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.swiftpm.SwiftPackageManagerConstants
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerSettingsListener
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings
import java.io.File

class SwiftPackageUnlinkedProjectAware : ExternalSystemUnlinkedProjectAware {
  override val systemId: ProjectSystemId get() = SwiftPackageManagerConstants.SYSTEM_ID
  override fun isBuildFile(project: Project, buildFile: VirtualFile) = SwiftPackageManagerWorkspace.getInstance(project).isManifest(buildFile)

  override fun isLinkedProject(project: Project, externalProjectPath: String): Boolean {
    val workspace = SwiftPackageManagerWorkspace.getInstance(project)
    // The answer comes from workspace state alone. It is true when the workspace is linked, or
    // when it is a dependent workspace.
    return workspace.isLinked() || workspace.isDependentWorkspace
  }

  override fun linkAndLoadProject(project: Project, externalProjectPath: String) {
    // Null when no manifest is found for the path. In that case the error branch runs and nothing
    // gets linked.
    val manifest = SwiftPackageManifest.find(File(externalProjectPath))?.toPath()
    if (manifest != null) {
      // Links by the manifest's parent directory, not by the manifest file itself.
      SwiftPackageManagerWorkspace.getInstance(project).linkAndLoad(manifest.parent)
    } else {
      SwiftPackageManagerLog.LOG.error("Failed to link swift package, because no manifest present at $externalProjectPath")
    }
  }

  /**
   * Adapts the platform listener to the package manager's own settings listener. The subscription
   * is registered with parentDisposable, so it lasts as long as that disposable does.
   */
  override fun subscribe(project: Project, listener: ExternalSystemProjectLinkListener, parentDisposable: Disposable) {
    SwiftPackageManagerSettings.getInstance(project).subscribe(object : SwiftPackageManagerSettingsListener {
      override fun onProjectsLinked(settings: Collection<SwiftPackageManagerProjectSettings>) {
        // Each linked project is reported separately, by its externalProjectPath.
        for (linkedProjectSettings in settings) {
          val externalProjectPath = linkedProjectSettings.externalProjectPath
          listener.onProjectLinked(externalProjectPath)
        }
      }

      override fun onProjectsUnlinked(linkedProjectPaths: Set<String>) {
        for (path in linkedProjectPaths) {
          listener.onProjectUnlinked(path)
        }
      }
    }, parentDisposable)
  }
}
