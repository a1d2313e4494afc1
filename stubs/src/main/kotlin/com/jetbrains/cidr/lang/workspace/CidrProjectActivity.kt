// Stand-in for the C-family engine: an activity run for a project at a stage of its loading.
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.project.Project

interface CidrProjectActivity {
  fun runActivity(project: Project)
}
