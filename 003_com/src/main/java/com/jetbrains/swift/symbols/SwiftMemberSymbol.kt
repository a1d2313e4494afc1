/*
 * Adds member behaviour to symbols: staticness, the enclosing type taken from the symbol's
 * context, and fallbacks for container text and navigation.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.presentation.SwiftPresentationUtil

interface SwiftMemberSymbol : SwiftSymbol {
  override fun getContainerString(project: Project): String? {
    val s = SwiftPresentationUtil.getMemberContextText(this, project)
    return s ?: super<SwiftSymbol>.getContainerString(project)
  }


  val staticness: SwiftStaticness

  val isStatic: Boolean get() = staticness.isStatic

  /**
   * Null whenever the context is not a type symbol.
   */
  val containingTypeSymbol: SwiftTypeSymbol? get() = context as? SwiftTypeSymbol


  /**
   * A synthetic member navigates to its containing type. If that gives null, or the member is not
   * synthetic, the default SwiftSymbol lookup runs.
   */
  override fun locateNavigationElement(project: Project): PsiElement? {
    val element = if (isSynthetic) containingTypeSymbol?.locateNavigationElement(project) else null
    return element ?: super<SwiftSymbol>.locateNavigationElement(project)
  }
}
