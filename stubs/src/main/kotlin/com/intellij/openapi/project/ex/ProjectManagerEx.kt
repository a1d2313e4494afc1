// Stand-in for the IDE platform: opens a folder as a project the way the host's launcher does (startup activities
// run); the options' beforeOpen callback can stop it.
package com.intellij.openapi.project.ex

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.idea.Main
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Path

class ProjectManagerEx {
  suspend fun openProjectAsync(projectStoreBaseDir: Path, options: OpenProjectTask): Project? = openProject(projectStoreBaseDir, options)

  fun openProject(projectStoreBaseDir: Path, options: OpenProjectTask): Project? {
    val dir = projectStoreBaseDir.toAbsolutePath().normalize()
    options.projectToClose?.let { ProjectManager.getInstance().closeProject(it) }
    val check = ProjectImpl(dir)
    if (options.beforeOpen?.invoke(check) == false) return null
    return Main.openProject(dir)
  }

  companion object {
    private val INSTANCE = ProjectManagerEx()

    @JvmStatic
    fun getInstanceEx(): ProjectManagerEx = INSTANCE
  }
}
