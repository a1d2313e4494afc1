/*
 * Builds an IntelliJ CachedValue tied to the project's FileSymbolTablesCache modification tracker.
 * The producer runs on the first read, and runs again only after that tracker's count changes.
 */
@file:JvmName("SwiftCacheUtils")

package com.jetbrains.swift.utils

import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache

/*
* Creates a cached value that is invalidated on out of code block modifications.
* */
fun <T> cacheWithSymbols(project: Project, producer: () -> T): CachedValue<T> {
  val modificationTracker = FileSymbolTablesCache.getInstance(project).outOfBlockModificationTracker
  return CachedValuesManager.getManager(project).createCachedValue {
    CachedValueProvider.Result.create(producer(), modificationTracker)
  }
}
