// Stand-in for the C-family engine: the shared part of its project-open processors. It says which files a processor
// opens, remembers per project which file was opened (read back once by the workspace), and opens the project folder.
package com.jetbrains.cidr

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

class ProjectOpenHelper<T>(private val key: Key<T>, private val checker: SupportedFileChecker) {
  fun interface SupportedFileChecker {
    fun isSupportedFile(file: VirtualFile): Boolean
  }

  /** Files marked to open, by the folder of the project they open. */
  private val filesToOpen = ConcurrentHashMap<String, T>()

  fun isSupportedFile(file: VirtualFile): Boolean = checker.isSupportedFile(file)

  fun markFileToOpen(file: VirtualFile, data: T?) {
    val dir = file.parent?.path ?: return
    if (data == null) filesToOpen.remove(dir) else filesToOpen[dir] = data
  }

  /** The data marked for the project's folder, forgotten once read. */
  fun getAndClearFileToOpenData(project: Project): T? {
    val basePath = project.basePath ?: return null
    return filesToOpen.remove(basePath)
  }

  fun linkToExistingProject(project: Project, file: T) {
    val basePath = project.basePath ?: return
    filesToOpen[basePath] = file
  }

  fun openProject(file: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean, data: T?,
                  beforeOpen: ((Project) -> Boolean)?): Project? {
    if (!isSupportedFile(file)) return null
    markFileToOpen(file, data)
    val dir = file.parent ?: return null
    val task = OpenProjectTask(projectToClose, forceOpenInNewFrame, true, beforeOpen)
    return ProjectManagerEx.getInstanceEx().openProject(dir.toNioPath(), task)
  }
}
