/*
 * Holds a PSI extension that walks backward over previous leaves while they are operators whose
 * parent is an error element or type declaration. It returns the earliest such operator, or the
 * starting element when there is none.
 */
package com.jetbrains.swift.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

/**
 * Walks back over operator leaves placed in error elements or type declarations.
 */
internal fun PsiElement.skipOperatorsBackward(): PsiElement {
  var prev = this
  var prevLeaf = PsiTreeUtil.prevLeaf(prev, true)
  // Stops at the first leaf outside those parents, at the first non-operator, or when no previous
  // leaf exists.
  while (prevLeaf?.parent is PsiErrorElement || prevLeaf?.parent is SwiftTypeDeclaration) {
    if (SwiftTokenTypes.OPERATORS.contains(SwiftPsiUtil.getElementType(prevLeaf))) {
      prev = prevLeaf
      prevLeaf = PsiTreeUtil.prevLeaf(prev, true)
    } else {
      break
    }
  }
  return prev
}
