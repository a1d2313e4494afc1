/*
 * A per-project service that memoizes symbol data built from Swift files and module bundles in
 * three size-bounded synchronized caches, running a builder function on each miss. File lookups
 * first map the given file to its top-level containing file, so every file under one container
 * shares an entry. Bundle lookups are keyed by module plus resolve configuration. All three caches
 * are emptied together when either subscribed invalidation topic fires on the project message bus.
 */
package com.jetbrains.swift.codeinsight.resolve.fileCache

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.psi.impl.symbols.SLRUSynchronizedCache
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule

@Service
class SwiftFileSymbolCache(project: Project) {
  private val myCache = SLRUSynchronizedCache.new(100, 100, SwiftFileCacheBuilder::buildFileCache)
  private val myBundleCache = SLRUSynchronizedCache.new(100, 500, ModuleBundleCacheBuilder::buildModuleBundle)
  private val myExtensionsCache = SLRUSynchronizedCache.new(100, 100, SwiftExtensionsImpl::buildExtensions)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftFileSymbolCache = project.service()
  }

  init {
    // Either event drops every entry in all three caches, so the next lookup rebuilds from current
    // PSI.
    project.messageBus.connect().subscribe(FileSymbolTablesCache.OUT_OF_CODE_BLOCK_TOPIC, PsiModificationTracker.Listener { clear() })
    project.messageBus.connect().subscribe(AllowedModules.INVALIDATION_TOPIC, Runnable { clear() })
  }

  /**
   * A file with no containing file yields an empty symbol set here rather than null.
   */
  fun getCache(file: PsiFile): SwiftGlobalSymbols = getValue(myCache, file) ?: SwiftGlobalSymbols.empty()
  fun getExtensions(file: PsiFile): SwiftExtensions = getValue(myExtensionsCache, file) ?: SwiftExtensions.empty()

  private fun <T> getValue(cache: SLRUSynchronizedCache<PsiFile, T>, file: PsiFile): T? {
    ProgressManager.checkCanceled()
    // ensureValid throws for an invalid file, so it never reaches the cache as a key.
    PsiUtilCore.ensureValid(file)
    // A missing containing file is logged as an error and returns null, which the public getters
    // turn into empty values.
    val topLevelFile = SwiftResolveUtil.findContainingFile(file) ?: run {
      OCLog.LOG.error("File is missing context: $file. Context: ${file.context}")
      return null
    }
    return cache.get(topLevelFile)
  }

  fun getBundleCache(module: SwiftModule, configuration: OCResolveConfiguration): ModuleBundle {
    ProgressManager.checkCanceled()
    // The same module under two configurations gets two separate bundle entries.
    return myBundleCache.get(ModuleAndConfiguration(module, configuration))
  }

  private fun clear() {
    myCache.clear()
    myExtensionsCache.clear()
    myBundleCache.clear()
  }

}
