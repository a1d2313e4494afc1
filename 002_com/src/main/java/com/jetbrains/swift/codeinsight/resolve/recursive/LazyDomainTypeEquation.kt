/*
 * A domain-type equation whose actual tuple type is computed only when read. Each read calls
 * lazyActualType again, since nothing is cached. The result passes through checkTypeIsNotUnknown.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftTupleType

class LazyDomainTypeEquation(override val declaration: SwiftFunctionDomainType,
                             val lazyActualType: () -> SwiftTupleType,
                             override val context: PsiElement?) : DomainTypeEquation {

  override val actualType: SwiftTupleType
    get() = checkTypeIsNotUnknown(lazyActualType())

  override fun toString(): String {
    return "lazyDomainTypeEquation(" + declaration.presentableText + ")"
  }
}
