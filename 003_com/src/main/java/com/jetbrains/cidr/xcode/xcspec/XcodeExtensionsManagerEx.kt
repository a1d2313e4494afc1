package com.jetbrains.cidr.xcode.xcspec

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionDebugMode
import com.jetbrains.cidr.execution.appExtensions.ExtensionTypeInfoCache

/**
 * How Xcode debugs application extensions: the debug mode of an extension point and the action run after the host
 * application is launched, per platform family, from the extension entries cached in [ExtensionTypeInfoCache].
 */
@Service
class XcodeExtensionsManagerEx {
  private val myCache = ExtensionTypeInfoCache()

  fun getDebugMode(platformFamilyId: String, extensionTypeId: String): ApplicationExtensionDebugMode =
    synchronized(myCache) { myCache.getDebugMode(platformFamilyId, extensionTypeId) }

  fun getPostLaunchActionId(platformFamilyId: String, extensionTypeId: String, hostAppBundleId: String): String? =
    synchronized(myCache) { myCache.getPostLaunchActionId(platformFamilyId, extensionTypeId, hostAppBundleId) }

  companion object {
    @JvmStatic
    fun getInstance(): XcodeExtensionsManagerEx = service()
  }
}
