/*
 * Reports exactly one DocC target per project, named Simple, rooted at the project base path and
 * using the build system name Mock.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.settings.SwiftDoccTargetAttributesData
import com.jetbrains.swift.settings.SwiftTargetDoccAttributesProvider
import java.nio.file.Paths

@NlsSafe
private val buildSystemName = "Mock"

@Suppress(names = ["INVISIBLE_MEMBER"])
class MockTargetDoccAttributesProvider : SwiftTargetDoccAttributesProvider {
  override fun targetAttributes(project: Project): List<SwiftDoccTargetAttributesData> {
    // The project must have a base path, since the !! below throws NullPointerException when
    // basePath is null.
    return listOf(
      SwiftDoccTargetAttributesData(
        "${project.name}/Simple",
        project.name,
        "Simple",
        buildSystemName,
        false,
        Paths.get(project.basePath!!),
        null,
        setOf()
      )
    )
  }

  override fun getTargetIdByFile(project: Project, file: VirtualFile): String {
    // Returns the single target's id for any file, so every file resolves to the one target listed
    // above.
    return "${project.name}/Simple"
  }
}
