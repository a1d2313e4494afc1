/*
 * A callback that copies extension symbols found in the project's sources into a list supplied by
 * the caller and filled in place.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

/**
 * The list belongs to the caller and grows with each match; duplicates are not filtered out.
 */
internal class ProjectExtensionCollector(
  private val project: Project,
  private val ourExtensions: MutableList<SwiftExtensionSymbol>
) : Function1<SwiftExtensionSymbol, Boolean> {
  override fun invoke(extensionSymbol: SwiftExtensionSymbol): Boolean {
    if (OCSearchScope.isInProjectSources(extensionSymbol as OCSymbol, project)) {
      ourExtensions.add(extensionSymbol)
    }
    // Returns true for every symbol, whether added or not, so only the list shows which symbols
    // matched.
    return true
  }
}
