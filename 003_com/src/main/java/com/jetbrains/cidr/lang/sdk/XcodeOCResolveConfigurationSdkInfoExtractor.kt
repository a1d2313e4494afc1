/*
 * Reads the base SDK and the representative architecture for a resolve configuration from its
 * Xcode build settings. Both methods look up the settings through XcodeMetaData and return null
 * when there are none.
 */
package com.jetbrains.cidr.lang.sdk

import com.intellij.openapi.application.runReadAction
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor

class XcodeOCResolveConfigurationSdkInfoExtractor : OCResolveConfigurationSdkInfoExtractor {
    override fun extractSdk(resolveConfiguration: OCResolveConfiguration): AppleSdkBase? {
        val buildSettings = XcodeMetaData.getInstance(resolveConfiguration).getBuildSettings(resolveConfiguration)

        // The nullable cast gives null when either the build settings or baseSdk is null.
        return buildSettings?.baseSdk as AppleSdkBase?
    }

    override fun extractArchitecture(resolveConfiguration: OCResolveConfiguration): ArchitectureValue? {
        val buildSettings = XcodeMetaData.getInstance(resolveConfiguration).getBuildSettings(resolveConfiguration)

        // Only the architecture lookup runs inside a read action; the SDK lookup above does not
        // use one.
        return buildSettings?.let { runReadAction { it.representativeProductArchitecture } }
    }
}
