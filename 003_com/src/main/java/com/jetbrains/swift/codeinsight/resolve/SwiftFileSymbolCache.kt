/*
 * Project-level service holding three bounded caches that are filled lazily on a miss: global
 * symbols per containing file, extensions per containing file, and module bundles per module. File
 * symbol entries come from SwiftFileCacheBuilder, which reads module bundles back through
 * getBundleCache, so one bundle serves every file importing that module. All three caches are
 * cleared together on out-of-code-block changes and on module invalidation. Every lookup checks
 * for cancellation before touching a cache.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiModificationTracker
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.psi.impl.symbols.SLRUSynchronizedCache
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache

@Service
class SwiftFileSymbolCache(project: Project) {
  /**
   * Each value is built by SwiftFileCacheBuilder.buildFileCache on the first lookup of its key.
   */
  private val myCache: SLRUSynchronizedCache<PsiFile, SwiftGlobalSymbols> = SLRUSynchronizedCache.new(
    100, 100
  ) { file: PsiFile -> SwiftFileCacheBuilder.buildFileCache(file) }

  /**
   * Keyed by module, so every file resolving the same SwiftModule reuses one built bundle.
   */
  private val myBundleCache: SLRUSynchronizedCache<SwiftModule, ModuleBundle> = SLRUSynchronizedCache.new(
    100, 500
  ) { module: SwiftModule ->
    ModuleBundleCacheBuilder.buildModuleBundle(
      module
    )
  }

  private val myExtensionsCache: SLRUSynchronizedCache<PsiFile, SwiftExtensions> = SLRUSynchronizedCache.new(
    100, 100
  ) { file: PsiFile -> SwiftExtensionsImpl.buildExtensions(file) }

  init {
    // All caches are dropped on out-of-code-block changes and on module invalidation
    project.messageBus.connect().subscribe(FileSymbolTablesCache.OUT_OF_CODE_BLOCK_TOPIC, object : PsiModificationTracker.Listener {
      override fun modificationCountChanged() {
        clear()
      }
    })
    project.messageBus.connect().subscribe(AllowedModules.INVALIDATION_TOPIC, object : Runnable {
      override fun run() {
        clear()
      }
    })
  }

  fun getCache(file: PsiFile): SwiftGlobalSymbols {
    // Throws if the running operation was canceled, before a possibly costly build can start.
    ProgressManager.checkCanceled()
    // Lookups are keyed by findContainingFile, so any input mapping to the same containing file
    // shares one entry.
    return this.myCache[SwiftResolveUtil.findContainingFile(file)]
  }

  fun getExtensions(file: PsiFile): SwiftExtensions {
    ProgressManager.checkCanceled()
    return this.myExtensionsCache[SwiftResolveUtil.findContainingFile(file)]
  }

  fun getBundleCache(module: SwiftModule): ModuleBundle {
    ProgressManager.checkCanceled()
    return this.myBundleCache[module]
  }

  /**
   * File entries hold data taken from bundles, so clearing all three together keeps stale bundles
   * from outliving a reset.
   */
  private fun clear() {
    myCache.clear()
    myExtensionsCache.clear()
    myBundleCache.clear()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftFileSymbolCache {
      return project.getService(SwiftFileSymbolCache::class.java)
    }
  }
}
