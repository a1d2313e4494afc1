/*
 * Keeps, per device id, a map from app bundle id to an icon scaled to 18 pixels wide, plus one
 * shared fallback icon. Callers get a device's instance from cacheForDevice, fill it with the
 * suspending fetchOrCache, which asks the device helper for the bundle image, and read it back
 * without suspending through getCachedIcon. The fallback is the macOS workspace icon for a file
 * type, turned into PNG bytes through Foundation calls, or an empty square when that fails.
 */
package com.jetbrains.cidr.execution

import com.intellij.ui.mac.foundation.Foundation
import com.intellij.ui.mac.foundation.ID
import com.intellij.ui.mac.foundation.NSWorkspace
import com.intellij.util.ImageLoader
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.JBImageIcon
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.execution.appExtensions.ExtensionsDebuggingHelper
import com.jetbrains.cidr.execution.simulatorSupport.HostApplicationInfo
import org.jetbrains.annotations.NonNls
import java.awt.Image
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

class JBDeviceIconsCache {
  /**
   * A missing or unusable image is stored as DEFAULT_APP_ICON, so it is not fetched again unless
   * forceFetch is set.
   */
  private val myApplicationIconsCache = ConcurrentHashMap<String, Icon>()

  private suspend fun fetchIconOrDefault(device: ExtensionsDebuggingHelper,
                                         appInfo: HostApplicationInfo
  ): Icon {
    val image = device.fetchIconImageForBundle(appInfo)
    return (if (image != null) createScaledIcon(image) else null)
           ?: DEFAULT_APP_ICON
  }

  fun getCachedIcon(bundleId: String): Icon {
    return myApplicationIconsCache[bundleId] ?: DEFAULT_APP_ICON
  }

  suspend fun fetchOrCache(device: ExtensionsDebuggingHelper,
                           appInfo: HostApplicationInfo,
                           forceFetch: Boolean) {
    // Forcing overwrites any stored icon; otherwise the device is asked only for a bundle id that
    // has no entry yet.
    if (forceFetch) {
      myApplicationIconsCache[appInfo.bundleId] = fetchIconOrDefault(device, appInfo)
    }
    else {
      myApplicationIconsCache.getOrPut(appInfo.bundleId) {
        fetchIconOrDefault(device, appInfo)
      }
    }

  }

  companion object {
    const val DEFAULT_APP_ICON_SIZE: Int = 18

    val DEFAULT_APP_ICON: Icon = getDefaultAppIcon() ?: JBUI.scale(EmptyIcon.create(DEFAULT_APP_ICON_SIZE))

    private val cachesForDevices = ConcurrentHashMap<String, JBDeviceIconsCache>()

    private fun createScaledIcon(image: Image): JBImageIcon? {
      val imageWidth = image.getWidth(null)
      val imageHeight = image.getHeight(null)
      if (imageWidth > 0 && imageHeight > 0) {
        // The factor comes from the width alone and applies to both sides: a 36x72 image gets 0.5
        // and becomes 18x36.
        val scale = DEFAULT_APP_ICON_SIZE / imageWidth.toDouble()
        return JBImageIcon(ImageLoader.scaleImage(image, scale))
      }
      return null
    }

    private fun getDefaultAppIcon(): Icon? {
      val image = imageForFileType("'APPL'")
      return if (image != null) createScaledIcon(image) else null
    }

    private fun imageForFileType(@NonNls fileType: String): Image? {
      // The finally block drains this pool on every path, including the early null return.
      val pool = Foundation.NSAutoreleasePool()
      try {
        val workspace = NSWorkspace.getInstance()
        val nsImage = Foundation.invoke(workspace, "iconForFileType:", Foundation.nsString(fileType))
        val cgImage = Foundation.invoke(nsImage, "CGImageForProposedRect:context:hints:",
                                        ID.NIL, ID.NIL, ID.NIL)
        val bitmapAlloc = Foundation.invoke(Foundation.getObjcClass("NSBitmapImageRep"), "alloc")
        val bitmapRepresentation = Foundation.invoke(bitmapAlloc, "initWithCGImage:", cgImage)
        val nsData = Foundation.invoke(bitmapRepresentation, "representationUsingType:properties:", 4 /* PNG format */,
                                       ID.NIL)
        if (Foundation.isNil(nsData)) {
          return null
        }
        return Foundation.NSData(nsData).createImageFromBytes()
      }
      finally {
        pool.drain()
      }
    }

    fun cacheForDevice(id: String): JBDeviceIconsCache {
      var cache = cachesForDevices[id]
      if (cache == null) {
        val default = JBDeviceIconsCache()
        // putIfAbsent hands back the instance another thread stored first, so concurrent callers
        // for one id share a single cache.
        cache = cachesForDevices.putIfAbsent(id, default) ?: default
      }
      return cache
    }
  }
}
