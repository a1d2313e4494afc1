/*
 * Gives the bundled serialized module map for one root, read from the app-wide zip cache, or an
 * empty stream when the cache has none.
 */
package com.jetbrains.cidr.lang.modulemap.serialization

import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import java.io.InputStream

internal class AppCodeModuleMapSerializationBundledStorage(private val root: ModuleMapRoot) : ModuleMapSerializationBundledStorage {
  override val inputStream: InputStream
    get() = ModuleMapBundledCache.getInstance().getValue(root) ?: InputStream.nullInputStream()
}
