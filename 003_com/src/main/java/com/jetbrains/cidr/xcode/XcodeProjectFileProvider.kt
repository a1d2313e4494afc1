package com.jetbrains.cidr.xcode

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/** Finds the Xcode project (or workspace) file a file of a project belongs to. */
interface XcodeProjectFileProvider {
  /** Whether the answer is at hand at once (no project has to be loaded first). */
  val isImmediate: Boolean

  fun isCompatible(project: Project): Boolean

  fun findXcodeProjFile(project: Project, file: VirtualFile): File?
}
