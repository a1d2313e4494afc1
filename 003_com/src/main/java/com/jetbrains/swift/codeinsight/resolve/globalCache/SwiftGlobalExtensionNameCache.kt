/*
 * A project-wide index from extension names to Swift extension symbols, stored in a MultiMap that
 * cacheWithSymbols creates. Writers add names through setExtensionName and readers visit matches
 * through process. Both lock the map instance itself because MultiMap is not thread-safe.
 */
package com.jetbrains.swift.codeinsight.resolve.globalCache

import com.intellij.openapi.project.Project
import com.intellij.util.Processor
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.utils.cacheWithSymbols

class SwiftGlobalExtensionNameCache(private val project: Project) {
  private val cache = cacheWithSymbols(project) {
    MultiMap.create<String, SwiftExtensionSymbol>()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftGlobalExtensionNameCache = project.getService(SwiftGlobalExtensionNameCache::class.java)

    @JvmStatic
    val SwiftExtensionSymbol.extensionBasicName: String?
      get() {
        // Only a class-typed base gives a name, so any other base type returns null and every name
        // is recorded.
        val baseType = baseType
        return if (baseType is SwiftClassType) baseType.referenceName else null
      }
  }

  fun setExtensionName(extension: SwiftExtensionSymbol, name: String) {
    // Names matching the base type's own name are not recorded
    if (name == extension.extensionBasicName) return

    // The value is read on each call and that exact instance is locked.
    val cache = cache.value
    synchronized(cache) {
      cache.putValue(name, extension)
    }
  }

  private fun getExtensions(name: String): Collection<SwiftExtensionSymbol> {
    val cache = cache.value
    return synchronized(cache) {
      // Copying inside the lock lets the processor run unlocked, unaffected by concurrent puts. An
      // unknown name gives an empty list.
      cache.get(name).toList()
    }
  }

  /**
   * Returns false as soon as the processor returns false, otherwise true.
   */
  fun process(processor : Processor<in SwiftExtensionSymbol>, name: String) : Boolean {
    return ContainerUtil.process(getExtensions(name), processor)
  }
}
