/*
 * Base node for structure-view entries backed by a PSI element. It keeps tree anchors instead of
 * the elements themselves and resolves them on each access, so getValue, symbol, navigation and
 * icon may all return null once the element can no longer be retrieved. Children are rebuilt on
 * every getChildren call, but only when a subclass turns on canHaveChildren. buildChildren walks
 * the element's direct children through the factory, and subclasses may override it.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.ide.util.treeView.TreeAnchorizer
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable.ICON_FLAG_VISIBILITY
import com.intellij.openapi.util.Ref
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftSymbol
import javax.swing.Icon

@Suppress("UnstableApiUsage")
abstract class SwiftStructureViewElement<T : PsiElement>(element: T, parentMarkElement: PsiElement?) : SwiftStructureViewElementBase() {
  private val elementAnchor = TreeAnchorizer.getService().createAnchor(element)
  private val parentMarkAnchor = parentMarkElement?.let { TreeAnchorizer.getService().createAnchor(it) }
  /**
   * The element type and project are read once, at construction, from the live element, so they
   * stay available when the anchor no longer resolves.
   */
  protected val elementType: IElementType = SwiftPsiUtil.getElementType(element)
  override val project = element.project

  override fun getValue(): T? = TreeAnchorizer.getService().retrieveElement(elementAnchor) as T?
  override val navigatable: Navigatable? get() = getValue() as? Navigatable
  /**
   * The symbol is resolved again on each access, so sorting and presentation always see the
   * current element.
   */
  override val symbol: SwiftSymbol? get() = getValue()?.let { it.asSwiftSymbol() }
  override val isInherited get() = false

  open fun canHaveChildren(): Boolean = false

  override fun getChildren(): Array<TreeElement> {
    // By default a node is a leaf, and no PSI is retrieved.
    if (!canHaveChildren()) {
      return TreeElement.EMPTY_ARRAY
    }
    val value = getValue() ?: return TreeElement.EMPTY_ARRAY
    val result = mutableListOf<TreeElement>()
    // One Ref is shared by every addChildren call in this walk, so whatever one sibling stores
    // there is visible to the later ones.
    val parentMarkElement = Ref.create<PsiElement?>()
    buildChildren(value, result, parentMarkElement)
    return result.toTypedArray()
  }

  protected open fun buildChildren(element: T, result: MutableList<TreeElement>, parentMarkElement: Ref<PsiElement?>) {
    // Direct children are visited in source order, and the factory decides which of them become
    // nodes.
    var e = element.firstChild
    while (e != null) {
      SwiftStructureViewElementFactory.addChildren(e, result, parentMarkElement)
      e = e.nextSibling
    }
  }

  /**
   * The icon always includes the visibility flag, and the passed argument is ignored.
   */
  override fun getIcon(unused: Boolean): Icon? = getValue()?.getIcon(ICON_FLAG_VISIBILITY)

  abstract override fun getPresentableText(): String?

  override fun getParentMarkElement(): PsiElement? =
    parentMarkAnchor?.let { TreeAnchorizer.getService().retrieveElement(it) as PsiElement? }
}
