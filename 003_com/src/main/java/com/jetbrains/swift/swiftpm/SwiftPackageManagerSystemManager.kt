/*
 * Registers SwiftPM as an external build system. It gives the platform its system id, providers
 * that look up the project and local settings services, the resolver and task manager classes, and
 * a file chooser for picking a package to link. Through ExternalSystemAutoImportAware it also maps
 * a changed file to the manifest path that needs reimporting and lists the manifest files to
 * watch. Both of these ask SwiftPackageManagerWorkspace.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.execution.configurations.SimpleJavaParameters
import com.intellij.openapi.externalSystem.ExternalSystemAutoImportAware
import com.intellij.openapi.externalSystem.ExternalSystemManager
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.service.project.ExternalSystemProjectResolver
import com.intellij.openapi.externalSystem.task.ExternalSystemTaskManager
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Function
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerExecutionSettings
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectResolver
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings
import java.io.File

class SwiftPackageManagerSystemManager : ExternalSystemManager<SwiftPackageManagerProjectSettings,
    SwiftPackageManagerSettingsListener,
    SwiftPackageManagerSettings,
    SwiftPackageManagerLocalSettings,
    SwiftPackageManagerExecutionSettings>,
    ExternalSystemAutoImportAware {

  override fun getSystemId(): ProjectSystemId {
    return SwiftPackageManagerConstants.SYSTEM_ID;
  }

  // each of the following methods return a provider with a function that by given project will return the corresponding settings
  override fun getSettingsProvider(): Function<Project, SwiftPackageManagerSettings> {
    // Each call returns a new function, and every lookup fetches the project's settings service,
    // so no settings object is cached here.
    return Function<Project, SwiftPackageManagerSettings> { project: Project ->
      SwiftPackageManagerSettings.getInstance(
        project
      )
    }
  }

  override fun getLocalSettingsProvider(): Function<Project, SwiftPackageManagerLocalSettings> {
    return Function<Project, SwiftPackageManagerLocalSettings> { project: Project ->
      SwiftPackageManagerLocalSettings.getInstance(
        project
      )
    }
  }

  override fun enhanceRemoteProcessing(parameters: SimpleJavaParameters) {
  }

  override fun getExecutionSettingsProvider(): Function<Pair<Project, String>, SwiftPackageManagerExecutionSettings> {
    return Function<Pair<Project, String>, SwiftPackageManagerExecutionSettings> { pair: Pair<Project, String> ->
      val project = pair.first
      val projectPath = pair.second
      SwiftPackageManagerExecutionSettings()
    }
  }

  override fun getProjectResolverClass(): Class<out ExternalSystemProjectResolver<SwiftPackageManagerExecutionSettings>> {
    // The platform instantiates the resolver from this class when a linked package is imported or
    // refreshed.
    return SwiftPackageManagerProjectResolver::class.java
  }

  override fun getTaskManagerClass(): Class<out ExternalSystemTaskManager<SwiftPackageManagerExecutionSettings>> {
    return SwiftPackageManagerTaskManager::class.java
  }

  override fun getExternalProjectDescriptor(): FileChooserDescriptor {
    // Only single files can be chosen, not folders, jars or several at once. A file is selectable
    // only when SwiftPackageManifest.find maps it to itself.
    return object : FileChooserDescriptor(true, false, false, false, false, false) {
      override fun isFileSelectable(file: VirtualFile?): Boolean {
        return super.isFileSelectable(file) && file != null && SwiftPackageManifest.find(file) == file
      }
    }
  }

  /**
   * Returns null when the path is not a manifest, when the workspace has no state yet, or when no
   * known manifest equals the changed file. Otherwise it returns the absolute path of the first
   * match.
   */
  override fun getAffectedExternalProjectPath(changedFileOrDirPath: String, project: Project): String? {
    val changedFile = File(changedFileOrDirPath);
    val workspace = SwiftPackageManagerWorkspace.getInstance(project);
    if (!workspace.isManifest(changedFile)) {
      return null;
    }
    val state = workspace.state ?: return null;
    val affectedManifest = state.manifests.values.firstOrNull { manifest -> changedFile == manifest };
    return affectedManifest?.getAbsolutePath();
  }

  override fun getAffectedExternalProjectFiles(projectPath: String?, project: Project): List<File> {
    val workspace = SwiftPackageManagerWorkspace.getInstance(project);
    // Auto-import watches every package manifest the workspace knows of.
    return workspace.packageManifests;
  }
}
