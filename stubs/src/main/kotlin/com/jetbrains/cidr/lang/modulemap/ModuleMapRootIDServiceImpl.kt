// Stand-in for the C-family engine: the ids of module map roots; a plain root is known by its kind and folder.
package com.jetbrains.cidr.lang.modulemap

import com.jetbrains.cidr.lang.modulemap.serialization.ModuleMapRootId
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot

open class ModuleMapRootIDServiceImpl {
  open fun getRootID(root: HeadersSearchRoot): ModuleMapRootId? {
    val file = root.virtualFile ?: return null
    return ModuleMapRootId("${root.kind}:${file.path}")
  }
}
