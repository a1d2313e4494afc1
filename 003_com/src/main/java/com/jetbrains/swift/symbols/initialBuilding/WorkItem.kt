/*
 * Describes one unit of module-loading work bound to a resolve configuration: either a target's
 * own source module or a named library module taken from a container with optional SDK
 * information.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContainer
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleId

sealed class WorkItem {
  abstract val moduleName: QualifiedName
  abstract val configuration: OCResolveConfiguration

  data class SourceModule(override val configuration: OCResolveConfiguration) : WorkItem() {
    /**
     * Source modules always report an empty qualified name, so this name does not tell them apart;
     * the configuration does.
     */
    override val moduleName: QualifiedName
      get() = QualifiedName.of("")
  }

  data class LibraryModule(
    override val moduleName: @NlsSafe QualifiedName,
    val container: SwiftModuleContainer,
    override val configuration: OCResolveConfiguration,
    val sdkInfo: SdkInfo?,
  ) : WorkItem() {
    /**
     * Built anew on each access from moduleName, container and sdkInfo; a null sdkInfo is passed
     * through unchanged.
     */
    val moduleInfo: SwiftModuleId get() = SwiftModuleId(moduleName, container, sdkInfo)
  }
}
