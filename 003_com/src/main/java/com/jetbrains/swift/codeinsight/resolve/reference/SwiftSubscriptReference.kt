/*
 * Resolves a Swift subscript expression to subscript symbols. An inner call-info object describes
 * the subscript as a qualified call with no labels and no explicit generics. It computes the
 * arguments, optional chaining level, mutating context and expected types from the subscript
 * expression. doMultiResolve builds a subscript resolver processor around that call info and feeds
 * the invoked expression's qualifier through it. It then hands the collected candidates to the
 * caller's result processor.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSubscriptResolverProcessor
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.codeinsight.asyncThrows.isInAsyncContext
import com.jetbrains.swift.codeinsight.resolve.processQualifier
import com.jetbrains.swift.psi.impl.types.countOptionalExpressions

class SwiftSubscriptReference constructor(private val subscript: SwiftSubscriptExpression) : SwiftCallableReference<SwiftSubscriptSymbol> {
  /**
   * Adapter passed to the resolver processor; each answer is computed on demand from the subscript
   * PSI, so it reflects the expression as it is now.
   */
  private val callInfo = object : SwiftAbstractCallInfo() {
    override fun isInAsyncContext(): Boolean = subscript.isInAsyncContext()

    override fun getArgumentLabels(): List<String>? = null
    // The subscript always applies to the expression before the brackets, so it is reported as
    // both qualified and a call.
    override fun isQualified(): Boolean = true
    override fun isImplicitlyQualified(): Boolean = SwiftPsiUtil.isImplicitlyQualified(subscript)
    override fun isCall(): Boolean = true

    override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType {
      return subscript.getArgumentType(upToArgument, inferTypes)
    }

    override fun getPlace(): PsiElement = subscript
    override fun getAccessControlContext(): SwiftAccessControlContext = this@SwiftSubscriptReference.getAccessControlContext()
    // The chaining level comes from optional expressions counted in the invoked expression only,
    // not in the bracketed arguments.
    override fun getOptionalChainingLevel(): Int = countOptionalExpressions(subscript.getInvokedExpression())
    override fun getMutatingContext(): SwiftMutatingContext = SwiftMutatingContext.createForExpression(subscript, subscript.getInvokedExpression())
    override val explicitGenericArguments: List<SwiftType>
      get() = emptyList()
    override val hasExplicitGenerics: Boolean
      get() = false
    // The reference itself is the cache key, so cached call data is kept per subscript reference.
    override fun getCacheKey(): SwiftReference<out SwiftSymbol> {
        return this@SwiftSubscriptReference
      }

    override fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo> {
      return SwiftExpectedTypeProvider.getExpectedTypes(subscript, incomplete, partialSubstitutor)
    }
  }

  /**
   * Subscripts have no name, so the text is always the bracket pair.
   */
  override fun getText(): String = "[]"

  override fun getAccessControlContext(): SwiftAccessControlContext {
      return SwiftAccessControlContext.create(subscript)
    }

  override fun getProject(): Project {
      return subscript.project
    }

  override fun getContext(): PsiElement = subscript

  /**
   * The processor takes checkUpToArgument and checkTypes from the result processor, and the
   * Boolean returned is whatever resultProcessor.process returns.
   */
  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSubscriptSymbol>): Boolean {
    val invokedExpression = subscript.invokedExpression
    val processor = SwiftSubscriptResolverProcessor(
      SwiftPlace.of(subscript),
      callInfo,
      resultProcessor.checkUpToArgument,
      resultProcessor.checkTypes
    )
    // Candidates are gathered only by processing the invoked expression as a qualifier, with
    // isIncomplete passed through from the result processor.
    processQualifier(invokedExpression, processor, resultProcessor.isIncomplete)
    return resultProcessor.process(processor.results)
  }
}
