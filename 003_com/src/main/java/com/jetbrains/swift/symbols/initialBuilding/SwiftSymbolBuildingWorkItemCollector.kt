/*
 * Builds, for each resolve configuration, the list of Swift module work items that symbol building
 * will process. Each configuration gets a Task that adds library modules from module maps under
 * header search roots, then `.swiftmodule`/`.swiftinterface` files found directly in those roots
 * or under Swift include paths, and finally one source module for the configuration itself. The
 * base provider drives `processTask` per configuration, and state shared between tasks lives in
 * concurrent collections. `onCompletion` then flattens the tasks' items in configuration order
 * into `info` under `SWIFT_MODULES_KEY`.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.util.SmartList
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.serialization.AppCodeModuleCacheBuildingSession
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.modulemap.symbols.impl.ModuleCacheBuilderStatisticsService
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.symtable.building.CollectionTaskProvider
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfoManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCustomIncludePathProvider
import com.jetbrains.swift.codeinsight.resolve.module.SwiftIncludePath
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContainer
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleFolderIdService
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleStatisticsCollectorFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal class SwiftSymbolBuildingWorkItemCollector(
  private val project: Project,
  indicator: ProgressIndicator,
  private val info: OCInitialBuildingInfo,
  private val configurations: List<OCResolveConfiguration>
) : CollectionTaskProvider<OCResolveConfiguration>(indicator, configurations) {

  private val moduleMapManager = ModuleMapManager.getInstance(project)
  private val sdkInfoManager = SdkInfoManager.getInstance(project)
  private val swiftModuleManager = SwiftModuleManager.getInstance(project)
  private val swiftModuleFolderIdService = SwiftModuleFolderIdService.getInstance()

  /**
   * Keyed by configuration so that `collectItems` can read each Task back in the order of the
   * original configuration list.
   */
  private val tasks = ConcurrentHashMap<OCResolveConfiguration, Task>()
  /**
   * Shared by all Tasks: a module file found on an include path is claimed here once per SDK info,
   * so another configuration with an equal `sdkInfo` does not add it again.
   */
  private val processedSwiftIncludePathModulesWithSdkInfo = ContainerUtil.newConcurrentSet<VirtualFileWithSdkInfo>()

  /**
   * As a data class, equality compares both the file and the SDK info, and a null `sdkInfo` is
   * equal to any other null.
   */
  private data class VirtualFileWithSdkInfo(val moduleRoot: VirtualFile, val sdkInfo: SdkInfo?)

  override fun processTask(task: OCResolveConfiguration, indicator: ProgressIndicator) {
    // `computeIfAbsent` creates the Task on first use, and `collect` appends the configuration's
    // items to that Task's `modules`.
    tasks.computeIfAbsent(task, ::Task).collect()
  }

  override fun onCompletion() {
    val allItems = collectItems()
    info.putUserData(SWIFT_MODULES_KEY, allItems)
    // Statistics are reported only during a module-map building session, and each distinct library
    // module info is reported once.
    if (AppCodeModuleCacheBuildingSession.isModuleMapBuildingSession()) {
      ModuleCacheBuilderStatisticsService.getInstance(project).getCollector(SwiftModuleStatisticsCollectorFactory.KEY).reportSwiftModulesToBuild(
        allItems.filterIsInstance<WorkItem.LibraryModule>().map { it.moduleInfo }.distinct()
      )
    }
  }

  /**
   * Walks `configurations` rather than `tasks`, so the output order follows the input list. A
   * configuration that never got a Task is logged as an error and contributes nothing.
   */
  private fun collectItems(): List<WorkItem> {
    val allItems = ArrayList<WorkItem>()
    for (config in configurations) {
      val task = tasks[config]
      if (task == null) {
        OCLog.LOG.error("Missing modules for $config")
        continue
      }
      allItems += task.modules
    }

    return allItems
  }

  override fun getIndicatorText(): String {
    return SwiftLanguageBundle.message("progress.text.collecting.swift.modules")
  }

  override fun getTraceTitle(): String {
    return "collectSwiftModules"
  }

  override fun getTraceCategory(): String {
    return "collecting.swift.modules"
  }

  inner class Task(private val configuration: OCResolveConfiguration) {
    val modules: MutableList<WorkItem> = ArrayList()
    private val cache = moduleMapManager.cacheFor(configuration)
    private val headerSearchRoots = cache.moduleMapRoots

    /**
     * May be null. It is copied into every library work item and into the include-path dedup key.
     */
    val sdkInfo = sdkInfoManager.getSdkInfo(configuration)
    private var cachedSwiftIncludePaths: List<SwiftIncludePath>? = null

    /**
     * Items are appended in a fixed order: header-root modules, then include-path modules, then
     * this configuration's source module last.
     */
    fun collect() {
      for (root in headerSearchRoots) {
        processHeadersSearchRoot(root)
      }

      for (path in getSwiftIncludePaths()) {
        processSwiftIncludePath(path)
      }

      modules += WorkItem.SourceModule(configuration)
    }

    /**
     * Memoized after the first call. The result is the manager's additional include paths followed
     * by the custom library search paths, each wrapped with the flag set to false.
     */
    private fun getSwiftIncludePaths(): List<SwiftIncludePath> {
      cachedSwiftIncludePaths?.let {
        return it
      }

      return (swiftModuleManager.getAdditionalSwiftIncludePaths(configuration)
        + SwiftCustomIncludePathProvider.getCustomLibrarySearchPaths(configuration).map { SwiftIncludePath(File(it), false) }).also {
          cachedSwiftIncludePaths = it
        }
    }

    private fun processHeadersSearchRoot(root: ModuleMapRoot) {
      // Roots that are no longer valid are skipped without adding anything.
      if (!root.root.isValid) {
        return
      }

      try {
        modules += collectModulesFromHeadersSearchRoot(root)
        modules += collectSwiftModulesFromHeadersSearchRoot(root.root)
      }
      catch (e: ProcessCanceledException) {
        throw e
      }
    }

    private fun collectModulesFromHeadersSearchRoot(root: ModuleMapRoot): Sequence<WorkItem> {
      // When no modules are allowed, module maps contribute nothing, but loose Swift module files
      // in the root are still collected by the next step.
      if (AllowedModules.getAllowedModules() == AllowedModules.NoModules) {
        return emptySequence()
      }

      // A root without a module map in the cache yields no items.
      val moduleMap = cache.getModuleMap(root) ?: return emptySequence()

      val containerID = SwiftModuleContainer.ModuleMapRoot(root)
      return ModuleMapUtil
        .allModules(moduleMap, ::supportsSwift)
        .map { newLibraryWorkItem(it.moduleName, containerID) }
    }

    /**
     * A module is dropped only if it has a requirement named "swift" that is marked incompatible.
     * For example, a module map that requires `!swift` is excluded, while one that requires
     * `swift` or has no requirements is kept.
     */
    private fun supportsSwift(moduleMapSymbol: ModuleMapSymbol): Boolean {
      return moduleMapSymbol.requires
        .none { it.incompatible && it.name == "swift" }
    }

    private fun collectSwiftModulesFromHeadersSearchRoot(root: HeadersSearchRoot): Sequence<WorkItem> {
      val rootDir = root.virtualFile
      // A root that is itself a Swift module file or folder is not scanned for children.
      if (rootDir == null || isSwiftModuleFile(rootDir)) {
        return emptySequence()
      }
      if (!rootDir.isValid) {
        OCLog.LOG.error("Root directory is invalid while root is valid: $root")
        return emptySequence()
      }

      val swiftModuleFiles = SmartList<VirtualFile>()
      val swiftInterfaceFiles = SmartList<VirtualFile>()

      // Only the root's direct children are inspected, with no recursion.
      for (file in rootDir.children) {
        if (FileUtil.extensionEquals(file.name, "swiftmodule")) {
          swiftModuleFiles.add(file)
        }
        else if (FileUtil.extensionEquals(file.name, "swiftinterface")) {
          swiftInterfaceFiles.add(file)
        }
      }

      if (swiftModuleFiles.isEmpty() && swiftInterfaceFiles.isEmpty()) {
        return emptySequence()
      }

      val workItems = SmartList<WorkItem>()
      val swiftModuleNames = HashSet<QualifiedName>()

      // Module files are added first so that their names are known before interface files are
      // checked. For example, `Foo.swiftmodule` plus `Foo.swiftinterface` gives one item, while a
      // lone `Bar.swiftinterface` gives its own item.
      for (swiftModuleFile in swiftModuleFiles) {
        val workItem = newSwiftLibraryWorkItem(swiftModuleFile, getSwiftModuleContainer(swiftModuleFile))

        workItems.add(workItem)
        swiftModuleNames.add(workItem.moduleName)
      }

      // If we have both 'foo.swiftinterface' and 'foo.swiftmodule' — ignore 'foo.swiftinterface'
      for (swiftInterfaceFile in swiftInterfaceFiles) {
        val workItem = newSwiftLibraryWorkItem(swiftInterfaceFile, getSwiftModuleContainer(swiftInterfaceFile))
        if (workItem.moduleName !in swiftModuleNames) {
          workItems.add(workItem)
        }
      }

      return workItems.asSequence()
    }

    private fun processSwiftIncludePath(path: SwiftIncludePath) {
      // A path with no matching virtual file (looked up without refreshing) is ignored.
      val root = VfsUtil.findFileByIoFile(path.path, false) ?: return
      visitDirectory(root, path.recursive) { file ->
        if (!isSwiftModuleFile(file)) {
          return@visitDirectory VirtualFileVisitor.CONTINUE
        }

        // The same module file with the same SDK is only collected once across all configurations
        val item = VirtualFileWithSdkInfo(file, sdkInfo)
        // `add` returns false when another Task, or this one, has already claimed this file with
        // an equal SDK info, so no duplicate item is created.
        if (processedSwiftIncludePathModulesWithSdkInfo.add(item)) {
          try {
            val containerID = getSwiftModuleContainer(file)
            modules += newSwiftLibraryWorkItem(file, containerID)
          }
          catch (e: ProcessCanceledException) {
            // Releases the claim before rethrowing, so a cancelled collection does not leave the
            // module marked as done.
            processedSwiftIncludePathModulesWithSdkInfo.remove(item)
            throw e
          }
        }

        // A module file or folder is taken as a whole, and the visitor does not descend into its
        // contents.
        VirtualFileVisitor.SKIP_CHILDREN
      }
    }

    private fun visitDirectory(root: VirtualFile, recursive: Boolean, visitor: (VirtualFile) -> VirtualFileVisitor.Result) {
      // For non-recursive paths, `ONE_LEVEL_DEEP` limits the walk to the root's direct children.
      // Otherwise the whole tree is visited.
      VfsUtilCore.visitChildrenRecursively(root, object : VirtualFileVisitor<Unit>(
        *(if (recursive) emptyArray() else arrayOf(VirtualFileVisitor.ONE_LEVEL_DEEP))
      ) {
        override fun visitFileEx(file: VirtualFile): VirtualFileVisitor.Result = visitor(file)
      })
    }

    private fun isSwiftModuleFile(file: VirtualFile): Boolean =
      FileUtil.extensionEquals(file.name, "swiftmodule") || FileUtil.extensionEquals(file.name, "swiftinterface")

    private fun newLibraryWorkItem(name: QualifiedName, containerID: SwiftModuleContainer): WorkItem.LibraryModule =
      WorkItem.LibraryModule(name, containerID, configuration, sdkInfo)

    /**
     * Only the last extension is stripped and the rest is split on dots. For example,
     * `Foo.Bar.swiftmodule` gives the qualified name [Foo, Bar].
     */
    private fun newSwiftLibraryWorkItem(file: VirtualFile, containerID: SwiftModuleContainer): WorkItem.LibraryModule =
      newLibraryWorkItem(QualifiedName.interned(file.nameWithoutExtension.split(".")), containerID)

    /**
     * Each module file or folder becomes its own container, identified through the folder id
     * service.
     */
    private fun getSwiftModuleContainer(swiftModuleContainer: VirtualFile) =
      SwiftModuleContainer.SwiftModuleFolder(swiftModuleContainer, swiftModuleFolderIdService)
  }
}
