/*
 * Keeps Swift module content as `.swift` files in a cache whose directory and zip name come from
 * `version`, and reads them back as lists of files. `getRelativePath` places each module under a
 * Swift version, architecture and SDK directory, then the module name. `writeValue` writes a main
 * file, one file per group and a newline-separated list of group names. `readValue` rebuilds the
 * file list from that name list. `isInCache` and `getRelativePathToRoot` map files back to the
 * plain and zip cache roots, and any allowed-modules invalidation clears the whole cache.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.jetbrains.cidr.CidrZipBackedCache
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.swift.SwiftLanguageBundle
import java.util.stream.Collectors

abstract class SwiftModuleIOCacheImpl(version: String) :
  CidrZipBackedCache<ModuleInfo?, List<VirtualFile>?, SwiftModuleContent?>(
    FileUtil.join("ModuleCache", version),
    getModuleCacheZipFilename(version),
    1
  ), SwiftModuleIOCache {
  init {
    val application = ApplicationManager.getApplication()
    // Each message on the allowed-modules invalidation topic invalidates the whole cache, with the
    // argument `true`.
    application.messageBus.connect().subscribe<Runnable>(AllowedModules.INVALIDATION_TOPIC, Runnable { invalidate(true) })
  }

  override fun readModule(module: ModuleInfo): List<VirtualFile>? {
    return getValue(module)
  }

  override fun cacheModule(module: ModuleInfo, content: SwiftModuleContent, project: Project) {
    cacheValue(project, module, content)
  }

  override fun isInCache(file: VirtualFile?): Boolean {
    if (file == null) {
      return false
    }
    // Library module files count as cached without any root check.
    if (file is SwiftLibraryModuleFile) {
      return true
    }
    // The answer is stored per file, so later calls return it without checking the roots again.
    val cachedValue = file.getUserData(IS_CACHED_MODULE_KEY)
    if (cachedValue != null) {
      return cachedValue
    }

    val zipCacheRoot = this.zipCacheRoot
    val ancestor = zipCacheRoot != null && VfsUtilCore.isAncestor(zipCacheRoot, file, false)
    val cacheRoot = this.cacheRoot
    // The check is not strict, so a root directory itself counts as in the cache.
    val inCache = ancestor || cacheRoot != null && VfsUtilCore.isAncestor(cacheRoot, file, false)
    file.putUserData(IS_CACHED_MODULE_KEY, inCache)
    return inCache
  }

  override fun getRelativePath(key: ModuleInfo): String? {
    // A module without SDK info has no cache path.
    val sdkInfo = key.sdkInfo ?: return null
    return FileUtil.join(getSDKPathSuffix(sdkInfo), key.name)
  }

  /**
   * Gives a path of the form version/architecture/sdk-directory, which `getRelativePath` then
   * extends with the module name.
   */
  protected fun getSDKPathSuffix(sdkInfo: SdkInfo): String {
    val sdk = sdkInfo.sdk
    return FileUtil.join(
      sdkInfo.swiftVersion.toCompactString(),
      sdkInfo.architecture,
      buildSdkDirName(sdk, sdkInfo.sdkVariant))
  }

  override fun writeValue(dir: VirtualFile, project: Project, key: ModuleInfo, value: SwiftModuleContent) {
    val name = key.name
    val text = value.text
    // A null text still writes an empty main file, so `readValue` can find the module.
    writeToFile(dir, "$name.swift", text ?: "", project)
    val groups = value.groups
    if (groups.isNotEmpty()) {
      for ((groupName, groupText) in groups) {
        writeToFile(dir, getGroupFileName(groupName), groupText, project)
      }

      // Writes one group name per line, in the map's key order, and `readValue` returns group
      // files in that order.
      val groupList = groups.keys.stream().collect(Collectors.joining("\n"))
      val moduleGroupsFileName = SwiftModuleUtil.getModuleGroupsFileName(name)
      writeToFile(dir, moduleGroupsFileName, groupList, project)
    }
  }

  override fun readValue(dir: VirtualFile, key: ModuleInfo): List<VirtualFile>? {
    val moduleName = key.name
    val moduleGroupsFileName = SwiftModuleUtil.getModuleGroupsFileName(moduleName)
    val groupList = readFile(dir, moduleGroupsFileName)

    val mainFile: VirtualFile? = findFile(dir, "$moduleName.swift")
    // Returns null only when both the main file and the group list are missing. A group file that
    // is listed but missing is skipped.
    if (mainFile == null && groupList == null) {
      // nothing here
      return null
    }

    val files: MutableList<VirtualFile> = mutableListOf()

    mainFile?.let {
      files.add(it)
    }

    if (groupList != null) {
      // Trailing empty entries are dropped, so "A\nB\n" gives A and B.
      for (groupName in groupList.split("\n".toRegex()).dropLastWhile { it.isEmpty() }) {
        findFile(dir, getGroupFileName(groupName))?.let {
          files.add(it)
        }
      }
    }

    return files
  }

  private fun getGroupFileName(group: String): String {
    // Flattens a group path to one file name, so "Foo/Bar" becomes "Foo.Bar.swift" and no
    // subdirectory is needed.
    return group.replace('/', '.') + ".swift"
  }

  /**
   * The plain root comes before the zip root, and `getRelativePathToRoot` tries them in that
   * order.
   */
  override fun getRoots(): MutableList<VirtualFile> {
    val list = mutableListOf<VirtualFile>()

    val cacheRoot = this.cacheRoot
    if (cacheRoot != null) {
      list.add(cacheRoot)
    }

    val zipCacheRoot = this.zipCacheRoot
    if (zipCacheRoot != null) {
      list.add(zipCacheRoot)
    }

    return list
  }

  @NlsContexts.ProgressTitle
  protected open fun getSavingProgressTitle(): String {
    return SwiftLanguageBundle.message("saving.swift.modules.progress.title")
  }

  override fun getRelativePathToRoot(file: VirtualFile): String? {
    for (root in getRoots()) {
      val relativePath = VfsUtilCore.getRelativePath(file, root)
      if (relativePath != null) return relativePath
    }

    // A library module file outside both roots gets the path `writeValue` would have used: its
    // group file, or "<module>.swift" when it has no group name.
    return if (file !is SwiftLibraryModuleFile) {
      null
    } else {
      val moduleInfo = file.moduleInfo
      val relativePath = getRelativePath(moduleInfo) ?: return null
      FileUtil.join(
        relativePath, file.groupInfo.groupName?.let { getGroupFileName(it) }
                      ?: (file.moduleInfo.name + ".swift"))
    }
  }

  override fun removeFromCache(moduleName: String, project: Project) {
    val root = cacheRoot ?: return

    val dirs: MutableList<VirtualFile> = mutableListOf()
    // Matches every directory with this name at any depth, whatever its SDK or version path, under
    // the plain root only.
    val visitor = object : VirtualFileVisitor<Any?>() {
      override fun visitFileEx(file: VirtualFile): Result {
        if (file.isDirectory && file.name == moduleName) {
          dirs.add(file)
          return SKIP_CHILDREN
        }
        return CONTINUE
      }
    }

    // Directories are collected under a read action and deleted afterwards in a write action, so
    // the tree is not changed while it is being visited.
    ApplicationManager.getApplication().runReadAction(Computable {
      VfsUtilCore.visitChildrenRecursively(root, visitor)
    })
    WriteAction.computeAndWait<Unit, Throwable> {
      for (dir in dirs) {
        dir.delete(this@SwiftModuleIOCacheImpl)
      }
    }
  }

  override fun clearCacheImmediately() {
    // Deletes the whole plain cache root and leaves the zip root alone.
    val root = cacheRoot ?: return
    WriteAction.runAndWait<Throwable> { root.delete(this@SwiftModuleIOCacheImpl) }
  }

  companion object {
    @JvmStatic
    protected val IS_CACHED_MODULE_KEY =
      Key.create<Boolean>("IS_CACHED_MODULE_KEY")

    /**
     * For example, version "v1" gives "module_cache_v1.zip".
     */
    fun getModuleCacheZipFilename(version: String): String {
      return "module_cache_$version.zip"
    }
  }
}
