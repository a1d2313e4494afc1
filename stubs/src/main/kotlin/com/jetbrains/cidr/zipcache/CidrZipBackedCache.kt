// Stand-in for the C-family engine: a read-only cache of values stored per key under a folder of the system
// directory (the unpacked form of the bundled zip); a missing folder or entry gives no value.
package com.jetbrains.cidr.zipcache

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap

abstract class CidrZipBackedCache<K : Any, V : Any, X>(val zipName: String, val version: Int) : CidrZipCache {
  private val values = ConcurrentHashMap<K, Any>()

  /** Where the key's entry lies, relative to the cache folder; null when the key has none. */
  abstract fun getRelativePath(key: K): Path?

  abstract fun readValue(dir: VirtualFile, key: K): V?

  /** The folder of the cache: system/zipcache/<zip name without .zip>. */
  open val cacheRoot: Path
    get() = Paths.get(PathManager.getSystemPath(), "zipcache", zipName.removeSuffix(".zip"))

  /** The stored value of the key, read once and kept. */
  @Suppress("UNCHECKED_CAST")
  open fun getValue(key: K): V? {
    values[key]?.let { return if (it === NONE) null else it as V }
    val relative = getRelativePath(key)
    val dir = relative?.let { cacheRoot.resolve(it) }
    val value = if (dir != null && Files.isDirectory(dir)) readValue(VirtualFile(dir), key) else null
    values[key] = value ?: NONE
    return value
  }

  open suspend fun additionalInitialization(isFirstInitialization: Boolean): Boolean = true

  open fun getShouldBeTested(): Boolean = true

  /** Sets the cache up; the read-only stand-in needs nothing. */
  open fun initialize() {}

  /** Whether the downloaded zip may be used as the cache: here, when it is there. */
  open fun checkZipIsAcceptable(zipVirtualFile: VirtualFile): Boolean = zipVirtualFile.exists()

  /** The unpacked bundled zip, when it is there. */
  override val zipCacheRoot: VirtualFile?
    get() = cacheRoot.takeIf { Files.isDirectory(it) }?.let { VirtualFile(it) }

  /** Drops the value read for the key, so the next read goes to disk again. */
  fun forget(key: K) {
    values.remove(key)
  }

  fun clear() {
    values.clear()
  }

  companion object {
    private val NONE = Any()

    /** Set while the bundled cache itself is being built. */
    @JvmField
    @Volatile
    var buildingCache: Boolean = false
  }
}
