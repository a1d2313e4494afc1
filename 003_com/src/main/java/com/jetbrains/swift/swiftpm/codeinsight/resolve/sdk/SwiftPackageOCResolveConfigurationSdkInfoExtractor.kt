/*
 * Hands both lookups to SwiftPackageManagerResolveConfigurationHelper and passes only the
 * configuration's unique id, so no other part of the configuration affects the result.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.sdk

import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper

/**
 * Handles Swift package-specific extraction of [OCResolveConfiguration] Sdk (and Architecture) information.
 * The information is parsed from [OCResolveConfiguration.getUniqueId].
 */
class SwiftPackageOCResolveConfigurationSdkInfoExtractor : OCResolveConfigurationSdkInfoExtractor {
    override fun extractSdk(resolveConfiguration: OCResolveConfiguration): AppleSdkBase? {
        // A null result from the helper is passed back as is, meaning no SDK was found in the id.
        return SwiftPackageManagerResolveConfigurationHelper.extractSdk(resolveConfiguration.uniqueId)
    }

    override fun extractArchitecture(resolveConfiguration: OCResolveConfiguration): ArchitectureValue? {
        // The id is parsed again here, separately from extractSdk.
        return SwiftPackageManagerResolveConfigurationHelper.extractArch(resolveConfiguration.uniqueId)
    }
}
