package com.jetbrains.swift.swiftpm.manifest

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace.State
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerExecutionHelper
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest.Package
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest.Target
import com.jetbrains.swift.swiftpm.project.SwiftPackageProject

internal class SwiftPackageManagerMainManifestHandler(
  manifest: VirtualFile,
  project: Project,
) : SwiftPackageManagerManifestHandler(manifest, project) {

  /**
   * Resolves the package description of "Package.swift" file, sets up its targets
   * and registers it as a main manifest of the [state].
   */
  fun adoptManifest(state: State, progressIndicator: ProgressIndicator, swiftPackageProject: SwiftPackageProject) {
    val helper = SwiftPackageManagerExecutionHelper.getInstance()
    val manifest = VfsUtil.virtualToIoFile(manifest)
    val packageInfo = helper.resolveProjectInfo(manifest, progressIndicator)
    setUpTargets(state, packageInfo, swiftPackageProject)
    // The package is registered only after its targets are set up; if resolving or setup throws,
    // nothing is added.
    state.packageMainManifests.add(packageInfo)
  }

  /**
   * Creates missing target source roots before the targets are set up.
   */
  override fun setUpTargets(state: State, packageInfo: Package, swiftPackageProject: SwiftPackageProject) {
    // Source roots are created before the base setup runs, so every target already has a directory
    // when it is set up.
    packageInfo.targets.forEach { target -> createTargetSourceRootIfNeeded(target) }
    super.setUpTargets(state, packageInfo, swiftPackageProject)
  }

  /**
   * Configures the target specified by [targetId] and marks it as local
   */
  override fun configureTarget(state: State, targetId: SwiftPackageManagerTargetId) {
    super.configureTarget(state, targetId)
    // Recorded only after the base configuration has finished for this target.
    state.localTargetIds += targetId
  }

  private fun createTargetSourceRootIfNeeded(targetInfo: Target) {
    if (targetInfo.getSourceRoot(manifest.parent) == null) {
      // Blocks the calling thread until the directory exists, so the base setup that follows sees
      // it.
      ApplicationManager.getApplication().invokeAndWait {
        val parent = manifest.parent
        createDefaultSourceRoot(parent, targetInfo)
      }
    }
  }

  /**
   * Creates a source directory for specified module according to the naming rules
   */
  private fun createDefaultSourceRoot(rootDir: VirtualFile, targetInfo: Target): VirtualFile {
    val defaultSourcesSubdir = "Sources"
    val defaultTestsSubdir = "Tests"
    val defaultPluginsSubdir = "Plugins"

    // An explicit path wins. Otherwise the plugin check comes before the test check, e.g. a plain
    // target "Core" gets "Sources/Core".
    val dirName = targetInfo.path ?: when {
      targetInfo.isPlugin -> "$defaultPluginsSubdir/${targetInfo.name}"
      targetInfo.isTest -> "$defaultTestsSubdir/${targetInfo.name}"
      else -> "$defaultSourcesSubdir/${targetInfo.name}"
    }
    // Creates any missing intermediate directories; the VFS change needs a write action.
    return runWriteAction { VfsUtil.createDirectoryIfMissing(rootDir, dirName) }
  }
}
