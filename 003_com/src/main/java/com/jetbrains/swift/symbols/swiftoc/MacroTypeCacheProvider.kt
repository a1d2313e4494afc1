/*
 * Provides a fresh concurrent map from strings to Swift types as a cached value, which is dropped
 * whenever the project's symbol-table out-of-block modification tracker changes.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.swift.psi.types.SwiftType

import java.util.concurrent.ConcurrentHashMap

internal class MacroTypeCacheProvider<T>(private val project: Project) : CachedValueProvider<ConcurrentHashMap<String, SwiftType>> {
  override fun compute(): CachedValueProvider.Result<ConcurrentHashMap<String, SwiftType>> {
    // The map starts empty, and callers fill it.
    return CachedValueProvider.Result.create(ConcurrentHashMap(), FileSymbolTablesCache.getInstance(project).outOfBlockModificationTracker)
  }
}
