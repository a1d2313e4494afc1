/*
 * Tracks module-loading sessions with an in-memory counter that is mirrored into a "write_session"
 * file under the cache root, and refreshes the VFS when a session starts or finishes. On start, a
 * saved count that differs from the in-memory counter causes a synchronous refresh of all cache
 * files before the counter is incremented and written. On finish, the decrement is handed to the
 * cache-root VFS refresh, and the file is deleted once the count reaches zero. Each start is
 * expected to be followed by a matching finish.
 */
package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.util.ObjectUtils
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.io.inputStream
import com.intellij.util.io.outputStream
import com.jetbrains.cidr.zipcache.CidrWritableZipBackedCache
import com.jetbrains.cidr.zipcache.CidrZipCacheUtil
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.file.Files
import java.nio.file.Path

private const val WRITE_SESSION_FILE_NAME = "write_session"

/**
 * Refreshes VFS of the module cache root when module loading sessions start and finish
 */
internal class ModuleLoadingVFSUpdater {
  /**
   * One lock covers both the counter and the file, so no two read-compare-write sequences
   * interleave.
   */
  private val lock: Any = ObjectUtils.sentinel("swift-module-cache-write-session-lock")
  private var currentSession = 0

  fun startModuleLoadingSession(cache: SwiftModuleIOCacheImpl) {
    // With no cache root there is no session file, so the session is neither counted nor
    // refreshed.
    val writeSessionPath = getWriteSessionPath(cache) ?: return
    val refreshRequired = updateSessionFileOnSessionStart(writeSessionPath)
    if (refreshRequired) {
      CidrZipCacheUtil.refreshAllFilesInCacheRootSynchronously(cache)
    }
  }

  @RequiresBackgroundThread
  fun finishModuleLoadingSession(cache: SwiftModuleIOCacheImpl) {
    val writeSessionPath = getWriteSessionPath(cache) ?: return
    CidrZipCacheUtil.refreshVfsForCacheRootSynchronously(cache) {
      updateSessionFileOnSessionFinish(writeSessionPath)
    }
  }

  private fun updateSessionFileOnSessionStart(writeSessionPath: Path) : Boolean {
    synchronized(lock) {
      val path = if (Files.exists(writeSessionPath)) writeSessionPath else null
      val savedSession = path?.readInt() ?: 0
      // Example: with no file and a counter of 0, both values are 0, so no refresh happens and 1
      // is written; a leftover file holding 2 against a counter of 0 forces a refresh.
      val refreshRequired = savedSession != currentSession
      currentSession++
      writeSessionPath.writeInt(currentSession)
      return refreshRequired
    }
  }

  private fun updateSessionFileOnSessionFinish(writeSessionPath: Path) {
    synchronized(lock) {
      val path = if (Files.exists(writeSessionPath)) writeSessionPath else null
      // A missing file is logged and treated as 0, and the decrement still goes ahead.
      val savedSession = path?.readInt() ?:run {
        SwiftModuleIOCacheImpl.LOG.error("Write session file is missing")
        0
      }
      if (currentSession != savedSession) {
        SwiftModuleIOCacheImpl.LOG.error("Current session doesn't match saved value")
      }
      currentSession--
      if (currentSession == 0) {
        Files.deleteIfExists(writeSessionPath)
      } else {
        writeSessionPath.writeInt(currentSession)
      }
    }
  }

  /**
   * DataInputStream reads four big-endian bytes and throws EOFException on a shorter file.
   */
  private fun Path.readInt() = inputStream().use { stream -> DataInputStream(stream).use { it.readInt() } }
  private fun Path.writeInt(value: Int) = outputStream().use { stream -> DataOutputStream(stream).use { it.writeInt(value) } }
  private fun getWriteSessionPath(cache: SwiftModuleIOCacheImpl): Path? = cache.cacheRootPath?.resolve(WRITE_SESSION_FILE_NAME)
}
