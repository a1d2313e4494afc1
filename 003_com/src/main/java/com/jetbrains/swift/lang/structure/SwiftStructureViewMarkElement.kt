package com.jetbrains.swift.lang.structure

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.TreeAnchorizer
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ColoredItemPresentation
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCMarkedStructureViewElement
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCStructureViewElement
import org.jetbrains.annotations.Nls

import javax.swing.Icon

open class SwiftStructureViewMarkElement(element: PsiElement,
                                         @Nls private val myText: String) : StructureViewTreeElement, ItemPresentation, ColoredItemPresentation,
                                                                        OCMarkedStructureViewElement {

  /**
   * Holds the anchor object created by TreeAnchorizer, not the PSI element itself.
   */
  private val myValue: Any

  init {
    myValue = TreeAnchorizer.getService().createAnchor(element)
  }

  override fun getPresentation(): ItemPresentation {
    return this
  }

  override fun getChildren(): Array<TreeElement> {
    return emptyArray()
  }

  override fun getValue(): PsiElement? {
    // Yields null when the anchor no longer retrieves a PsiElement.
    return TreeAnchorizer.getService().retrieveElement(myValue) as? PsiElement
  }

  override fun navigate(requestFocus: Boolean) {
    val navigatable = value as? Navigatable
    navigatable?.navigate(requestFocus)
  }

  override fun canNavigate(): Boolean {
    val navigatable = value as? Navigatable
    // Returns false when the element is gone or cannot navigate.
    return navigatable?.canNavigate() ?: false
  }

  override fun canNavigateToSource(): Boolean {
    val navigatable = value as? Navigatable
    return navigatable?.canNavigateToSource() ?: false
  }

  override fun getPresentableText(): String? {
    return myText
  }

  override fun getIcon(unused: Boolean): Icon? {
    return EmptyIcon.ICON_16
  }

  override fun getTextAttributesKey(): TextAttributesKey? {
    return OCStructureViewElement.OC_PRAGMA_MARK
  }

  override fun getParentMarkElement(): PsiElement? {
    // The mark reports its own element, which may be null, as the parent mark.
    return value
  }
}
