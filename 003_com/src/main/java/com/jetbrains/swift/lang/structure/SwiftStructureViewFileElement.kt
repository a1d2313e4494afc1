/*
 * Root structure-view node for a Swift file, labelled with the file name. It walks the file's
 * direct children and hands statements and comments to the factory with one shared mark Ref.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftStatement

class SwiftStructureViewFileElement(file: SwiftFile) : SwiftStructureViewElement<SwiftFile>(file, null) {
  override fun canHaveChildren(): Boolean {
    return true
  }

  override fun buildChildren(element: SwiftFile, result: MutableList<TreeElement>, parentMarkElement: Ref<PsiElement?>) {
    for (child in element.children) {
      // Comments are passed along so that mark comments reach the factory and set the parent mark
      // for later top-level nodes. Other child kinds are skipped.
      if (child is SwiftStatement || child is PsiComment) {
        SwiftStructureViewElementFactory.addChildren(child, result, parentMarkElement)
      }
    }
  }

  override fun getPresentableText(): String? = value?.name
}
