/*
 * Looks up the SDK and architecture for a resolve configuration by asking each extension
 * registered under "swift.sdkInfo.extractor" in turn and returning the first non-null answer.
 */
package com.jetbrains.swift.module

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

interface SwiftOCResolveConfigurationSdkInfoExtractor {
    companion object {
        private val EP: ExtensionPointName<OCResolveConfigurationSdkInfoExtractor> =
            ExtensionPointName.create("swift.sdkInfo.extractor")

        @JvmStatic
        fun getSdk(resolveConfiguration: OCResolveConfiguration): AppleSdkBase? =
            findFirst(resolveConfiguration) { extractor, config -> extractor.extractSdk(config) }

        @JvmStatic
        fun getArchitecture(resolveConfiguration: OCResolveConfiguration): ArchitectureValue? =
            findFirst(resolveConfiguration) { extractor, config -> extractor.extractArchitecture(config) }

        /**
         * The stream is lazy, so extractors are called in the order the extension point yields
         * them and stop at the first non-null result; with no extensions or only null answers it
         * returns null.
         */
        private fun <T> findFirst(
            resolveConfiguration: OCResolveConfiguration,
            extractor: (OCResolveConfigurationSdkInfoExtractor, OCResolveConfiguration) -> T?
        ): T? = EP.extensions().map { extractor(it, resolveConfiguration) }
            .filter { it != null }
            .findFirst()
            .orElse(null)
    }

    /**
     * Return null when this extractor cannot tell, letting the next one answer.
     */
    fun extractSdk(resolveConfiguration: OCResolveConfiguration): AppleSdkBase?

    fun extractArchitecture(resolveConfiguration: OCResolveConfiguration): ArchitectureValue?
}
