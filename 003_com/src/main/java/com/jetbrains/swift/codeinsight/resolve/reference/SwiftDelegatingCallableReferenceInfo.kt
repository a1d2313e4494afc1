/*
 * Wraps another SwiftCallableReferenceInfo and forwards each member it overrides to `original`
 * unchanged. A subclass then overrides only what it alters, as SwiftCoercedLiteralCallInfoWrapper
 * does with the call arguments. Wrappers can be nested, since `original` may itself be a
 * delegating wrapper.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType

/**
 * `original` is public, so callers can reach the wrapped info.
 */
open class SwiftDelegatingCallableReferenceInfo(
  val original: SwiftCallableReferenceInfo
) : SwiftCallableReferenceInfo {

  /**
   * SwiftCoercedLiteralCallInfoWrapper overrides this and starts from the result of this method.
   */
  override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType? {
    return original.getCallArguments(upToArgument, inferTypes)
  }

  override fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo> {
    return original.getExpectedTypes(incomplete, partialSubstitutor)
  }

  override fun getArgumentLabels(): List<String?>? {
    return original.getArgumentLabels()
  }

  override val explicitGenericArguments: List<SwiftType>
    get() = original.explicitGenericArguments

  override val hasExplicitGenerics: Boolean
    get() = original.hasExplicitGenerics

  override fun getPlace(): PsiElement {
    return original.getPlace()
  }

  /**
   * The original's key is returned as is, so a wrapper and the info it wraps give the same key.
   */
  override fun getCacheKey(): Any {
    return original.getCacheKey()
  }

  override fun isQualified(): Boolean {
    return original.isQualified()
  }

  override fun isCall(): Boolean {
    return original.isCall()
  }

  override fun getMutatingContext(): SwiftMutatingContext {
    return original.getMutatingContext()
  }

  override fun getAccessControlContext(): SwiftAccessControlContext {
    return original.getAccessControlContext()
  }

  override fun isInAsyncContext(): Boolean {
    return original.isInAsyncContext()
  }
}
