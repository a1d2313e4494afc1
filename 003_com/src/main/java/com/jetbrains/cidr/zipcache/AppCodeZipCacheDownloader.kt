/*
 * Configures prebuilt cache downloading: the download location, the two cache classes it covers,
 * and the offer text, which includes the current Xcode display version and the download size.
 * checkPrebuiltCacheExists reports a cache that has no zip root. It does nothing while caches are
 * being built. In unit-test mode with test downloads enabled, it logs an error with the Xcode
 * version, build and path plus download instructions; otherwise it only warns.
 */
package com.jetbrains.cidr.zipcache

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.modulemap.serialization.ModuleMapBundledCache
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache

class AppCodeZipCacheDownloader : ZipCacheDownloader() {
    override fun getLocation(): String {
        return "https://download.jetbrains.com/objc/caches"
    }

    override fun getServices(): List<Class<out CidrZipCache>> {
        return listOf(SwiftModuleIOCache::class.java, ModuleMapBundledCache::class.java)
    }

    override fun offerToDownloadMessage(formatFileSize: String): String {
        return AppCodeBundle
                .message("cache.downloader.offer.to.download.message", Xcode.getInstance().displayVersion, formatFileSize)
    }

    companion object {
        fun checkPrebuiltCacheExists(cache: CidrZipBackedCache<*, *, *>) {
            // A non-null zip root means a prebuilt cache is in place, so there is nothing to
            // report.
            if (cache.zipCacheRoot != null) return
            if (CidrZipBackedCache.buildingCache) return
            val app = ApplicationManager.getApplication()
            if (app.isUnitTestMode && shouldDownloadCachesInTests()) {
                val xcode = Xcode.getInstance()
                OCLog.LOG.error("Missing prebuilt cache for " + cache.javaClass.simpleName + ". Xcode " +
                        xcode.versionString + " (" + xcode.buildVersionString + ") @ " + xcode.basePath + "\n" +
                        downloadCacheMessage(cache))
            } else {
                OCLog.LOG.warn("Missing prebuilt cache for " + cache.javaClass.name)
            }
        }
    }
}
