// Stand-in for the C-family engine: a cache that comes as a bundled (downloadable) zip.
package com.jetbrains.cidr.zipcache

import com.intellij.openapi.vfs.VirtualFile

interface CidrZipCache {
  /** The unpacked zip, when it is there. */
  val zipCacheRoot: VirtualFile?
}
