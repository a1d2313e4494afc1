// Stand-in for the C-family engine: the hash a module map root's serialized data is checked against (a timestamp, a
// content hash, or the one hash of the bundled prebuilt data).
package com.jetbrains.cidr.lang.modulemap.serialization

data class ModuleMapHash(val value: Long) {
  companion object {
    /** The hash of roots whose data comes prebuilt with the product. */
    @JvmField
    val bundledHash: ModuleMapHash = ModuleMapHash(0)
  }
}
