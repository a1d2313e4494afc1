/*
 * Defines an extension point through which plugins add extra Swift library search paths for a
 * resolve configuration. The companion merges the paths of every registered provider that reports
 * itself available for that configuration, and drops repeated paths.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

interface SwiftCustomIncludePathProvider {
    fun doGetCustomLibrarySearchPaths(configuration: OCResolveConfiguration): Sequence<String>

    /**
     * Defaults to true, so a provider overrides this only to opt out for some configurations.
     */
    fun isAvailable(configuration: OCResolveConfiguration): Boolean = true

    companion object {
        val EP_NAME: ExtensionPointName<SwiftCustomIncludePathProvider> =
            ExtensionPointName.create("cidr.lang.swiftCustomIncludePathProvider")

        /**
         * Collects the distinct search paths of all providers available for the given configuration.
         */
        fun getCustomLibrarySearchPaths(configuration: OCResolveConfiguration): Sequence<String> =
            EP_NAME.extensionList
                .asSequence()
                .filter { it.isAvailable(configuration) }
                .flatMap { it.doGetCustomLibrarySearchPaths(configuration) }
                .distinct()
    }
}
