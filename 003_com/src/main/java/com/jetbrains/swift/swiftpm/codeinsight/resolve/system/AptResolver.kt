package com.jetbrains.swift.swiftpm.codeinsight.resolve.system

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest

/**
 * Apt is the package manager for Ubuntu linux.
 *
 * Header paths are not resolved here; whether a package is installed is checked with `dpkg-query`.
 */
class AptResolver : SwiftPackageManagerSystemModuleResolver {
    override fun isApplicable(kind: SwiftPackageManifest.SystemPackageKind): Boolean {
        return kind == SwiftPackageManifest.SystemPackageKind.APT
    }

    override fun resolvePath(packageName: String): String? = null

    override fun isInstalled(packageName: String): Boolean {
        // The base check runs first; since resolvePath is always null here, it falls through to
        // `which`, and dpkg-query runs only after that fails.
        if (!super.isInstalled(packageName)) {
            val result = ExecUtil.execAndGetOutput(GeneralCommandLine("dpkg-query", "-l", packageName))
              .stderr
            // Only this stderr prefix means missing; any other output, including other errors,
            // counts as installed.
            if (result.startsWith("dpkg-query: no packages found")) {
                return false
            }
        }
        return true
    }
}
