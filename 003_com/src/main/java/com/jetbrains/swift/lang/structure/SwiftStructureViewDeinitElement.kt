/*
 * Structure-view node for a Swift deinitializer. It always shows the fixed text "deinit {}" and
 * takes its children only from the body, through the shared code-block helper.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration

class SwiftStructureViewDeinitElement(deinit: SwiftDeinitializerDeclaration, parentMark: PsiElement?) :
  SwiftStructureViewMemberElement<SwiftDeinitializerDeclaration>(deinit, parentMark) {

  @NlsSafe
  override fun getPresentableText(): String = "deinit {}"

  override fun buildChildren(element: SwiftDeinitializerDeclaration, result: MutableList<TreeElement>, parentMarkElement: Ref<PsiElement?>) {
    val codeBlock: SwiftCodeBlock? = element.codeBlock
    // A deinitializer with no code block gets no children rather than a failure.
    if (codeBlock != null) {
      SwiftStructureViewElementFactory.addCodeBlockChildren(codeBlock, result, parentMarkElement)
    }
  }
}
