// Stand-in for the IDE platform: the host's project, with its own services.
package com.intellij.idea

import com.intellij.openapi.project.Project
import java.nio.file.Path

class ProjectImpl(val dir: Path?) : ComponentManagerImpl("com.intellij.projectService"), Project {
  override fun getName(): String = dir?.fileName?.toString() ?: "default"
  override fun getBasePath(): String? = dir?.toAbsolutePath()?.toString()
  override fun isDefault(): Boolean = dir == null
  override fun constructorArguments(): Array<Any> = arrayOf(this, kotlinx.coroutines.GlobalScope)
  override fun toString(): String = "Project '$name'"
}
