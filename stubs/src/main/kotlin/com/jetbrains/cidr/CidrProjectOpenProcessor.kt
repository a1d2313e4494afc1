// Stand-in for the C-family engine: a project-open processor (the platform's ProjectOpenProcessor shape) built on a
// ProjectOpenHelper.
package com.jetbrains.cidr

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class CidrProjectOpenProcessor(protected val openHelper: ProjectOpenHelper<VirtualFile>) {
  abstract val name: String

  abstract fun canOpenProject(file: VirtualFile): Boolean

  abstract fun doOpenProject(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project?

  open suspend fun openProjectAsync(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? =
    doOpenProject(virtualFile, projectToClose, forceOpenInNewFrame)
}
