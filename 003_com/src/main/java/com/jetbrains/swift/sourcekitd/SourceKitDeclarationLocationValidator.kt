/*
 * Filters SourceKit declaration locations by asking every registered extension whether the file
 * lies under a directory it wants ignored. A location fails only when it has a path, an extension
 * returns a directory, and that directory is an ancestor of the file.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.io.File

abstract class SourceKitDeclarationLocationValidator {
  fun isValid(configuration: OCResolveConfiguration, location: SourceKitDeclarationLocation.FileInfo): Boolean {
    val path = location.path ?: return true
    val locationFile = File(path)
    // A location inside the ignored directory is not a valid declaration location
    return directoryToIgnore(configuration)?.let { frameworkStubDirectory ->
      !FileUtil.isAncestor(frameworkStubDirectory, locationFile, false)
    } ?: true
  }

  protected abstract fun directoryToIgnore(configuration: OCResolveConfiguration): File?

  companion object {
    private val EP_NAME: ExtensionPointName<SourceKitDeclarationLocationValidator> =
      ExtensionPointName<SourceKitDeclarationLocationValidator>("swift.lang.sourceKit.declarationLocationValidator")

    fun isValid(configuration: OCResolveConfiguration?, location: SourceKitDeclarationLocation.FileInfo): Boolean {
      if (configuration == null) return true
      // With no extensions registered, all on the empty list is true, so every location passes.
      return EP_NAME.getExtensionList().all { it.isValid(configuration, location) }
    }
  }
}
