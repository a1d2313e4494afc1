/*
 * Defines an extension point whose implementations list DocC target attributes for a project and
 * map a file to its target id. getInstance wraps all registered implementations in one compound
 * provider.
 */
package com.jetbrains.swift.settings

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface SwiftTargetDoccAttributesProvider {
  fun targetAttributes(project: Project): List<SwiftDoccTargetAttributesData>

  fun getTargetIdByFile(project: Project, file: VirtualFile): String?

  companion object {
    internal val EP_NAME: ExtensionPointName<SwiftTargetDoccAttributesProvider> =
      ExtensionPointName.create("swift.lang.targetAttributesProvider")

    // Creates a new compound wrapper over the registered extensions on every call.
    @JvmStatic
    fun getInstance(): SwiftTargetDoccAttributesProvider = SwiftCompoundTargetDoccAttributesProvider(EP_NAME.extensions)
  }
}
