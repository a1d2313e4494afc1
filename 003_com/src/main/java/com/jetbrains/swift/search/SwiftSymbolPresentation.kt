/*
 * Describes how a Swift symbol is shown as a navigation target. Its text, icon and container come
 * from the symbol, and its location text and icon come from the module renderer for a virtual
 * element wrapping the symbol. No background colour or text attributes are set. asItemPresentation
 * exposes the same values through ItemPresentation.
 */
package com.jetbrains.swift.search

import com.intellij.ide.util.ModuleRendererFactory
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.util.TextWithIcon
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement
import java.awt.Color
import javax.swing.Icon

class SwiftSymbolPresentation(private val symbol: SwiftSymbol, private val project: Project) : TargetPresentation {
  /**
   * Computed on first use of either location getter, so both getters share one renderer lookup. It
   * stays null when the renderer returns no module text.
   */
  private val location: TextWithIcon? by lazy {
    ModuleRendererFactory.findInstance(SwiftSymbolHolderVirtualPsiElement(symbol, project)).getModuleTextWithIcon(symbol)
  }

  override fun getPresentableText() = symbol.presentableText

  override fun getIcon(): Icon? = symbol.getIcon(project)

  override fun getLocationText() = location?.text

  override fun getLocationIcon() = location?.icon

  override fun getContainerText() = symbol.getContainerString(project)

  override fun getBackgroundColor(): Color? = null

  override fun getPresentableTextAttributes(): TextAttributes? = null

  override fun getContainerTextAttributes(): TextAttributes? = null

  fun asItemPresentation() : ItemPresentation = object: ItemPresentation {
      override fun getPresentableText() = this@SwiftSymbolPresentation.presentableText

      // The container text, not the module location, fills the location string here.
      override fun getLocationString() = this@SwiftSymbolPresentation.containerText

      // The unused flag is ignored, so open and closed states get the same icon.
      override fun getIcon(unused: Boolean) = this@SwiftSymbolPresentation.icon
    }
}
