/*
 * Shared presentation and navigation for Swift structure-view nodes. Each node acts as its own
 * ItemPresentation and shows its location after a single space. Inherited nodes are drawn with the
 * unused-element text attributes. Navigation is delegated to the subclass's navigatable, and when
 * that is null the node cannot navigate and navigate does nothing.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.navigation.ColoredItemPresentation
import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.LocationPresentation
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCMarkedStructureViewElement
import com.jetbrains.swift.symbols.SwiftSymbol

@Suppress("UnstableApiUsage")
abstract class SwiftStructureViewElementBase : StructureViewTreeElement, ItemPresentation, LocationPresentation,
                                             ColoredItemPresentation, OCMarkedStructureViewElement {
  /**
   * Returning this means the text, icon and location methods of the node itself are used for
   * display.
   */
  override fun getPresentation(): ItemPresentation = this
  override fun getLocationPrefix() = " "
  override fun getLocationSuffix() = ""

  abstract val project: Project
  abstract val symbol: SwiftSymbol?
  abstract val isInherited: Boolean
  /**
   * Subclasses supply this, and it may be null when the underlying element is gone; the three
   * navigation methods below depend on that.
   */
  protected abstract val navigatable: Navigatable?

  override fun getTextAttributesKey(): TextAttributesKey? = if (isInherited) CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES else null

  override fun navigate(requestFocus: Boolean) {
    navigatable?.navigate(requestFocus)
  }

  /**
   * With no navigatable, both checks answer false, matching the silent no-op in navigate.
   */
  override fun canNavigate(): Boolean = navigatable?.canNavigate() ?: false

  override fun canNavigateToSource(): Boolean = navigatable?.canNavigateToSource() ?: false
}
