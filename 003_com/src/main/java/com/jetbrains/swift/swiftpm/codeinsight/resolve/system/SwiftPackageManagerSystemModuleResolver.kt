/*
 * Declares how a system package kind is resolved to header paths and checked for installation, and
 * finds the resolver for a kind among the extension point registrations. Implementations supply
 * isApplicable and resolvePath, and the other methods build on it.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.system

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import org.jetbrains.annotations.TestOnly

interface SwiftPackageManagerSystemModuleResolver {
    companion object {
        private val EP_NAME = ExtensionPointName<SwiftPackageManagerSystemModuleResolver>("swift.packageManager.systemModuleResolver")

        fun getInstance(kind: SwiftPackageManifest.SystemPackageKind): SwiftPackageManagerSystemModuleResolver? {
            // Returns the first registered resolver that accepts the kind, or null if none does.
            return EP_NAME.findFirstSafe { it.isApplicable(kind) }
        }

        @set:TestOnly
        var installedInTests: Set<String>? = null
    }

    fun isApplicable(kind: SwiftPackageManifest.SystemPackageKind): Boolean

    fun resolvePath(packageName: String): String?

    fun resolvePaths(packageNames: Collection<String>): List<String> {
        // Names that resolve to null are dropped, so the list can be shorter than the input.
        return packageNames.mapNotNull { resolvePath(it) }
    }

    fun isInstalled(packageName: String): Boolean {
        installedInTests?.let { return packageName in it }
        // A package counts as missing only if it has no path and which prints nothing for its
        // name.
        if (resolvePath(packageName) == null &&
            ExecUtil.execAndReadLine(GeneralCommandLine("which", packageName)).isNullOrBlank()
        ) return false
        return true
    }
}
