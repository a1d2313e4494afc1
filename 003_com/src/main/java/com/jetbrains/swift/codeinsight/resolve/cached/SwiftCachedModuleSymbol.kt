/*
 * Finds a module symbol by its qualified name in the module cache of the current inclusion
 * context's configuration. The lazy context is only evaluated here, and a missing context,
 * configuration or module yields null.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.symbols.SwiftSymbol
import kotlin.Lazy

class SwiftCachedModuleSymbol(val qualifiedName: QualifiedName) : SwiftCachedSymbol {
  override fun getSymbol(lazyContext: Lazy<OCInclusionContext?>): SwiftSymbol? {
    val context = lazyContext.value ?: return null
    val configuration = context.configuration ?: return null
    val module = SwiftModuleManager.cacheForConfiguration(configuration).getModule(qualifiedName) ?: return null
    return module.getSymbol(context.project)
  }
}
