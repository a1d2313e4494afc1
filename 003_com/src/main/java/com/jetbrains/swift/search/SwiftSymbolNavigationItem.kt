/*
 * Wraps a Swift symbol and its project as a navigation item by building a virtual PSI element that
 * holds both. Navigation, project and target-element calls delegate to that holder. Name, text and
 * presentation are read from the symbol.
 */
package com.jetbrains.swift.search

import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.PsiElementNavigationItem
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftSymbolAndProjectOwner
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement

class SwiftSymbolNavigationItem private constructor(private val element: SwiftSymbolHolderVirtualPsiElement) : PsiElementNavigationItem, Navigatable, SwiftSymbolAndProjectOwner,
                                                                                                               Comparable<SwiftSymbolNavigationItem> {
  constructor(symbol: SwiftSymbol, project: Project)
    : this(SwiftSymbolHolderVirtualPsiElement(symbol, project))

  override fun canNavigate() = element.canNavigate()

  override fun canNavigateToSource() = element.canNavigateToSource()

  override fun navigate(requestFocus: Boolean) = element.navigate(requestFocus)

  override fun getProject() = element.project

  /**
   * The cast relies on the holder having been built from a SwiftSymbol, which the only public
   * constructor guarantees.
   */
  override fun getSymbol(): SwiftSymbol = element.symbol as SwiftSymbol

  override fun getTargetElement() = element as PsiElement

  override fun getName(): String = symbol.name

  override fun getPresentation(): ItemPresentation = SwiftSymbolPresentation(symbol, project).asItemPresentation()

  override fun toString() = symbol.presentableText

  /**
   * Ordering uses presentableName while toString uses presentableText. Two items with equal
   * presentable names compare as 0 whatever their project.
   */
  override fun compareTo(other: SwiftSymbolNavigationItem): Int {
    return symbol.presentableName.compareTo(other.symbol.presentableName)
  }
}
