/*
 * Serves prebuilt module-map serializations at application level from a zip named after the
 * current Xcode build and versioned by ZIP_CACHE_VERSION. A root key maps to a relative directory
 * through XcodeModuleMaps. The stream is then read from that root's serialization file inside the
 * directory. Initializer sets the cache up and only then ensures the zip caches are downloaded for
 * the project.
 */
package com.jetbrains.cidr.lang.modulemap.serialization

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.XcodeModuleMaps
import com.jetbrains.cidr.lang.symbols.symtable.building.RequiredForCidrSmartMode
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.zipcache.CidrZipBackedCache
import com.jetbrains.cidr.zipcache.CidrZipCacheUtil
import com.jetbrains.cidr.zipcache.ensureCidrZipCachesDownloaded
import java.io.InputStream
import java.nio.file.Path

@Service(Service.Level.APP)
class ModuleMapBundledCache : CidrZipBackedCache<ModuleMapRoot, InputStream, Any>("clang_module_maps_${Xcode.getInstance().buildVersionString}.zip", ZIP_CACHE_VERSION) {
  companion object {
    private const val ZIP_CACHE_VERSION = 9
    fun getInstance(): ModuleMapBundledCache {
      return ApplicationManager.getApplication().getService(ModuleMapBundledCache::class.java)
    }
  }

  override fun getRelativePath(key: ModuleMapRoot): Path? {
    return XcodeModuleMaps.getInstance().getXcodeRelativePath(key.root)
  }

  /**
   * Yields null when the serialization file is absent from dir;
   * AppCodeModuleMapSerializationBundledStorage turns that null into an empty stream.
   */
  override fun readValue(dir: VirtualFile, key: ModuleMapRoot): InputStream? {
    return CidrZipCacheUtil.findFile(dir, XcodeModuleMaps.getInstance().getSerializationFileName(key))?.inputStream
  }

  override fun getShouldBeTested(): Boolean {
    return Xcode.getInstance().versionString != "unknown"
  }

  override suspend fun additionalInitialization(isFirstInitialization: Boolean): Boolean {
    return true
  }

  class Initializer : RequiredForCidrSmartMode {
    override suspend fun initialize(project: Project) {
      val cache = getInstance()
      // The cache is initialized before the download step runs, so it exists by the time zip
      // caches are fetched.
      cache.initialize()
      ensureCidrZipCachesDownloaded(project)
    }
  }

  /**
   * A zip that passes the base checks is still rejected unless Xcode reports the proper Swift
   * toolchain.
   */
  override fun checkZipIsAcceptable(zipVirtualFile: VirtualFile): Boolean {
    return super.checkZipIsAcceptable(zipVirtualFile) && Xcode.getInstance().isUsingProperSwiftToolchain
  }
}
