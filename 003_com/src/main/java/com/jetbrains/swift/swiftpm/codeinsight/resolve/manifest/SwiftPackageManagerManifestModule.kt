/*
 * Models the Swift module of a package's manifest resolve configuration, with that configuration's
 * Swift sources, no bridged headers and a new module symbol made on each getSymbol call. Two
 * instances are equal when they share a configuration, which also fixes their name, so caches
 * keyed by the module treat them alike.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.manifest

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftBridgingSymbols
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import com.jetbrains.swift.codeinsight.resolve.module.buildBridgingSymbols
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.impl.SwiftSourceModuleSymbol

/**
 * The module of a package's manifest configuration: its Package.swift files alone (they import PackageDescription,
 * and no target sees them). No headers are bridged into it.
 */
class SwiftPackageManagerManifestModule(override val configuration: OCResolveConfiguration) : SwiftSourceModule {
  /**
   * Takes the module name of the target that the configuration maps to; when the configuration
   * maps to no target, the configuration's own name is used.
   */
  override val name: QualifiedName =
    QualifiedName.of(SwiftPackageManagerResolveConfigurationHelper.targetId(configuration)?.moduleName ?: configuration.name)

  /**
   * Filters by extension each time it is read, so the configuration's non-Swift sources are left
   * out and later changes to its sources show up.
   */
  override val files: List<VirtualFile>
    get() = configuration.sources.filter { it.extension == "swift" }

  override val bridgingHeaders: List<VirtualFile>
    get() = emptyList()

  override fun getSymbol(project: Project): SwiftModuleSymbol = SwiftSourceModuleSymbol(name, configuration)

  override fun buildBridgingSymbols(): SwiftBridgingSymbols = buildBridgingSymbols(this, emptyList())

  override fun equals(other: Any?): Boolean = other is SwiftPackageManagerManifestModule && other.configuration == configuration

  override fun hashCode(): Int = configuration.hashCode()

  override fun toString(): String = "SwiftPackageManagerManifestModule($name)"
}
