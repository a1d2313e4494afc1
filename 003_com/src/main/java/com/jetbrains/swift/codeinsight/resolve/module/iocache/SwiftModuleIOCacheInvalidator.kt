/*
 * Deletes and recreates the on-disk Swift module cache, either at once or on a later startup
 * through a marker file. An immediate invalidation deletes the cache tree and then asks
 * CidrZipCacheUtil to refresh the cache root. A deferred invalidation only writes the marker and
 * sets a flag, so a later call to clearCachesIfInvalidationMarkerExists does the deletion. The
 * flag and the marker are read and written under one lock.
 */
package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.util.ObjectUtils
import com.intellij.util.io.createDirectories
import com.intellij.util.io.createFile
import com.intellij.util.io.delete
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.zipcache.CidrZipCacheUtil
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheImpl.Companion.LOG
import java.io.IOException
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.name

private const val BROKEN_CACHE_MARKER_FILENAME = "broken.marker"

class SwiftModuleIOCacheInvalidator {

    private val lock  = ObjectUtils.sentinel("broken-marker-lock") // protect changing the broken marker file
    /**
     * Once true, checkInvalidationMarkerExist returns false, so a marker written by this instance
     * never triggers a clear through that same instance.
     */
    private var invalidationMarkerCreatedInThisSession: Boolean = false

    fun invalidate(cache: SwiftModuleIOCacheImpl, immediate: Boolean) {
        if (immediate) doClearCache(cache = cache, clearOnlyIfMarkerExists = false)
        else createBrokenCacheMarker(cache = cache)
    }

    fun clearCachesIfInvalidationMarkerExists(cache: SwiftModuleIOCacheImpl) = doClearCache(cache = cache, clearOnlyIfMarkerExists = true)

    private fun doClearCache(cache: SwiftModuleIOCacheImpl, clearOnlyIfMarkerExists: Boolean) {
        // Returns without clearing when the writable cache root is missing or does not exist on
        // disk.
        val roots = cache.roots() ?: return
        if (clearOnlyIfMarkerExists && !roots.checkInvalidationMarkerExist()) return
        try {
            // Deleting globalRoot also removes the marker, which lives directly under it.
            roots.globalRoot.delete()
            roots.currentRoot.createDirectories()
        } catch (e: IOException) {
            OCLog.LOG.error(e)
        }
        // Runs even when the delete or recreate above threw.
        CidrZipCacheUtil.refreshAllFilesInCacheRootSynchronously(cache)
    }


    private data class Roots(val currentRoot: Path, val globalRoot: Path) {
        val brokenCacheMarker get() = globalRoot.resolve(BROKEN_CACHE_MARKER_FILENAME)
    }

    /**
     * With currentRoot at .../ModuleCache/x/y, globalRoot is .../ModuleCache when that directory
     * exists; otherwise both roots are the same path.
     */
    private fun SwiftModuleIOCacheImpl.roots(): Roots? {
        val currentRoot = writableCacheRoot?.toNioPath()?.takeIf { it.exists() } ?: return null
        val possibleGlobalRoot = currentRoot.parent?.parent
                ?.takeIf { it.name == "ModuleCache" }
                ?.takeIf { it.exists() }
        val globalRoot = possibleGlobalRoot ?: currentRoot
        return Roots(currentRoot = currentRoot, globalRoot = globalRoot)
    }


    private fun Roots.checkInvalidationMarkerExist(): Boolean {
        synchronized(lock) {
            return if (invalidationMarkerCreatedInThisSession) {
                false
            } else {
                brokenCacheMarker.exists()
            }
        }
    }


    private fun createBrokenCacheMarker(cache: SwiftModuleIOCacheImpl) {
        synchronized(lock) {
            val roots = cache.roots() ?: return
            invalidationMarkerCreatedInThisSession = true
            if (LOG.isDebugEnabled) LOG.debug("invalidated cache at ${roots.globalRoot}")
            try {
                roots.brokenCacheMarker.createFile()
            } catch (e: IOException) {
                LOG.error(e)
            }
        }
    }
}
