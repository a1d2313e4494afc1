/*
 * Merges several DocC target attribute providers into one: attributes from all providers are
 * concatenated in array order, and a file's target id comes from the first provider returning one.
 */
package com.jetbrains.swift.settings

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class SwiftCompoundTargetDoccAttributesProvider(
  private val providers: Array<SwiftTargetDoccAttributesProvider>
) : SwiftTargetDoccAttributesProvider {
  override fun targetAttributes(project: Project): List<SwiftDoccTargetAttributesData> {
    return providers.flatMap { it.targetAttributes(project) }
  }

  override fun getTargetIdByFile(project: Project, file: VirtualFile): String? {
    // Earlier providers win; null results if none match or the array is empty.
    for (provider in providers) {
      provider.getTargetIdByFile(project, file)?.let {
        return it
      }
    }
    return null
  }
}
