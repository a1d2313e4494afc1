/*
 * Caches compiler info results per settings key and flags itself dirty on each change or reset, so
 * freeze hands out a copy of the successful entries only when something changed, and thaw loads
 * such a copy back; preparsing of both switch kinds is turned off.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.util.containers.FixedHashMap
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSettingsKey
import com.jetbrains.cidr.lang.workspace.compiler.OCCompiler
import org.jetbrains.annotations.TestOnly
import java.util.Collections
import java.util.LinkedHashMap

open class XcodeCompilerInfoCache : CompilerInfoCache() {
  companion object {
    const val MAX_ENTRIES: Int = 12_288
  }

  @Volatile
  var dirty: Boolean = false
    private set

  /**
   * Access-ordered map capped at MAX_ENTRIES, wrapped so each single call is synchronized.
   */
  override fun createCacheMap(): MutableMap<CompilerSettingsKey, Result> =
    Collections.synchronizedMap(FixedHashMap(MAX_ENTRIES, 16, 0.75f, true))

  protected override fun preparseCompilerISwitch(compiler: OCCompiler): Boolean = false

  protected override fun preparseCompilerDefineSwitch(compiler: OCCompiler): Boolean = false

  @TestOnly
  fun getCache(): Map<CompilerSettingsKey, Result> {
    return myCache
  }

  // Snapshot of the cache without failed entries, or null if nothing changed since the last snapshot
  internal fun freeze(): Map<CompilerSettingsKey, Result>? = synchronized(myLock) {
    if (!dirty) return null
    LinkedHashMap<CompilerSettingsKey, Result>(myCache.size).also { frozen ->
      myCache.forEach { key, value ->
        if (value.error == null) frozen[key] = value
      }
      // Cleared only after the copy is built, so the next freeze returns null until cacheDidChange
      // or reset sets the flag again.
      dirty = false
    }
  }

  internal fun thaw(entries: Map<CompilerSettingsKey, Result>) {
    // Writes straight into the map and does not set dirty itself.
    myCache.putAll(entries)
  }

  internal fun reset() {
    myCache.clear()
    dirty = true
  }

  @TestOnly
  fun unsafeFreeze(): Map<CompilerSettingsKey, Result>? {
    return freeze()
  }

  override fun cacheDidChange() {
    dirty = true
  }
}
