// Stand-in for the IDE platform: the host's project, with its own services.
package com.intellij.idea

import com.intellij.openapi.project.Project
import java.nio.file.Path

class ProjectImpl(val dir: Path?) : ComponentManagerImpl("com.intellij.projectService"), Project {
  override val name: String get() = dir?.fileName?.toString() ?: "default"
  override val basePath: String? get() = dir?.toAbsolutePath()?.toString()
  override val isDefault: Boolean get() = dir == null
  override fun constructorArguments(): Array<Any> = arrayOf(this, kotlinx.coroutines.GlobalScope)
  override fun toString(): String = "Project '$name'"
}
