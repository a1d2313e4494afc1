/*
 * Claims roots that XcodeModuleMaps recognizes as Xcode roots: they get the fixed bundled hash,
 * and their storage reads from ModuleMapBundledCache. Other roots yield null.
 */
package com.jetbrains.cidr.lang.modulemap.serialization

import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.XcodeModuleMaps
import com.jetbrains.cidr.zipcache.AppCodeZipCacheDownloader

internal class XcodeRootSerializer : ModuleMapRootSerializer {
  override fun calculateHashCode(root: ModuleMapRoot): ModuleMapHash? {
    return if (XcodeModuleMaps.getInstance().isXcodeRoot(root.root)) {
      ModuleMapHash.bundledHash
    }
    else null
  }

  override fun getBundledStorage(root: ModuleMapRoot): ModuleMapSerializationBundledStorage {
    // Runs the prebuilt-cache check on the bundled cache before returning storage that reads from
    // it.
    AppCodeZipCacheDownloader.checkPrebuiltCacheExists(ModuleMapBundledCache.getInstance())
    return AppCodeModuleMapSerializationBundledStorage(root)
  }
}
