/*
 * Type-reference counterpart of SwiftEmptyReference. It has no qualifier, no member context, no
 * explicit generic arguments, no containing file and no context element, and resolving it yields
 * nothing.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

object SwiftEmptyTypeReference : SwiftTypeReference {

  override val qualifier: SwiftTypeReference? get() = null

  override val explicitGenericArguments: List<SwiftType> get() = emptyList()

  override val hasExplicitGenerics: Boolean get() = false

  override val memberContext: SwiftMemberSymbol? get() = null

  /**
   * The place kind is fixed to inAnotherPlace.
   */
  override val placeInfo: SwiftTypeReference.Place get() = SwiftTypeReference.Place.inAnotherPlace

  override fun multiResolve(checkTypes: Boolean): List<SwiftSymbolResult<out SwiftSymbol>> = emptyList()

  /**
   * Returns true without invoking the processor.
   */
  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean = true

  override fun getText(): String = "no reference"

  override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT

  override fun getContext(): PsiElement? = null

  override fun getContainingFile(): VirtualFile? = null

  /**
   * Throws like SwiftEmptyReference does, so code reaching this object must not require a project.
   */
  override fun getProject(): Project = throw UnsupportedOperationException()

}
