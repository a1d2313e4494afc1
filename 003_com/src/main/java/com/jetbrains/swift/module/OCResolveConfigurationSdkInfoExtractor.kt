/*
 * Lets registered extensions supply the Apple SDK and architecture for a resolve configuration.
 * The static getters ask each registered extractor in extension-list order and return the first
 * non-null answer, or null when none has one.
 */
package com.jetbrains.swift.module

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

interface OCResolveConfigurationSdkInfoExtractor {
  companion object {
    private val EP: ExtensionPointName<OCResolveConfigurationSdkInfoExtractor> = ExtensionPointName("swift.sdkInfo.extractor")

    /**
     * The sequence is lazy, so extractors after the first non-null result are never called. The
     * receiver lambda lets each getter choose which extract method to run.
     */
    private fun <T> findFirst(resolveConfiguration: OCResolveConfiguration, extractor: OCResolveConfigurationSdkInfoExtractor.(OCResolveConfiguration) -> T?): T? =
      EP.extensionList
        .asSequence()
        .mapNotNull { it.extractor(resolveConfiguration) }
        .firstOrNull()

    @JvmStatic
    fun getSdk(resolveConfiguration: OCResolveConfiguration): AppleSdkBase? =
      findFirst(resolveConfiguration) { extractSdk(it) }

    @JvmStatic
    fun getArchitecture(resolveConfiguration: OCResolveConfiguration): ArchitectureValue? =
      findFirst(resolveConfiguration) { extractArchitecture(it) }
  }

  /**
   * Implementations return null to defer to the next registered extractor.
   */
  fun extractSdk(resolveConfiguration: OCResolveConfiguration): AppleSdkBase?
  fun extractArchitecture(resolveConfiguration: OCResolveConfiguration): ArchitectureValue?
}
