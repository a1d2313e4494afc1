// Stand-in for the IDE platform: the list of open projects.
package com.intellij.openapi.project

import com.intellij.idea.ProjectImpl
import java.util.concurrent.CopyOnWriteArrayList

open class ProjectManager {
  private val projects = CopyOnWriteArrayList<Project>()
  open val openProjects: Array<Project> get() = projects.toTypedArray()
  open val defaultProject: Project by lazy { ProjectImpl(null) }

  fun addOpenProject(project: Project) { projects.add(project) }
  fun closeProject(project: Project) { projects.remove(project); project.dispose() }

  companion object {
    private val instance = ProjectManager()
    @JvmStatic fun getInstance(): ProjectManager = instance
  }
}
