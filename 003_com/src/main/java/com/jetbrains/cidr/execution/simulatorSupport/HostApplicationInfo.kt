/*
 * Holds what identifies a host application (bundle id, shown name, installed path, and whether it
 * is an already running process). Instances come from a Dictionary entry whose values are all
 * strings, or from a JBAppInfo. toObjcObject then passes the id and path to a native Objective-C
 * class through Foundation.
 */
package com.jetbrains.cidr.execution.simulatorSupport

import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.mac.foundation.Foundation
import com.intellij.ui.mac.foundation.ID
import com.jetbrains.cidr.execution.deviceSupport.JBAppInfo
import com.jetbrains.cidr.xcode.Dictionary
import org.jetbrains.annotations.NonNls

data class HostApplicationInfo(@NonNls val bundleId: String,
                               @NlsContexts.Label val displayedName: String,
                               val isExistingProcess: Boolean,
                               val installedPath: String) {
  fun toObjcObject(): ID {
    // Only the bundle id and installed path reach the native object; the name and process flag
    // stay on the Kotlin side.
    return Foundation.invoke("AppCodeHostApplicationInfo", "infoWithBundleId:installedPath:",
                             Foundation.nsString(bundleId),
                             Foundation.nsString(installedPath))
  }

  companion object {
    fun create(entryDictionary: Dictionary): HostApplicationInfo? {
      val bundleId = entryDictionary.getString("bundleIdentifier")
      // Any casing of "true" gives true and any other string gives false, while a missing key
      // gives null.
      val isExistingProcess = entryDictionary.getString("existingProcess")?.let { StringUtil.equalsIgnoreCase("true", it) }
      val installedPath = entryDictionary.getString("installedPath")
      val displayedName = entryDictionary.getString("name")

      // If any of the four keys is missing, the result is null rather than a partly filled object.
      if (bundleId != null && isExistingProcess != null && installedPath != null && displayedName != null) {
        return HostApplicationInfo(bundleId = bundleId,
                                   displayedName = displayedName,
                                   isExistingProcess = isExistingProcess,
                                   installedPath = installedPath)
      }
      return null
    }

    /**
     * Apps built from a JBAppInfo are always marked as not being an existing process.
     */
    fun create(jbAppInfo: JBAppInfo) = HostApplicationInfo(bundleId = jbAppInfo.bundleId,
                                                           displayedName = jbAppInfo.bundleDisplayName,
                                                           isExistingProcess = false,
                                                           installedPath = jbAppInfo.bundlePath)
  }
}
