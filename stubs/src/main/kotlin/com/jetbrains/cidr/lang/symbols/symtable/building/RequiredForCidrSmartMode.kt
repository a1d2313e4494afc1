// Stand-in for the C-family engine: a set-up step that must finish before the engine's smart mode.
package com.jetbrains.cidr.lang.symbols.symtable.building

import com.intellij.openapi.project.Project

interface RequiredForCidrSmartMode {
  suspend fun initialize(project: Project)
}
