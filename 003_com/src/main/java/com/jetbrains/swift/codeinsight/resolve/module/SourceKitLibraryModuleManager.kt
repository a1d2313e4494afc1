package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import java.util.concurrent.ConcurrentHashMap

/**
 * The library modules of a project read through SourceKit: each module's generated interface text is looked up in
 * memory, then in the module cache on disk, and read from SourceKit on a miss (then written to the disk cache);
 * the text becomes in-memory library files and from them a [SwiftLibraryModule].
 *
 * The loading activity reads every imported module once per SDK and then calls [loadingIsFinished]; after that
 * a module not read counts as missing ([areModulesFullyLoaded]).
 */
@Service(Service.Level.PROJECT)
class SourceKitLibraryModuleManager(private val project: Project) {
  /** The ids read so far, per SDK and module name (one id per name: the container first read wins). */
  private val moduleIds = ConcurrentHashMap<Key, SwiftModuleId>()

  @Volatile
  private var fullyLoaded = false

  private data class Key(val sdkInfo: SdkInfo?, val name: QualifiedName)

  /**
   * The library module [moduleId] names, read for [configuration]; null when SourceKit knows no such module (the
   * miss is remembered too).
   */
  fun readModule(moduleId: SwiftModuleId, configuration: OCResolveConfiguration): SwiftLibraryModule? {
    val key = Key(moduleId.sdkInfo, moduleId.name)
    val id = moduleIds.putIfAbsent(key, moduleId) ?: moduleId
    val memoryCache = SwiftInMemoryModuleCache.getInstance(project)
    memoryCache.get(id)?.let { return it.module }

    val ioCache = SwiftModuleIOCache.getInstance()
    // the disk cache holds the text as read at the container's timestamp: a changed module folder is read again
    val timestamp = id.container.timestamp
    ioCache.readModule(id)?.takeIf { it !is SwiftCachedModule.ProjectCachedModule || it.timestamp == timestamp }
      ?.let { return memoryCache.cache(id, it).module }

    val content = SwiftModuleReader.getInstance().readModule(configuration, id)
    if (!content.isEmpty()) {
      ioCache.cacheModule(id, SwiftModuleContentWithTimestamp(content, timestamp), project)
    }
    val files = SwiftLibraryModuleFile.convertToVirtualFiles(id, content)
    val module = SwiftLibraryModuleFactory.createLibraryModule(id.name, files)
    return memoryCache.cache(id, SwiftCachedModule.ProjectCachedModule(module, timestamp, content)).module
  }

  /**
   * Reads [moduleName] for [configuration] when it was not read by the loading activity: the module is named by
   * the configuration's SDK alone (no module map or module folder container).
   */
  fun readModule(moduleName: QualifiedName, configuration: OCResolveConfiguration): SwiftLibraryModule? {
    val sdkInfo = SdkInfoManager.getSdkInfoOf(configuration)
    val id = moduleIds[Key(sdkInfo, moduleName)]
             ?: SwiftModuleId(moduleName, SwiftModuleContainer.MockModule("sdk-$moduleName"), sdkInfo)
    return readModule(id, configuration)
  }

  /** The module [moduleName] if it was already read for the SDK of [configuration]; never reads. */
  fun readExistingModule(moduleName: QualifiedName, configuration: OCResolveConfiguration): SwiftLibraryModule? {
    val id = getModuleInfo(moduleName, configuration) ?: return null
    return SwiftInMemoryModuleCache.getInstance(project).get(id)?.module
  }

  /** The id under which [moduleName] was read for the SDK of [configuration], or null. */
  fun getModuleInfo(moduleName: QualifiedName, configuration: OCResolveConfiguration): SwiftModuleId? =
    moduleIds[Key(SdkInfoManager.getSdkInfoOf(configuration), moduleName)]

  /** The names of all modules read for the SDK of [configuration]. */
  fun findAllModulesForConfiguration(configuration: OCResolveConfiguration): List<QualifiedName> {
    val sdkInfo = SdkInfoManager.getSdkInfoOf(configuration)
    return moduleIds.keys.asSequence().filter { it.sdkInfo == sdkInfo }.map { it.name }.distinct().toList()
  }

  fun areModulesFullyLoaded(): Boolean = fullyLoaded

  fun loadingIsFinished() {
    fullyLoaded = true
  }

  /** Forgets every module read (the in-memory texts too); the next loading reads them again. */
  fun clear() {
    moduleIds.clear()
    fullyLoaded = false
    SwiftInMemoryModuleCache.getInstance(project).clearCache()
  }

  companion object {
    @JvmStatic
    fun getService(project: Project): SourceKitLibraryModuleManager = project.service<SourceKitLibraryModuleManager>()
  }
}
