/*
 * Stores Swift library module caches in a directory and loads them back as cached modules.
 * writeModule writes the content under a lock for that directory, then records the container id
 * once in the parent directory. readModule reads the same layout back and treats an "empty" marker
 * file as a module with no content. For the Swift module only, it also loads the group files named
 * in its group list. The monitor map is the only state shared between calls.
 */
package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.zipcache.CidrZipCacheUtil
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCachedModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFactory
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContentWithTimestamp
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleId
import com.jetbrains.swift.lang.SwiftNames
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentMap
import kotlin.io.path.writeText

class SwiftModuleReaderWriter {
  /**
   * Holds one lock object per path. Weak keys and values let an entry be dropped once no writer
   * holds its monitor.
   */
  private val monitorMap: ConcurrentMap<Path, Any> = ContainerUtil.createConcurrentWeakKeyWeakValueMap()

  fun writeModule(
    moduleInfo: SwiftModuleId,
    content: SwiftModuleContentWithTimestamp,
    dir: Path
  ) {
    writeConcurrently(dir) {
      writeModuleImpl(content, dir, moduleInfo)
    }

    // This runs outside the module lock, under a separate lock keyed by the id file path, so
    // module directories that share a parent coordinate on this one file.
    writeContainerId(dir, moduleInfo.container.containerId.containerId)
  }

  private fun writeContainerId(dir: Path, id: String) {
    val idPath = dir.parent.resolve("container.id")
    // This check is unlocked; the second check inside the lock stops two racing writers from both
    // writing the file.
    if (Files.exists(idPath)) {
      return
    }
    else {
      writeConcurrently(idPath) {
        if (!Files.exists(idPath)) {
          idPath.writeText(id)
        }
      }
    }
  }

  fun readModule(moduleInfo: SwiftModuleId, dir: VirtualFile): SwiftCachedModule? {
    try {
      val timestamp = readTimestamp(dir)

      // The marker wins over any other files: the timestamp is still returned, but the module is
      // null.
      if (dir.findChild("empty") != null) {
        return createCachedModule(null, timestamp, dir)
      }

      val moduleName: QualifiedName = moduleInfo.name
      val groupList =
        if (moduleName == SwiftNames.SWIFT_MODULE) {
          CidrZipCacheUtil.findFile(dir, SwiftModuleIOCacheUtils.getModuleGroupsFileName("Swift"))?.let { VfsUtilCore.loadText(it) }
        }
        else {
          null
        }

      val mainFile = CidrZipCacheUtil.findFile(dir, "$moduleName.swift")
      // With neither the module file nor a group list there is nothing to load, so the result is
      // null.
      if (mainFile == null && groupList == null) return null

      val files = mutableListOf<VirtualFile>().apply {
        addIfNotNull(mainFile)

        if (groupList != null) {
          // Group names are separated by newlines, and dropLastWhile strips trailing blanks, so
          // "Core\nMath\n" gives two groups. Missing group files are skipped silently.
          for (group in groupList.split("\n".toRegex()).dropLastWhile { it.isEmpty() }) {
            CidrZipCacheUtil.findFile(dir, SwiftModuleIOCacheUtils.getGroupFileName(group))?.let {
              add(it)
            }
          }
        }
      }

      val module: SwiftLibraryModule? = SwiftLibraryModuleFactory.createLibraryModule(moduleName, files)
      return createCachedModule(module, timestamp, dir)
    }
    catch (e: IOException) {
      SwiftModuleIOCacheImpl.LOG.error(e)
    }

    return null
  }

  // Writes to the same path are serialized through a per-path monitor.
  private inline fun writeConcurrently(dir: Path, block: () -> Unit) {
    val monitor = monitorMap.computeIfAbsent(dir) { Object() }
    synchronized(monitor) {
      block()
    }
  }
}
