/*
 * Builds DocC attributes for each target of each local package. It pairs every target with its
 * package, then uses the helper functions for the archive path and the catalog. It also maps a
 * file back to the id of the target that owns it.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.settings.SwiftDoccTargetAttributesData
import com.jetbrains.swift.settings.SwiftTargetDoccAttributesProvider

class SwiftPMTargetDoccAttributesProvider : SwiftTargetDoccAttributesProvider {
  override fun targetAttributes(project: Project): List<SwiftDoccTargetAttributesData> =
    SwiftPackageManagerWorkspace.getInstance(project).targetsByLocalPackage.flatMap { (packageInfo, targets) ->
      targets.map {
        packageInfo to it
      }
    }.mapNotNull { (packageInfo, targetInfo) ->
      archiveDirectoryLocation(targetInfo, packageInfo, project)?.let { archiveDirectoryLocation ->
        SwiftDoccTargetAttributesData(targetInfo.targetId.asString(), packageInfo.name, targetInfo.name,
                                      SwiftPackageManagerBundle.message("swift.package.manager"),
                                      targetInfo.isExecutable, archiveDirectoryLocation, doccCatalog(targetInfo, project),
                                      configurableOptions)
      }
    }

  /**
   * Returns null when the workspace finds no target owning the file.
   */
  override fun getTargetIdByFile(project: Project, file: VirtualFile): String? = SwiftPackageManagerWorkspace.getInstance(project).findTargetIdForFile(file)?.asString()
}
