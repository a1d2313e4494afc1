// Stand-in for the C-family engine: how the module maps of one kind of root are hashed and where prebuilt data of the
// root is read from (cidr.lang.moduleMapRootSerializer).
package com.jetbrains.cidr.lang.modulemap.serialization

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot

interface ModuleMapRootSerializer {
  /** Null: the root is not of this serializer's kind. */
  fun calculateHashCode(root: ModuleMapRoot): ModuleMapHash?

  fun getBundledStorage(root: ModuleMapRoot): ModuleMapSerializationBundledStorage? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ModuleMapRootSerializer> = ExtensionPointName.create("cidr.lang.moduleMapRootSerializer")
  }
}
