/*
 * Tracks cache invalidation with a marker file under the workspace cache root: invalidateCaches
 * creates it, isInvalidated checks whether it exists, and deleteCaches removes the whole cache
 * root.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.ide.caches.CachesInvalidator
import com.intellij.util.io.createFile
import com.intellij.util.io.delete
import java.nio.file.Files

class SwiftPackageManagerWorkspaceCacheInvalidator : CachesInvalidator() {
  private val BROKEN_MARKER: String = ".broken"

  fun isInvalidated(): Boolean {
    val path = SwiftPackageManagerWorkspace.cacheRoot.resolve(BROKEN_MARKER)
    return Files.exists(path)
  }

  override fun invalidateCaches() {
    val markerPath = SwiftPackageManagerWorkspace.cacheRoot.resolve(BROKEN_MARKER)
    // Creating the marker only when absent means repeated invalidation requests leave a single
    // marker.
    if (!Files.exists(markerPath)) {
      markerPath.createFile()
    }
  }

  fun deleteCaches() {
    SwiftPackageManagerWorkspace.cacheRoot.delete()
  }

  companion object {
    /**
     * The !! throws if this invalidator is not registered as an extension.
     */
    fun getInstance() = CachesInvalidator.EP_NAME.findExtension(
        SwiftPackageManagerWorkspaceCacheInvalidator::class.java)!!
  }
}
