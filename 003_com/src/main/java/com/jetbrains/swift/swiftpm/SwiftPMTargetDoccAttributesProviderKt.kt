/*
 * Finds two paths for a Swift package target: its DocC catalog under the target's sources, and the
 * output path for its generated archive. Both functions return null when the root they need cannot
 * be found.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.swift.settings.SwiftDoccTargetSettingsData
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import java.io.File
import java.nio.file.Path

internal fun doccCatalog(targetInfo: SwiftPackageManagerBuildTarget, project: Project): File? {
  val packageManagerWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
  // The package root is the first workspace root whose absolute path is a prefix of the target
  // manifest's path. If no root matches, or no virtual file exists there, no catalog is reported.
  val packageRoot =
    packageManagerWorkspace.swiftPackageRoots.firstOrNull { targetInfo.manifest.absoluteFile.toPath().startsWith(it.absoluteFile.toPath()) }?.toPath()
      ?.let { VirtualFileManager.getInstance().findFileByNioPath(it) }
    ?: return null
  val sourceRoot = targetInfo.targetInfo.getSourceRoot(packageRoot)
  if (sourceRoot != null) {
    // first *.docc directory found under the target's sources
    return File(sourceRoot.path).walk().filter { it.isDirectory && it.extension == "docc" }.firstOrNull()
  }
  return null
}

internal fun archiveDirectoryLocation(targetInfo: SwiftPackageManagerBuildTarget, packageInfo: SwiftPackageManifest.Package,
                                      project: Project): Path? {
  val packageManagerWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
  // In a standalone package project the root whose package name matches is used; otherwise the
  // project base directory is used.
  val projectDirectory = if (packageManagerWorkspace.isStandaloneSwiftPackageProject()) {
    packageManagerWorkspace.swiftPackageRoots.firstOrNull { packageManagerWorkspace.getPackageName(it) == packageInfo.name } ?: return null
  }
  else {
    project.basePath?.let { File(it) } ?: return null
  }
  // For a target named Foo this gives the directory plus .build/doccarchives/Foo.doccarchive.
  return projectDirectory.resolve(".build/doccarchives/${targetInfo.name}.doccarchive").toPath()
}

/**
 * Every option value is offered as configurable for package manager targets.
 */
internal val configurableOptions = SwiftDoccTargetSettingsData.Options.values().toSet()
