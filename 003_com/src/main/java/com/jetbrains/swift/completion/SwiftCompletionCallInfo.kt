/*
 * Describes a completion position as a qualified call at the given place, taking its async context
 * from that place. It supplies no argument labels, call arguments, expected types or explicit
 * generic arguments, so anything resolved through it can rely only on the place and these fixed
 * flags.
 */
package com.jetbrains.swift.completion

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.asyncThrows.isInAsyncContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAbstractCallInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType

internal class SwiftCompletionCallInfo(private val place: PsiElement) : SwiftAbstractCallInfo() {
  override fun getPlace(): PsiElement = place
  override fun isQualified(): Boolean = true
  override fun isCall(): Boolean = true
  override fun isInAsyncContext(): Boolean = place.isInAsyncContext()
  /**
   * The instance itself is the cache key, so cached results are never shared between two
   * instances, even for the same place.
   */
  override fun getCacheKey(): Any = this
  override fun getArgumentLabels(): List<String>? = null
  override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType? = null
  override fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo> = emptyList()
  override val explicitGenericArguments get() = emptyList<SwiftType>()
  override val hasExplicitGenerics: Boolean get() = false
}
