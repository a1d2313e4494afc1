package com.jetbrains.swift.editor.selection

import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

// Keeps the basic selectioner away from multiline string content
class SwiftMultilineStringBasicSelectionerFilter : Condition<PsiElement> {
  /**
   * Returns false only for ISTRING_CONTENT, which SwiftMultilineStringContentSelectioner handles.
   * Every other element passes.
   */
  override fun value(e: PsiElement): Boolean {
    return SwiftPsiUtil.getElementType(e) != SwiftParserTypes.ISTRING_CONTENT
  }
}
