// Stand-in for the C-family engine: the module map manager's hooks: which configuration a root's module map is built
// in, and the building itself (the module.modulemap files of the root's folder read into modules).
package com.jetbrains.cidr.lang.modulemap.resolve.manager

import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

open class ModuleMapManagerHelper {
  /** Null: the root's module map is built in the configuration asked for. */
  open fun findDelegatingConfiguration(moduleMapRoot: ModuleMapRoot, configuration: OCResolveConfiguration): OCResolveConfiguration? = null

  open fun buildModuleMap(root: ModuleMapRoot, configuration: OCResolveConfiguration?, serializationSession: SerializationSession?,
                          inclusionContext: OCInclusionContext?): ModuleMap {
    val folder = root.root.virtualFile
    val maps = folder?.children?.filter { it.name == "module.modulemap" || it.name == "module.private.modulemap" }.orEmpty()
    return ModuleMap(maps.flatMap { ModuleMapUtil.readModuleMap(it) })
  }
}
