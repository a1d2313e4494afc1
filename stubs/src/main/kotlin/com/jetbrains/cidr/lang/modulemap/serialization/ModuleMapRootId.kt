// Stand-in for the C-family engine: the stable id of a module map root, under which its serialized module maps are kept.
package com.jetbrains.cidr.lang.modulemap.serialization

data class ModuleMapRootId(val id: String) {
  override fun toString(): String = id
}
