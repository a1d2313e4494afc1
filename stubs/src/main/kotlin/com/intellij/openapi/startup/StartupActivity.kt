// Stand-in for the IDE platform: work that runs when a project has opened.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface StartupActivity {
  fun runActivity(project: Project)

  interface DumbAware : StartupActivity
  interface RequiredForSmartMode : StartupActivity
  interface Background : StartupActivity
}
