/*
 * Derives SDK information for a cached file from the directory names above it, and memoizes the
 * result per SDK directory. getSdk climbs three levels to reach the SDK directory. inferSdkInfo
 * reads the version, architecture, and SDK name and variant from that directory and its parents,
 * then looks the SDK up in the SDK manager. A missing parent, an unparsable version or an unknown
 * SDK raises AssertionError.
 */
package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.openapi.util.Version
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import java.util.concurrent.ConcurrentHashMap

class XcodeSdkCache {
  private val cache = ConcurrentHashMap<VirtualFile, SdkInfo>()

  fun getSdk(cachedFile: VirtualFile): SdkInfo {
    // For example, a file at 5.9/arm64/iphoneos/A/B/F resolves to the directory iphoneos.
    val sdkDir = cachedFile.parent?.parent?.parent
                 ?: throw AssertionError(cachedFile)

    // Under contention, the inference may run twice for one directory; the first stored result is
    // kept.
    return cache.getOrPut(sdkDir) { inferSdkInfo(sdkDir) }
  }

  private fun inferSdkInfo(sdkDir: VirtualFile): SdkInfo {
    // Directory layout: <version>/<architecture>/<sdk and variant>
    val sdkAndVariant = sdkDir.name
    val architecture = sdkDir.parent.name
    val versionString = sdkDir.parent.parent.name
    val version = Version.parseVersion(versionString) ?: throw AssertionError(versionString)

    val (sdkName, sdkVariant) = SwiftModuleIOCacheUtils.parseSdkNameAndVariant(sdkAndVariant)

    return AppleSdkManager.getInstance().findSdk(sdkName)
      ?.getSdkVariant(sdkVariant)
      ?.let {
        SdkInfo(sdkName, it.platformName, architecture, it.homePath, version,
                sdkVariant, it.defaultLLVMTargetTripleBase)
      }
      ?: throw AssertionError(sdkDir)
  }

  /**
   * A null variant means the base SDK itself is used.
   */
  private fun AppleSdk.getSdkVariant(sdkVariant: String?) =
    if (sdkVariant != null) this.getVariant(sdkVariant) else this
}
