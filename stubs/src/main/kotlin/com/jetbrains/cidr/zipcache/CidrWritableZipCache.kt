// Stand-in for the C-family engine: a cache stored in a zip (folder) that the code also writes to.
package com.jetbrains.cidr.zipcache

interface CidrWritableZipCache : CidrZipCache {
  /** Whether the cache has been set up and may be read; the stand-in's caches are ready at once. */
  val isInitialized: Boolean get() = true

  /** Sets the cache up (creates its writable folder). */
  fun initialize() {}
}
