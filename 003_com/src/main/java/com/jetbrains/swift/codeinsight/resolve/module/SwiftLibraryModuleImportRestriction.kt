/*
 * Extension point through which plugins forbid importing a named library module under a given
 * resolve configuration. The companion reports an import as prohibited once any registered
 * restriction says so, and allows it when none are registered.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

interface SwiftLibraryModuleImportRestriction {
  fun isImportProhibited(configuration: OCResolveConfiguration, moduleName: QualifiedName): Boolean

  companion object {
    private val EP_NAME = ExtensionPointName<SwiftLibraryModuleImportRestriction>("swift.lang.libraryModuleImportRestriction")

    fun isImportProhibited(configuration: OCResolveConfiguration, moduleName: QualifiedName) =
      EP_NAME.extensionList.any { it.isImportProhibited(configuration, moduleName) }
  }
}
