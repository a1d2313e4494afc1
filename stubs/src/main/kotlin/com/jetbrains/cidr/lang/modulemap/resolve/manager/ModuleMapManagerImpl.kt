// Stand-in for the C-family engine: the module map manager's lookup of the configurations a module belongs to.
package com.jetbrains.cidr.lang.modulemap.resolve.manager

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

class ModuleMapManagerImpl {
  companion object {
    /** The resolve configurations whose module maps declare [module]; none are known here. */
    @JvmStatic
    fun findModuleConfigurations(module: ModuleMapSymbol, project: Project): List<OCResolveConfiguration> = emptyList()
  }
}
