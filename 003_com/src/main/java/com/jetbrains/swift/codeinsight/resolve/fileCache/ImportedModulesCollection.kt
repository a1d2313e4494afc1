/*
 * Collects distinct module names in first-added order, checking each with
 * assertIsTopLevelOrExplicitModule before storing it, and lets one collection's names be
 * subtracted from another's.
 */
package com.jetbrains.swift.codeinsight.resolve.fileCache

import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.reference.assertIsTopLevelOrExplicitModule

class ImportedModulesCollection(
  private val configuration: OCResolveConfiguration,
  private val moduleCache: ModuleMapManager.Cache
) {
  private val imported = LinkedHashSet<QualifiedName>()

  fun addAll(names: Array<QualifiedName>) {
    names.forEach { add(it) }
  }

  /**
   * The assertion runs even for a name already held; the false return for such a duplicate is what
   * ModuleWalker uses to stop recursion.
   */
  fun add(qualifiedName: QualifiedName): Boolean {
    assertIsTopLevelOrExplicitModule(qualifiedName, configuration, moduleCache)
    return imported.add(qualifiedName)
  }

  fun removeAll(importedModules: ImportedModulesCollection) {
    imported.removeAll(importedModules.imported)
  }

  fun getImported(): Sequence<QualifiedName> = imported.asSequence()
  fun toTypedArray() = imported.toTypedArray()
}
