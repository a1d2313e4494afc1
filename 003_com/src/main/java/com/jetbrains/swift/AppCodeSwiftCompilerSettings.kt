/*
 * Supplies Swift compiler settings from Xcode project data. The toolchain path comes from the
 * current Xcode; the compatibility version, availability platform name and deployment target come
 * from a configuration's build settings or target. Each lookup returns null as soon as any step in
 * its chain is missing, rather than failing.
 */
package com.jetbrains.swift

import com.intellij.openapi.util.Version
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor
import org.jetbrains.annotations.Contract

class AppCodeSwiftCompilerSettings : SwiftCompilerSettings() {
    override fun getSwiftToolchainPath(): String? {
        return Xcode.getInstance().swiftToolchainPath
    }

    @Contract("null -> null")
    override fun getCompatibilityVersion(configuration: OCResolveConfiguration?): Version? {
        if (configuration == null) return null
        // A null configuration, missing build settings, an absent SWIFT_VERSION, or an unparsable
        // value each end the lookup with null.
        val metaData = XcodeMetaData.getInstance(configuration).getBuildSettings(configuration) ?: return null
        val versionString = metaData.getBuildSetting("SWIFT_VERSION").string ?: return null
        val parseVersion = Version.parseVersion(versionString) ?: return null
        // A parsed SWIFT_VERSION such as 5.0 is mapped through
        // getAuthoritativeSwiftCompatibilityVersion rather than returned as written.
        return getAuthoritativeSwiftCompatibilityVersion(parseVersion)
    }

    override fun inferAvailabilityPlatformName(configuration: OCResolveConfiguration): String? {
        val target = XcodeMetaData.getInstance(configuration).getTargetFor(configuration)
        return when {
            target == null -> null
            // Only application-extension targets get a name built from their SDK, checked in the
            // order macOS, iOS, watch, TV; for example, an iOS SDK yields iOSApplicationExtension.
            // A missing SDK yields null, and SDKs of none of these kinds, like non-extension
            // targets, fall back to the superclass.
            target.isApplicationExtension -> {
                val sdk = OCResolveConfigurationSdkInfoExtractor.getSdk(configuration)
                when {
                    sdk == null -> null
                    sdk.isMacOS -> "macOSApplicationExtension"
                    sdk.isIOS -> "iOSApplicationExtension"
                    sdk.isWatch -> "watchOSApplicationExtension"
                    sdk.isTv -> "tvOSApplicationExtension"
                    else -> super.inferAvailabilityPlatformName(configuration)
                }
            }
            else -> super.inferAvailabilityPlatformName(configuration)
        }
    }

    override fun inferDeploymentTarget(configuration: OCResolveConfiguration): Version? {
        // Missing build settings, a null deploymentTarget, or an unparsable string each give null.
        return XcodeMetaData.getInstance(configuration).getBuildSettings(configuration)
                ?.let { it.deploymentTarget }
                ?.let { Version.parseVersion(it) }
    }
}
