// Stand-in for the IDE platform: the options of opening a project (built with the OpenProjectTask { } builder).
package com.intellij.ide.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class OpenProjectTask(
  val projectToClose: Project?,
  val forceOpenInNewFrame: Boolean,
  val runConfigurators: Boolean,
  val beforeOpen: ((Project) -> Boolean)?,
) {
  class Builder {
    var projectToClose: Project? = null
    var forceOpenInNewFrame: Boolean = false
    var runConfigurators: Boolean = false
    var beforeOpen: ((Project) -> Boolean)? = null
    var preparedToOpen: (suspend (Module) -> Unit)? = null

    fun build(): OpenProjectTask = OpenProjectTask(projectToClose, forceOpenInNewFrame, runConfigurators, beforeOpen)
  }
}
