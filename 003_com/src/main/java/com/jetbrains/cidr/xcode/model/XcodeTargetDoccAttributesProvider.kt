/*
 * Supplies DocC attributes for each PBXTarget in all Xcode projects of the IDE project, and maps a
 * file to a target id. Each target's archive location is derived from its project's base
 * directory. The DocC catalog is always null and the configurable options are always empty.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.swift.settings.SwiftDoccTargetAttributesData
import com.jetbrains.swift.settings.SwiftTargetDoccAttributesProvider

class XcodeTargetDoccAttributesProvider : SwiftTargetDoccAttributesProvider {

  /**
   * Each target is paired with its project file so the project name and base directory are
   * available when building the attributes.
   */
  override fun targetAttributes(project: Project): List<SwiftDoccTargetAttributesData> =
    XcodeMetaData.getInstance(project).getAllProjects().flatMap { projectFile ->
      projectFile.getTargets(PBXTarget::class.java)
        .map { projectFile to it }
    }
      .mapNotNull { (projectFile, target) ->
        val doccArchiveLocation = archiveDirectoryLocation(target, projectFile) ?: return@mapNotNull null

        // buildSystem is a fixed localized label; projectName is the project file name.
        SwiftDoccTargetAttributesData(
          id = target.id!!.asString(),
          projectName = projectFile.name,
          targetName = target.name,
          buildSystem = AppCodeBundle.message("xcode"),
          isExecutable = target.isExecutable,
          archiveDirectoryLocation = doccArchiveLocation,
          doccCatalog = null,
          configurableOptions = emptySet()
        )
      }

  /**
   * Only the first target that contains the file is used; a file in no target yields null.
   */
  override fun getTargetIdByFile(
    project: Project,
    file: VirtualFile
  ): String? =
    XcodeMetaData.getInstance(project)
      .getTargetsForFile(file, PBXTarget::class.java)
      .firstOrNull()
      ?.id
      ?.asString()
}
