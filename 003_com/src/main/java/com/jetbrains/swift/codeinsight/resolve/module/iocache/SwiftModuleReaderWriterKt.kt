/*
 * Writes and reads the layout of one cached module directory. The directory holds either a lone
 * "empty" marker file, or a "<module>.swift" file plus, for the Swift module, group files and a
 * newline-joined group list. A timestamp file holding one long sits beside them. writeModuleImpl
 * chooses the layout and adds the timestamp, while readTimestamp and createCachedModule serve
 * reading, which treats jar-backed directories as bundled caches without timestamps.
 */
@file:JvmName("SwiftModuleReaderWriterKt")

package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.openapi.vfs.JarFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.io.URLUtil
import com.intellij.util.io.createFile
import com.intellij.util.io.delete
import com.intellij.util.io.inputStream
import com.intellij.util.io.outputStream
import com.jetbrains.cidr.zipcache.CidrZipBackedCache
import com.jetbrains.cidr.zipcache.CidrZipCacheUtil
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCachedModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContent
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContentWithTimestamp
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleId
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleTimestamp
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.stream.Collectors
import kotlin.io.path.name

private const val EMPTY_FILE_NAME = "empty"
private const val TIMESTAMP = "timestamp"
private const val CONTAINER_ID = "container.id"

internal fun writeModuleImpl(
  content: SwiftModuleContentWithTimestamp,
  dir: Path,
  moduleInfo: SwiftModuleId
) {
  try {
    val isEmpty = content.moduleContent.isEmpty()

    if (isEmpty) {
      writeEmptyModule(dir)
    }
    else {
      writeNonEmptyModule(dir, moduleInfo, content.moduleContent)
    }

    // No timestamp is written while the bundled cache is being built.
    if (!CidrZipBackedCache.buildingCache) {
      writeTimestamp(dir, content)
    }
  }
  catch (e: IOException) {
    SwiftModuleIOCacheImpl.LOG.error(e)
  }
}

internal fun createCachedModule(
  module: SwiftLibraryModule?,
  timestamp: SwiftModuleTimestamp?,
  dir: VirtualFile
): SwiftCachedModule {
  // A directory inside a jar becomes a bundled module, and anything else becomes a project module
  // that keeps its timestamp.
  val isBundled = (
    dir.fileSystem is JarFileSystem)

  return if (isBundled) {
    SwiftCachedModule.BundledCachedModule(module)
  } else {
    SwiftCachedModule.ProjectCachedModule(module, timestamp, null)
  }
}

private fun writeEmptyModule(dir: Path) {
  if (Files.exists(dir)) {
    // A walk of depth 1 includes the directory itself, so it is excluded. Only its direct children
    // are removed, except the marker, and that includes the timestamp, which writeModuleImpl then
    // rewrites unless the bundled cache is being built.
    Files.walk(dir, 1).use { files ->
      for (file in files) {
        if (file != dir && file.name != EMPTY_FILE_NAME) {
          file.delete(false)
        }
      }
    }
  }
  val file: Path = dir.resolve(EMPTY_FILE_NAME)
  if (!Files.exists(file)) {
    file.createFile()
  }
}

private fun writeNonEmptyModule(
  dir: Path,
  moduleInfo: SwiftModuleId,
  moduleContent: SwiftModuleContent
) {
  // The marker must go first, because readModule returns an empty module whenever it exists and
  // would hide the files written below.
  val empty: Path = dir.resolve(EMPTY_FILE_NAME)
  if (Files.exists(empty)) {
    empty.delete(false)
  }
  val moduleName = moduleInfo.name
  // Missing text still produces a module file, which readModule needs to find.
  val text = moduleContent.text ?: ""

  CidrZipCacheUtil.writeToFile(dir, "$moduleName.swift", text)

  if (moduleName.equalsToString("Swift")) {
    moduleContent.groups.takeIf { it.isNotEmpty() }?.let {
      for ((groupName, groupText) in it) {
        CidrZipCacheUtil.writeToFile(dir, SwiftModuleIOCacheUtils.getGroupFileName(groupName), groupText)
      }
      // For example, groups "Core" and "Math" give the list "Core\nMath", in the map's key order.
      val groupList = it.keys.stream().collect(Collectors.joining("\n"))

      CidrZipCacheUtil.writeToFile(dir, SwiftModuleIOCacheUtils.getModuleGroupsFileName("Swift"), groupList)
    } ?: run {
      dir.resolve(SwiftModuleIOCacheUtils.getModuleGroupsFileName("Swift")).let {
        if (Files.exists(it)) {
          it.delete(false)
        }
      }
    }
  }
}

private fun writeTimestamp(dir: Path, value: SwiftModuleContentWithTimestamp) {
  getTimestampPath(dir).run {
    // The long is stored as eight big-endian bytes, matching readLong in readTimestamp.
    DataOutputStream(outputStream()).use {
      it.writeLong(value.timestamp.timestamp)
    }
  }
}

internal fun readTimestamp(dir: VirtualFile): SwiftModuleTimestamp? {
  // Jar-backed caches carry no timestamp, so null is returned without touching the file.
  if (dir.fileSystem.protocol == URLUtil.JAR_PROTOCOL) {
    return null
  }

  val path = dir.toNioPath()
  val timestampFile = getTimestampPath(path)
  // A missing timestamp file yields null instead of an error.
  if (!Files.exists(timestampFile)) {
    return null
  }
  val value = DataInputStream(timestampFile.inputStream()).use { stream ->
    stream.readLong()
  }

  return SwiftModuleTimestamp(value)
}

private fun getTimestampPath(dir: Path): Path {
  return dir.resolve(TIMESTAMP)
}
