package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.SwiftCompilerSettings
import java.util.concurrent.ConcurrentHashMap

/**
 * Computes a configuration's [SdkInfo] from the host the code is compiled for: the host platform and architecture,
 * the configuration's Swift version and the LLVM target triple ([computeLLVMTargetTriple], which subclasses take
 * from their build settings). Results are kept per configuration until [clearCache].
 */
open class SdkInfoManagerImpl : SdkInfoManager {
  private val cache = ConcurrentHashMap<OCResolveConfiguration, SdkInfo>()

  override fun getSdkInfo(configuration: OCResolveConfiguration): SdkInfo =
    cache.getOrPut(configuration) { computeSdkInfo(configuration) }

  fun clearCache() {
    cache.clear()
  }

  protected open fun computeSdkInfo(configuration: OCResolveConfiguration): SdkInfo {
    val platform = hostPlatform()
    val architecture = hostArchitecture()
    val swiftVersion = SwiftCompilerSettings.getSwiftVersion(configuration)
    val triple = computeLLVMTargetTriple(configuration) ?: defaultTriple(architecture, platform)
    return SdkInfo(platform, platform, architecture, null, swiftVersion, null, triple)
  }

  /** The target triple the configuration compiles for; null means the host's own. */
  protected open fun computeLLVMTargetTriple(configuration: OCResolveConfiguration): String? = null

  /** Joins the parts of a triple as the build settings give them (vendor "apple", os with version, optional suffix). */
  protected fun convertLLVMTargetTripleToString(vendor: String?, osVersion: String?, suffix: String?): String? {
    if (vendor.isNullOrEmpty() || osVersion.isNullOrEmpty()) return null
    val base = "${hostArchitecture()}-$vendor-$osVersion"
    return if (suffix.isNullOrEmpty()) base else "$base-$suffix"
  }

  companion object {
    fun hostPlatform(): String = when {
      SystemInfo.isMac -> "macosx"
      SystemInfo.isWindows -> "windows"
      else -> "linux"
    }

    fun hostArchitecture(): String = when (val arch = System.getProperty("os.arch").orEmpty()) {
      "amd64", "x86_64" -> "x86_64"
      "aarch64", "arm64" -> if (SystemInfo.isMac) "arm64" else "aarch64"
      else -> arch
    }

    private fun defaultTriple(architecture: String, platform: String): String = when (platform) {
      "macosx" -> "$architecture-apple-macosx"
      "windows" -> "$architecture-unknown-windows-msvc"
      else -> "$architecture-unknown-linux-gnu"
    }
  }
}
