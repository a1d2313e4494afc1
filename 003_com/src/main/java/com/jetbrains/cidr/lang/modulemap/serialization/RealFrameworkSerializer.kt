/*
 * Hashes a root only when it wraps a real framework, using the framework file's timestamp; any
 * other root yields null.
 */
package com.jetbrains.cidr.lang.modulemap.serialization

import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework

internal class RealFrameworkSerializer : ModuleMapRootSerializer {
  override fun calculateHashCode(root: ModuleMapRoot): ModuleMapHash? {
    val framework = root.root as? RealFramework ?: return null
    return ModuleMapHash(ModuleMapUtil.getTimestamp(framework.virtualFile))
  }
}
