// Stand-in for the C-family engine: offers to download the zip caches of the listed services (the host downloads nothing).
package com.jetbrains.cidr.zipcache

abstract class ZipCacheDownloader {
  /** The base URL the caches are downloaded from. */
  abstract fun getLocation(): String

  /** The cache services whose zips are downloaded. */
  abstract fun getServices(): List<Class<out CidrZipCache>>

  /** The text of the offer to download caches of the given size. */
  abstract fun offerToDownloadMessage(formatFileSize: String): String

  companion object {
    /** Tests download no caches here. */
    @JvmStatic
    fun shouldDownloadCachesInTests(): Boolean = false

    /** The hint telling how to get a missing cache. */
    @JvmStatic
    fun downloadCacheMessage(cache: CidrZipBackedCache<*, *, *>): String =
      "The prebuilt cache ${cache.zipName} is not in ${cache.cacheRoot}"
  }
}
