// Stand-in for the C-family engine: starts the symbol building when a project has opened.
package com.jetbrains.cidr.lang.symbols.symtable.building

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity

class OCInitialTablesBuildingStartupActivity : StartupActivity {
  override fun runActivity(project: Project) {
    OCSymbolTablesBuildingActivity.getInstance(project).buildSymbols()
  }
}
