/*
 * Structure-view node for an extension declaration. It is labelled by the extension's presentable
 * text with the flag true, and it always reports that it can have children.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.psi.PsiElement
import com.jetbrains.swift.lang.getPresentableText
import com.jetbrains.swift.psi.SwiftExtensionDeclaration

class SwiftStructureViewExtensionElement(element: SwiftExtensionDeclaration, parentMarkElement: PsiElement?)
  : SwiftStructureViewElement<SwiftExtensionDeclaration>(element, parentMarkElement) {
  override fun getPresentableText(): String? = value?.let { it.getPresentableText(true) }

  override fun canHaveChildren() = true
}
