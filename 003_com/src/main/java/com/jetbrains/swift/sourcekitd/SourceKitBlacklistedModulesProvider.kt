/*
 * Gathers the modules SourceKit should treat as blacklisted by merging every registered provider's
 * set.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

interface SourceKitBlacklistedModulesProvider {
  val blacklistedModules: Set<QualifiedName>

  companion object {
    private val EP = ExtensionPointName<SourceKitBlacklistedModulesProvider>("swift.sourcekit.blacklistedModulesProvider")
    // The set is built once, when the companion initializes, and duplicates collapse.
    val allBlacklistedModules: Set<QualifiedName> = hashSetOf<QualifiedName>().also { set ->
      EP.extensions.forEach { set.addAll(it.blacklistedModules) }
    }
  }
}
