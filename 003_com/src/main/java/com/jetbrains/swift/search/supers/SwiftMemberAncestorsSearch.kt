package com.jetbrains.swift.search.supers

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.intellij.util.EmptyQuery
import com.intellij.util.Processor
import com.intellij.util.Query
import com.intellij.util.QueryFactory
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftOverrideUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFrom
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.updateSubstitutor

/**
 * Searches for the ancestors of a Swift member (method, property).
 *
 * @param P Type of symbol to search related symbols for
 * *
 * @param R Common symbol type which must be found
 */
abstract class SwiftMemberAncestorsSearch<P : SwiftMemberSymbol, R : SwiftMemberSymbol> : QueryFactory<R, SwiftSearchParameters<P>>() {
  /**
   * Every subclass gets this default executor, so `createQuery` always walks the ancestor members.
   */
  init {
    registerExecutor(DefaultExecutor())
  }

  /**
   * Yields an empty query for members outside any type and for members that cannot be inheritors.
   * In both cases the executor never runs.
   */
  protected fun searchInner(sourceSymbol: P, expectedKinds: EnumSet<SwiftDeclarationKind>,
                            project: Project, isDeepSearch: Boolean): Query<R> {
    if (sourceSymbol.containingTypeSymbol == null) {
      return EmptyQuery.getEmptyQuery()
    }

    if (!SwiftOverrideUtil.canBeInheritor(sourceSymbol)) {
      return EmptyQuery.getEmptyQuery()
    }

    val queryParameters = SwiftSearchParameters(sourceSymbol, expectedKinds, project, isDeepSearch)
    return createQuery(queryParameters)
  }

  /**
   * @param baseSymbol Possible related symbol to check
   * *
   * @param parameters Search parameters
   * *
   * @return `true` if base symbol is a real member ancestor for source symbol, `false` instead
   */
  protected abstract fun checkInheritance(baseSymbol: R, parameters: SwiftSearchParameters<P>): Boolean

  private inner class DefaultExecutor : QueryExecutorBase<R, SwiftSearchParameters<P>>() {
    override fun processQuery(p: SwiftSearchParameters<P>, consumer: Processor<in R>) {
      val sourceSymbol = p.sourceSymbol
      val originalContainingClass = sourceSymbol.containingTypeSymbol ?: return

      // Member lookup and access checks use the extended type. Whether the source sits in a
      // protocol extension is taken from the original container.
      val classSymbol = SwiftTypeUtil.unwrapExtensionSymbol(originalContainingClass) ?: originalContainingClass
      val isProtocolExtension = SwiftTypeUtil.isProtocolExtension(originalContainingClass)
      val isStatic = sourceSymbol.isStatic
      val name = sourceSymbol.name
      val project = p.project
      val context = SwiftPlace.of(sourceSymbol, project)
      val kinds = p.expectedKinds
      val processor = object : SwiftAbstractSymbolProcessor<SwiftSymbol>(name, context, kinds) {
        override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
          val notInvalid = !state.isInvalid()
          if (notInvalid) {
            val baseSymbol = symbol as SwiftMemberSymbol
            // A static member only matches a static member, and an instance member only an
            // instance member.
            val doesStaticMatch = baseSymbol.isStatic == isStatic
            if (doesStaticMatch) {
              @Suppress("UNCHECKED_CAST")
              if (checkInheritance(baseSymbol as R, p)) {
                // An inaccessible match is skipped without reaching the consumer. When a shallow
                // search hands a match to the consumer and it returns true, this returns false and
                // ends the walk. A consumer that returns false ends it too.
                return (!isAccessibleFrom(symbol, classSymbol, project) ||
                    consumer.process(baseSymbol) && p.isDeepSearch)
              }
            }
          }
          // Invalid-state symbols and non-matching candidates are skipped, and the walk goes on.
          return true
        }
      }

      val classContext = SwiftContext.of(classSymbol, project)
      // The containing type itself is skipped unless the source is in a protocol extension.
      // Protocol extensions among the ancestors are always skipped.
      SwiftTypeFullAncestorsSearch.processSuperMembers(originalContainingClass, classContext, true,
          { containingType, state ->
            val isProtocolExtensionCheck = classSymbol == containingType && !isProtocolExtension
            isProtocolExtensionCheck || SwiftTypeUtil.isProtocolExtension(containingType) ||
                containingType.processMembers(processor,
                    state.updateSubstitutor() { substitutor -> substitutor.withSelves(classSymbol) })
          })
    }
  }
}
