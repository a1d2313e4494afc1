// Stand-in for the C-family engine: a zip-backed cache the code also writes to. Values are read from the writable
// folder (system/<relative cache path>) first, then from the unpacked bundled zip; written values go to the
// writable folder.
package com.jetbrains.cidr.zipcache

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

abstract class CidrWritableZipBackedCache<K : Any, V : Any, W>(
  private val relativeCachePath: Path,
  zipFilename: String,
  version: Int,
) : CidrZipBackedCache<K, V, W>(zipFilename, version), CidrWritableZipCache {

  abstract fun writeValue(dir: Path, key: K, value: W)

  /** The writable folder of the cache: system/<relative cache path>. */
  open val cacheRootPath: Path?
    get() = Paths.get(PathManager.getSystemPath()).resolve(relativeCachePath)

  /** The writable folder, once it exists. */
  open val writableCacheRoot: VirtualFile?
    get() = cacheRootPath?.takeIf { Files.isDirectory(it) }?.let { VirtualFile(it) }

  /** Creates the writable folder. */
  override fun initialize() {
    cacheRootPath?.let { Files.createDirectories(it) }
  }

  /** Writes the key's value under the writable folder; the next read sees it. */
  open fun cacheValue(key: K, value: W) {
    val root = cacheRootPath ?: return
    val relative = getRelativePath(key) ?: return
    val dir = root.resolve(relative)
    Files.createDirectories(dir)
    writeValue(dir, key, value)
    forget(key)
  }

  override fun getValue(key: K): V? {
    val relative = getRelativePath(key)
    val dir = relative?.let { cacheRootPath?.resolve(it) }
    if (dir != null && Files.isDirectory(dir)) readValue(VirtualFile(dir), key)?.let { return it }
    return super.getValue(key)
  }

  /** A zip is taken when it is there; the stand-in checks nothing more. */
  override fun checkZipIsAcceptable(zipVirtualFile: VirtualFile): Boolean = zipVirtualFile.exists()
}
