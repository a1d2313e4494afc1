/*
 * Acts as a reference that resolves to no symbols. Resolving yields an empty list, and both
 * processor-based resolves return true without calling the processor. Access control uses the
 * global context, and there is no context element.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.symbols.SwiftSymbol

object SwiftEmptyReference : SwiftReference<SwiftSymbol> {
  override fun getContext(): PsiElement? {
    return null
  }

  override fun multiResolve(checkTypes: Boolean): List<SwiftSymbolResult<out SwiftSymbol>> {
    return emptyList()
  }

  override fun multiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
    return true
  }

  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
    return true
  }

  override fun getText(): String {
    // Fixed text, since no source element backs this reference.
    return "no reference"
  }

  override fun getAccessControlContext(): SwiftAccessControlContext {
    return SwiftAccessControlContext.GLOBAL_CONTEXT
  }

  override fun getProject(): Project {
    // No project is attached, so callers must not ask this reference for one.
    throw UnsupportedOperationException()
  }
}
