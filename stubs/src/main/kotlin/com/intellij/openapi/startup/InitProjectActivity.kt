// Stand-in for the IDE platform: an activity run while a project is being opened, before the startup activities.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface InitProjectActivity {
  suspend fun run(project: Project)
}
