/*
 * Pairs a Swift symbol with its project so the symbol's module can be found. The module name comes
 * from the symbol's containing file, and the module from the cache of a given resolve
 * configuration.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.navigation.OCSymbolNavigationItem
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderBase
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftSymbolAndProjectOwner
import kotlin.jvm.JvmStatic

data class SwiftSymbolAndProject(val symbol: SwiftSymbol, val project: Project) {
  /**
   * Recomputed on each access from the symbol's containing file.
   */
  val moduleName: QualifiedName?
    get() = SwiftModuleUtil.getModuleName(symbol.containingFile, project)

  fun getModule(configuration: OCResolveConfiguration): SwiftModule? {
    // With no module name there is nothing to look up, so the result is null.
    val moduleName = moduleName ?: return null
    return SwiftModuleManager.cacheForConfiguration(configuration).getModule(moduleName)
  }

  companion object {
    @JvmStatic
    fun extract(value: Any?): SwiftSymbolAndProject? {
      // The first matching branch wins. An object that is both a SwiftSymbolDeclarator and an
      // OCSymbolHolderBase takes its swiftSymbol.
      val (symbol, project) = when (value) {
        is SwiftSymbolAndProjectOwner -> value.symbol to value.project
        is SwiftSymbolDeclarator<*> -> value.swiftSymbol to value.project
        is OCSymbolHolderVirtualPsiElement -> value.symbol to value.project
        is OCSymbolNavigationItem -> value.symbol to value.project
        is OCSymbolHolderBase<*> -> value.symbol to value.project
        else -> return null
      }
      // Holders whose symbol is not a SwiftSymbol give null rather than a pair.
      if (symbol !is SwiftSymbol) return null
      return SwiftSymbolAndProject(symbol, project)
    }
  }
}
