// Stand-in for the C-family engine: file helpers of the zip-backed caches (their folders are plain disk folders).
package com.jetbrains.cidr.zipcache

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path

object CidrZipCacheUtil {
  /** The file of the given (relative) name under the cache folder, if it is there. */
  @JvmStatic
  fun findFile(dir: VirtualFile, name: String): VirtualFile? = dir.findFileByRelativePath(name)?.takeIf { it.exists() }

  @JvmStatic
  fun writeToFile(dir: Path, name: String, text: CharSequence) {
    val file = dir.resolve(name)
    file.parent?.let { Files.createDirectories(it) }
    Files.writeString(file, text)
  }

  /** The host's files are read from disk on each access, so there is nothing to refresh. */
  @JvmStatic
  fun refreshAllFilesInCacheRootSynchronously(cache: CidrZipBackedCache<*, *, *>) {
  }

  /** Runs the change; the host's files need no refresh after it. */
  @JvmStatic
  fun refreshVfsForCacheRootSynchronously(cache: CidrZipBackedCache<*, *, *>, change: () -> Unit) {
    change()
  }
}
