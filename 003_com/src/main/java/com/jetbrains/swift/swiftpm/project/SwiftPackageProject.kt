/*
 * Models a Swift package project tied to one build directory: it tracks which declared package
 * roots still exist, reads resolved dependencies, and feeds targets and IDE roots into workspace
 * state. After construction, init ties disposal to the workspace, reads dependencies once and
 * subscribes a file listener that drops and restores declared roots as they are deleted, moved,
 * created or copied. collectTargetsInfo fills a workspace State in a fixed order: dependency
 * manifests first, then root manifests, then the state name. Subclasses supply dependency
 * resolution and updating, product lookup, compatibility checks and the cache and derived-source
 * directories.
 */
package com.jetbrains.swift.swiftpm.project

import com.intellij.execution.ExecutionTarget
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.AppleSdkManagerBase
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerResolveListener
import com.jetbrains.swift.swiftpm.codeinsight.resolve.SwiftPackageManagerDependenciesManager
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerExecutionHelper
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManagerMainManifestHandler
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManagerManifestHandler
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import com.jetbrains.swift.swiftpm.sdks.SwiftPackageLoadedAppleSdkFilter
import java.io.File

abstract class SwiftPackageProject(
  protected val project: Project,
  val projectDir: VirtualFile,
  private val declaredPackageRoots: Set<File>,
  val buildRoot: File,
  private val declaredRemotePackageDependencyUrls: Set<String> = emptySet()
) : Disposable {

  protected val workspace = SwiftPackageManagerWorkspace.getInstance(project)

  /**
   * Dependency checkouts live here; collectRootsInfo excludes every other entry of the build root
   * but keeps this one indexed.
   */
  val checkoutsRoot: File = File(buildRoot, "checkouts")

  @NlsSafe
  private val dependenciesStateFileName: String = "workspace-state.json"

  private var connection: MessageBusConnection? = null

  /**
   * Holds the resolved dependencies plus a placeholder entry for each declared remote URL missing
   * from them; it is replaced whole on every dependency read and is volatile so readers on other
   * threads see the latest list.
   */
  @Volatile
  var allPackageDependencies: List<SwiftPackageManagerDependenciesManager.SwiftPackageData> = emptyList()
    private set

  /**
   * Starts as the declared roots; the listener only removes or re-adds paths equal to a declared
   * root, so it never grows beyond that set. It is concurrent because file events mutate it while
   * target collection iterates it.
   */
  private val validSwiftPackageRoots = ContainerUtil.newConcurrentSet<File>().apply {
    addAll(declaredPackageRoots)
  }

  /**
   * Returns the live set itself, so callers see later file events.
   */
  val swiftPackageRoots: Set<File> get() = validSwiftPackageRoots

  val dependenciesStateFile: File get() = File(buildRoot, dependenciesStateFileName)

  abstract fun resolveDependencies(swiftPackageResolveListener: SwiftPackageManagerResolveListener, progressIndicator: ProgressIndicator)
  abstract fun updateDependencies(listener: SwiftPackageManagerResolveListener, indicator: ProgressIndicator)
  abstract fun getProduct(buildTarget: SwiftPackageManagerBuildTarget, executionTargetSdk: AppleSdkBase): File
  abstract fun isCompatible(target: ExecutionTarget): Boolean
  abstract fun getResolvedPackageFile(): File?
  abstract fun getModuleCacheDir(): File
  abstract fun getDerivedSourcesDir(targetId: SwiftPackageManagerTargetId): File

  val loadedAppleSdks: Collection<AppleSdkBase>
    get() {
      val allSdks = AppleSdkManagerBase.getInstance().swiftSdks

      val epFilters = SwiftPackageLoadedAppleSdkFilter.EP_NAME.extensionList

      // With no filter extensions registered every Swift SDK is kept; otherwise an SDK survives if
      // at least one filter accepts it.
      val filteredSdks = if (epFilters.isEmpty()) allSdks else allSdks.filter { sdk -> epFilters.any { f -> f.accepts(project, sdk) } }

      return filteredSdks
    }

  /**
   * Call once after construction: registering under the workspace makes this object disposed with
   * it, and connect(this) ends the subscription at that point.
   */
  fun init() {
    Disposer.register(SwiftPackageManagerWorkspace.getInstance(project), this)
    collectPackageDependencies()
    connection = project.messageBus.connect(this).apply {
      subscribe(VirtualFileManager.VFS_CHANGES, PackageSourceRootListener())
    }
  }

  override fun dispose() {}

  private fun collectAllPackageDependencies(newResolvedDependencies: List<SwiftPackageManagerDependenciesManager.SwiftPackageData>): List<SwiftPackageManagerDependenciesManager.SwiftPackageData> {
    // Example: declared URLs {a, b} and resolved URLs [a] leave {b}, so the result is the resolved
    // a followed by an unresolved entry for b.
    val unresolvedUrls = declaredRemotePackageDependencyUrls.minus(newResolvedDependencies.map { it.url })
    return newResolvedDependencies + unresolvedUrls.map { SwiftPackageManagerDependenciesManager.SwiftPackageData.createUnresolvedData(it) }
  }

  fun collectTargetsInfo(
    newState: SwiftPackageManagerWorkspace.State,
    swiftPackageProject: SwiftPackageProject,
    progressIndicator: ProgressIndicator) {
    // Dependency targets go in before root targets, and the name is set last so it sees the main
    // manifests already recorded in the state.
    collectTargetsFromPackageDependencies(newState, progressIndicator, swiftPackageProject)
    collectTargetsFromPackageRoots(newState, swiftPackageProject, progressIndicator)
    setUpStateName(newState)
  }

  private fun setUpStateName(newState: SwiftPackageManagerWorkspace.State) {
    val packageMainManifests = newState.packageMainManifests
    // If there is more than one root package manifest, there is an ambiguity of choosing the best name for a project.
    // Use the name of an enclosing project as a fallback.
    val name = packageMainManifests.singleOrNull()?.name ?: project.name
    newState.name = name
  }

  open fun collectRootsInfo(
    info: OCRootsSynchronizer.RootsInfo
  ) {
    // Re-reads dependencies, which also refreshes allPackageDependencies; dependencies without a
    // package directory add no library root.
    collectPackageDependencies().mapNotNullTo(info.explicitLibraryRoots) { it.packageDir?.let { VfsUtil.virtualToIoFile(it) } }
    info.explicitExcludeFolders.add(File(buildRoot, "debug"))
    info.explicitExcludeFolders.add(File(buildRoot, "release"))
    // Exclude everything in the build root except the checkouts
    info.explicitExcludeFolders.addAll(buildRoot.listFiles { it != checkoutsRoot } ?: emptyArray())
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as SwiftPackageProject

    // Compares the live root set, so two projects can stop being equal after file events;
    // projectDir and remote URLs are not compared.
    if (swiftPackageRoots != other.swiftPackageRoots) return false
    if (declaredPackageRoots != other.declaredPackageRoots) return false
    if (buildRoot != other.buildRoot) return false
    if (dependenciesStateFileName != other.dependenciesStateFileName) return false

    return true
  }

  override fun hashCode(): Int {
    var result = FileUtil.fileHashCode(buildRoot)
    // Mapping roots through fileHashCode into a set makes the hash independent of iteration order.
    result = 31 * result + swiftPackageRoots.map { FileUtil.fileHashCode(it) }.toHashSet().hashCode()
    result = 31 * result + declaredPackageRoots.map { FileUtil.fileHashCode(it) }.toHashSet().hashCode()
    result = 31 * result + dependenciesStateFileName.hashCode()
    return result
  }

  private fun collectTargetsFromPackageRoots(
    newState: SwiftPackageManagerWorkspace.State,
    swiftPackageProject: SwiftPackageProject,
    progressIndicator: ProgressIndicator
  ) {
    for (root in swiftPackageRoots) {
      val manifest = SwiftPackageManifest.find(root) ?: continue
      // Looks the manifest up with a refresh inside a write action and blocks until done; roots
      // without a manifest or without a virtual file are skipped.
      val manifestVirtualFile = WriteAction.computeAndWait<VirtualFile?, Throwable> {
        VfsUtil.findFileByIoFile(manifest, true)
      } ?: continue

      val manifestHandler = SwiftPackageManagerMainManifestHandler(manifestVirtualFile, project)
      manifestHandler.adoptManifest(newState, progressIndicator, swiftPackageProject)
    }
  }

  private fun collectTargetsFromPackageDependencies(workspaceState: SwiftPackageManagerWorkspace.State,
                                                    progressIndicator: ProgressIndicator,
                                                    swiftPackageProject: SwiftPackageProject) {
    collectPackageDependencies()
      .forEach {
        // Dependencies without a manifest contribute nothing; each remaining one runs
        // resolveProjectInfo under the given indicator before its targets are set up.
        val manifest = it.manifest ?: return@forEach
        val extPackageInfo = SwiftPackageManagerExecutionHelper.getInstance()
          .resolveProjectInfo(VfsUtil.virtualToIoFile(manifest), progressIndicator)
        val manifestHandler = SwiftPackageManagerManifestHandler(manifest, project)
        manifestHandler.setUpTargets(workspaceState, extPackageInfo, swiftPackageProject)
      }
  }

  /**
   * Every call re-reads the resolved dependencies and overwrites allPackageDependencies as a side
   * effect, so init, collectRootsInfo and target collection each refresh it.
   */
  private fun collectPackageDependencies(): List<SwiftPackageManagerDependenciesManager.SwiftPackageData> =
    SwiftPackageManagerDependenciesManager.getInstance(project)
      .readResolvedDependencies(this)
      .also { updateDependencies(it) }

  private fun updateDependencies(newResolvedPackageDependencies: List<SwiftPackageManagerDependenciesManager.SwiftPackageData>) {
    allPackageDependencies = collectAllPackageDependencies(newResolvedPackageDependencies)
  }

  /**
   * Reacts in before, ahead of the change being applied; its tracked paths are the declared roots
   * and never change.
   */
  private inner class PackageSourceRootListener : BulkFileListener {

    private val trackedRoots = ContainerUtil.newConcurrentSet<String>().apply {
      addAll(declaredPackageRoots.map { it.path })
    }

    override fun before(events: List<VFileEvent>) {
      events.forEach {
        val file = it.file
        when (it) {
          is VFileMoveEvent -> {
            // A move removes the old path and adds the new one, each only if tracked: moving
            // declared /p/A away drops it, and moving something back to /p/A restores it.
            file?.path?.letIfTracked { file -> validSwiftPackageRoots.remove(file) }
            val newPath = it.newPath
            newPath.letIfTracked { file -> validSwiftPackageRoots.add(file) }
          }
          is VFileDeleteEvent -> file?.path?.letIfTracked { file -> validSwiftPackageRoots.remove(file) }
          is VFileCreateEvent, is VFileCopyEvent -> it.path.letIfTracked { file -> validSwiftPackageRoots.add(file) }
        }
      }
    }

    private fun String.letIfTracked(block: (File) -> Unit) {
      // Matches by exact path string only, so a subdirectory or differently spelled path of a
      // declared root is ignored.
      if (this in trackedRoots) block(File(this))
    }
  }

  companion object {
    const val DEFAULT_BUILD_CONFIGURATION = "debug"
  }

}
