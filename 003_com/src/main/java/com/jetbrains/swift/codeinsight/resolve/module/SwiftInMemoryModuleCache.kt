/*
 * Project service that keeps Swift modules keyed by SourceKit module id in a concurrent map with
 * softly referenced values, so entries may vanish under memory pressure. When it is constructed,
 * it subscribes to the project message bus. It empties the whole map when the workspace reports
 * changed compiler settings or when allowed modules are invalidated. Callers read with get and
 * store with cache.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener

@Service
class SwiftInMemoryModuleCache(project: Project) {
    private val myCache = ContainerUtil.createConcurrentSoftValueMap<SourcekitModuleId, SwiftCachedModule>()

    init {
        project.messageBus.connect().apply {
            subscribe(OCWorkspaceListener.TOPIC, object : OCWorkspaceListener {
                override fun workspaceChanged(event: OCWorkspaceListener.OCWorkspaceEvent) {
                    if (event.compilerSettingsChanged()) {
                        clearCache()
                    }
                }
            })
            subscribe(AllowedModules.INVALIDATION_TOPIC, Runnable { clearCache() })
        }
    }

    fun clearCache() {
        myCache.clear()
    }

    fun get(moduleInfo: SourcekitModuleId): SwiftCachedModule? = myCache.get(moduleInfo)

    /**
     * If another thread stored a module for this id first, that module is returned, so racing
     * callers end up sharing one instance; otherwise the given module is stored and returned.
     */
    fun cache(moduleInfo: SourcekitModuleId, module: SwiftCachedModule): SwiftCachedModule {
        return myCache.putIfAbsent(moduleInfo, module) ?: module
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): SwiftInMemoryModuleCache = project.service<SwiftInMemoryModuleCache>()
    }
}
