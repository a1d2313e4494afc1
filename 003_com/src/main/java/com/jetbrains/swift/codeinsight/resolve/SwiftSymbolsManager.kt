/*
 * Declares the project service that Swift resolution goes through for per-file local symbols,
 * cached expression types and mutability flags, reference resolution, symbol names and
 * per-configuration global symbol caches. Callers get the manager with getInstance, which looks it
 * up as a project service. The companion getGlobalSymbolsCache goes from a resolve configuration
 * to its project's manager and then to that manager's cache. The resolveContext property is
 * getResolveContext(true), that is, the context with type checking on.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftLocalSymbols
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameInfo

interface SwiftSymbolsManager {
  interface GlobalSymbolsCache {
    fun getGlobalSymbolsForModule(module: SwiftModule): SwiftGlobalSymbols
    fun getAllBridgingHeaders(module: SwiftSourceModule): SwiftAllBridgingHeaders
  }

  fun getLocalSymbols(file: PsiFile): SwiftLocalSymbols
  /**
   * The caller passes the expression together with the computer that can produce its type, and
   * cacheIsMutable likewise takes the supplier that computes the flag.
   */
  fun <E> getType(expression: E, typeComputer: SwiftTypeComputer<E>): SwiftType
  fun <E> cacheIsMutable(expression: E, supplier: () -> Boolean): Boolean
  /**
   * The list overload returns every result, while the processor overload pushes each result to the
   * processor and returns a Boolean.
   */
  fun <T : SwiftSymbol> multiResolve(reference: SwiftReference<T>, checkTypes: Boolean): List<SwiftSymbolResult<out T>>
  fun <T : SwiftSymbol> multiResolve(reference: SwiftReference<out T>, resultProcessor: SwiftResultProcessor<in T>): Boolean

  fun <T : SwiftSymbol> getReference(referenceElement: SwiftReferenceElement<T>): SwiftReference<T>
  fun <T : OCLazyNamedSymbol, I: OCSwiftObjcNameInfo> getName(symbol: T, computer: (T) -> I): I?

  val resolveContext: RecursiveResolveContext get() = getResolveContext(true)
  fun getResolveContext(checkTypes: Boolean): RecursiveResolveContext
  fun isUpToDate(): Boolean

  /**
   * Runs the callable and returns its result.
   */
  fun <T> doWithoutSwiftResolve(callable: () -> T): T
  fun getGlobalSymbolsCache(configuration: OCResolveConfiguration): GlobalSymbolsCache

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftSymbolsManager = project.service<SwiftSymbolsManager>()

    fun getGlobalSymbolsCache(configuration: OCResolveConfiguration): GlobalSymbolsCache = getInstance(configuration.project).getGlobalSymbolsCache(configuration)
  }
}
