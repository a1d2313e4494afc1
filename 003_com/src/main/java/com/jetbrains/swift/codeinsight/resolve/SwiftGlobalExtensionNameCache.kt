/*
 * Maps extra names to Swift extension symbols for a project: setExtensionName adds entries, and
 * process walks the entries stored under a name. The map sits in a cached value that comes back
 * empty whenever the out-of-block modification tracker of the file symbol tables changes, so
 * stored entries are dropped then.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.Processor
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

/**
 * Stores the mapping from names to extension symbols.
 */
class SwiftGlobalExtensionNameCache(val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project) : SwiftGlobalExtensionNameCache {
      return ServiceManager.getService(project, SwiftGlobalExtensionNameCache::class.java)
    }

    @JvmStatic
    val SwiftExtensionSymbol.extensionBasicName: String?
      get() = (baseType as? SwiftClassType)?.referenceName
  }

  private val myCache = CachedValuesManager.getManager(project).createCachedValue({
    val map = MultiMap.create<String, SwiftExtensionSymbol>()
    val tracker = FileSymbolTablesCache.getInstance(project).outOfBlockModificationTracker
    return@createCachedValue CachedValueProvider.Result.create(map, tracker)
  }, false)

  fun setExtensionName(extension: SwiftExtensionSymbol, name: String) {
    // Only names that differ from the base class type's own reference name are stored; an
    // extension of Foo given the name "Foo" is skipped.
    if (name == extension.extensionBasicName) {
      return
    }

    val cache = myCache.value
    synchronized(cache) {
      cache.putValue(name, extension)
    }
  }

  private fun getExtensions(name: String): MutableCollection<SwiftExtensionSymbol> {
    val cache = myCache.value
    synchronized(cache) {
      // The entries are copied under the lock so the processor runs unlocked; an unknown name
      // gives an empty list.
      return cache[name].toMutableList()
    }
  }

  /**
   * Returns true when nothing is stored under the name.
   */
  fun process(processor: Processor<in SwiftExtensionSymbol>, name: String): Boolean
      = ContainerUtil.process(getExtensions(name), processor)
}
