// Stand-in for the C-family engine: the module map serialization service, here only its content hash of a module map root.
package com.jetbrains.cidr.lang.modulemap.serialization

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot

class ModuleMapSerializationService(val project: Project) {
  /** A hash of the module map files directly in the root's folder (name and bytes); equal content gives an equal hash. */
  fun calculateContentHashCode(root: ModuleMapRoot): Long {
    val folder = root.root.virtualFile ?: return 0
    val maps: List<VirtualFile> = folder.children.filter { it.extension == "modulemap" }.sortedBy { it.name }
    var hash = 17L
    for (map in maps) {
      hash = hash * 31 + map.name.hashCode()
      hash = hash * 31 + map.contentsToByteArray().contentHashCode()
    }
    return hash
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ModuleMapSerializationService = ModuleMapSerializationService(project)
  }
}
