// Stand-in for the IDE platform: the host's project, with its own services; its name is the folder's until a plug-in
// names it.
package com.intellij.idea

import com.intellij.openapi.project.ex.ProjectEx
import java.nio.file.Path

class ProjectImpl(val dir: Path?) : ComponentManagerImpl("com.intellij.projectService"), ProjectEx {
  @Volatile private var projectName: String? = null

  override fun getName(): String = projectName ?: dir?.fileName?.toString() ?: "default"
  override fun setProjectName(name: String) {
    projectName = name
  }
  override fun getBasePath(): String? = dir?.toAbsolutePath()?.toString()
  override fun isDefault(): Boolean = dir == null
  override fun constructorArguments(): Array<Any> = arrayOf(this, kotlinx.coroutines.GlobalScope)
  override fun toString(): String = "Project '$name'"

  private val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default)

  /** The project's coroutines: cancelled when it is closed. */
  override fun getCoroutineScope(): kotlinx.coroutines.CoroutineScope = scope

  override fun dispose() {
    scope.coroutineContext[kotlinx.coroutines.Job]?.cancel()
    super.dispose()
  }
}
