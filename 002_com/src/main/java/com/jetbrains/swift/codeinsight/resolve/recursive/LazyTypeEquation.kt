/*
 * A type equation whose actual type is produced on demand. Every read of actualType reruns
 * lazyActualType and checks the result with checkTypeIsNotUnknown. The relation kind is given by
 * the caller.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftType

class LazyTypeEquation(override val declaration: SwiftType,
                       val lazyActualType: () -> SwiftType,
                       override val context: PsiElement?,
                       override val kind: Relation) : TypeEquation {


  override val actualType: SwiftType
    get() = checkTypeIsNotUnknown(lazyActualType())

  override fun toString(): String {
    return "lazyTypeEquation(" + declaration.presentableText + ")"
  }
}
