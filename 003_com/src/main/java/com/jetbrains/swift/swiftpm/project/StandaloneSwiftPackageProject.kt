/*
 * Wraps a Swift package opened on its own, as opposed to one inside a larger workspace, whose
 * single root is the package directory and whose build output goes to a ".build" folder beside the
 * manifest. Instances come only from create, which finds the manifest, builds the object and calls
 * init before handing it out. The overrides then resolve products, caches and derived sources
 * under buildRoot's "debug" folder. Dependency resolution and update are passed on to
 * StandaloneSwiftPackageProjectTasks.
 */
package com.jetbrains.swift.swiftpm.project

import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionTarget
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.actions.StandaloneSwiftPackageProjectTasks
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerResolveListener
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import java.io.File

class StandaloneSwiftPackageProject private constructor(
  project: Project,
  packageDir: VirtualFile,
  buildDir: File) : SwiftPackageProject(project, packageDir,
                                        setOf(VfsUtil.virtualToIoFile(packageDir)),
                                        buildDir) {
  companion object {
    // This method should be called from dispatch thread!
    fun create(candidatePackageDir: File, project: Project): StandaloneSwiftPackageProject? {
      // Fails fast off the dispatch thread, because the write action below has to run there.
      ApplicationManager.getApplication().assertIsDispatchThread()
      val packageFile = SwiftPackageManifest.find(candidatePackageDir)
      // The VFS lookup refreshes the file system (second argument true), so it runs inside a write
      // action. A null manifest or an unresolvable file makes packageDir null.
      val packageDir = runWriteAction {
        packageFile?.let { VfsUtil.findFileByIoFile(it, true)?.parent }
      }
      if (packageDir != null) {
        val buildDir = File(VfsUtil.virtualToIoFile(packageDir), ".build")
        val projectInPackage = StandaloneSwiftPackageProject(project, packageDir, buildDir)
        // init must run before the object is returned, so callers never see an uninitialised
        // project.
        projectInPackage.init()
        return projectInPackage
      }
      return null
    }
  }

  /**
   * The listener and progress indicator are passed on in the order the task helper expects, which
   * differs from updateDependencies below.
   */
  override fun resolveDependencies(swiftPackageResolveListener: SwiftPackageManagerResolveListener,
                                   progressIndicator: ProgressIndicator) {
    StandaloneSwiftPackageProjectTasks.resolveDependencies(project, swiftPackageResolveListener, progressIndicator)
  }

  override fun updateDependencies(listener: SwiftPackageManagerResolveListener,
                                  indicator: ProgressIndicator) {
    StandaloneSwiftPackageProjectTasks.updateDependencies(project, indicator, listener)
  }

  override fun getProduct(buildTarget: SwiftPackageManagerBuildTarget, executionTargetSdk: AppleSdkBase): File {
    // Example: a test target in package "Foo" maps to buildRoot/debug/FooPackageTests.xctest. A
    // non-test target "App" maps to debug/App.exe on Windows and to debug/App elsewhere.
    return if (buildTarget.isTest) {
      File(buildRoot, "debug/${buildTarget.targetId.packageName}PackageTests.xctest")
    } else {
      File(buildRoot, "debug/${buildTarget.targetId.targetName}${if (SystemInfo.isWindows) ".exe" else ""}")
    }
  }

  override fun isCompatible(target: ExecutionTarget): Boolean {
    // AppCode is checked first, so if both products are present only non-default targets match.
    // CLion and any other host accept only DefaultExecutionTarget.
    return when {
      PluginUtils.hasAppCode() -> target !is DefaultExecutionTarget
      PluginUtils.hasCLion() -> target is DefaultExecutionTarget
      else -> target is DefaultExecutionTarget
    }
  }

  override fun collectRootsInfo(info: OCRootsSynchronizer.RootsInfo) {
    super.collectRootsInfo(info)
    val explicitExcludeFolders = info.explicitExcludeFolders
    // For each package root, this excludes its direct children ending in .xcodeproj or
    // .xcworkspace, and always excludes root/.swiftpm even if it is absent. If listFiles returns
    // null, only .swiftpm is added.
    explicitExcludeFolders.addAll(swiftPackageRoots.flatMap { root ->
      (root.listFiles()?.filter {
        it.exists() && (FileUtil.extensionEquals(it.absolutePath, "xcodeproj") || FileUtil.extensionEquals(it.absolutePath, "xcworkspace"))
      } ?: listOf()) + root.resolve(".swiftpm")
    })
  }

  override fun getResolvedPackageFile(): File? {
    val file = File(VfsUtil.virtualToIoFile(projectDir), "Package.resolved")
    // Returns null when Package.resolved is missing or is a directory.
    return if (file.isFile) file else null
  }

  override fun getModuleCacheDir(): File {
    return buildRoot.resolve("debug").resolve("ModuleCache")
  }

  override fun getDerivedSourcesDir(targetId: SwiftPackageManagerTargetId): File {
    return buildRoot.resolve("debug").resolve("${targetId.moduleName}.build").resolve("DerivedSources")
  }
}
