/*
 * Collects debug settings for app extension types from Xcode extension dictionaries and answers
 * lookups against them. cacheXcodeExtensionEntry fills a two-level map keyed by lowercased
 * platform family and then by extension point id, and getPostLaunchActionId and getDebugMode read
 * it back. Only the caching side lowercases the platform id, so lookups must pass it already
 * lowercased. Lookups also go through getPlatformCache, so querying an unknown platform adds an
 * empty map for it.
 */
package com.jetbrains.cidr.execution.appExtensions

import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionDebugMode.Companion.DEFAULT
import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionDebugMode.Companion.parse
import com.jetbrains.cidr.xcode.Dictionary
import org.jetbrains.annotations.NonNls

class ExtensionTypeInfoCache {

    private val myExtensionInfoCache: MutableMap<String, MutableMap<String, ApplicationExtensionTypeDebugInfo>> = HashMap()

    fun cacheXcodeExtensionEntry(xcodeExtensionDictionary: Dictionary) {

        val platformFamilyId = xcodeExtensionDictionary.getString("platformFamily")?.lowercase() ?: return
        val platformCache = getPlatformCache(platformFamilyId)

        // A dictionary with no entry list is skipped entirely. An entry with no extension point is
        // skipped alone.
        for (entry in xcodeExtensionDictionary.getAttributeList("entry", Dictionary::class.java, null) ?: return) {
            val extensionTypeId = entry.getString("extensionPoint")
            val actionId = entry.getString("action")
            val debugModeString = entry.getString("debugMode")

            if (extensionTypeId.isNullOrEmpty()) {
                continue
            }

            val debugMode = debugModeString?.let { parse(debugModeString) } ?: DEFAULT

            // The first entry for an extension type fixes its debug mode. Later entries for that
            // type only add actions, and their debugMode is ignored.
            val extensionTypeInfo = platformCache.computeIfAbsent(extensionTypeId) { ApplicationExtensionTypeDebugInfo(debugMode, HashMap()) }

            if (!actionId.isNullOrEmpty()) {
                // A missing bundle identifier is stored under the empty string, which
                // getPostLaunchActionId uses as its fallback. A later action for the same bundle
                // id overwrites the earlier one.
                val bundleId = entry.getString("bundleIdentifier").orEmpty()
                extensionTypeInfo.postLaunchActionsMap[bundleId] = actionId
            }
        }
    }

    private fun getPlatformCache(platformFamilyId: String) : MutableMap<String, ApplicationExtensionTypeDebugInfo> {
        return myExtensionInfoCache.computeIfAbsent(platformFamilyId) { HashMap() }
    }

    fun getPostLaunchActionId(platformFamilyId: String, extensionTypeId: String, hostAppBundleId: String) : String? {
        val platformCache = getPlatformCache(platformFamilyId)
        // falls back to the action registered without a bundle identifier
        return platformCache[extensionTypeId]?.postLaunchActionsMap?.get(hostAppBundleId)
            ?: platformCache[extensionTypeId]?.postLaunchActionsMap?.get("")
    }

    fun getDebugMode(platformFamilyId: String, extensionTypeId: String): ApplicationExtensionDebugMode {
        val platformCache = getPlatformCache(platformFamilyId)
        return platformCache[extensionTypeId]?.debugMode ?: DEFAULT
    }

    companion object {

        // Xcode key mapping extension point identifiers to bundle identifiers.
        @NonNls
        const val XCODE_EP_NAME = "Xcode.IDEKit.ExtensionPointIdentifierToBundleIdentifier"
    }
}
