/*
 * Keeps the type cache consistent with edits. A PSI change drops the entry keyed by the changed
 * file's path. An out-of-code-block modification event clears the whole cache and cancels all
 * in-flight requests.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiTreeChangeAdapter
import com.intellij.psi.PsiTreeChangeEvent
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.util.PsiModificationTracker
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache

class SourceKitCacheManagerImpl(project: Project) : SourceKitCacheManager, Disposable {
  inner class SourceKitTypePsiTreeChangeListener : PsiTreeChangeAdapter() {
    override fun childrenChanged(event: PsiTreeChangeEvent) {
      // Events with no file or virtual file are ignored.
      event.file?.virtualFile?.path?.let { dropCachesForFile(it) }
    }
  }

  private fun dropCachesForFile(path: String) {
    typeCache.drop(path)
  }

  private fun dropAllCaches() {
    typeCache.drop()
  }

  override val typeCache: SourceKitCache<String, Map<TextRange, String>> = SourceKitCache()

  init {
    project.messageBus.connect().apply {
      // The listener is registered with this service as its parent disposable, so disposing the
      // service removes it.
      PsiManagerImpl.getInstance(project).addPsiTreeChangeListener(SourceKitTypePsiTreeChangeListener(), this@SourceKitCacheManagerImpl)
      subscribe(FileSymbolTablesCache.OUT_OF_CODE_BLOCK_TOPIC, PsiModificationTracker.Listener { dropAllCaches() })
    }
  }

  /**
   * Nothing to release here; the PSI listener is removed through its parent registration.
   */
  override fun dispose() {
  }
}
