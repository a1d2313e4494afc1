/*
 * Shared resolve result meaning nothing resolved: it has no element and no symbol, an empty
 * substitutor, INVALID validity and a non-static context, and it prints as EMPTY.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftSymbol

object SwiftEmptyResolveResult : SwiftResolveResult<SwiftSymbol?> {

  override fun getElement(): PsiElement? = null

  override fun getSymbol(): SwiftSymbol? = null

  override fun getValidity(): SwiftResolveResult.Validity = SwiftResolveResult.Validity.INVALID

  override fun getSubstitutor(): SwiftSubstitutor = SwiftSubstitutor.EMPTY

  override fun toString(): String = "EMPTY"

  override fun isInStaticContext(): Boolean = false

}
