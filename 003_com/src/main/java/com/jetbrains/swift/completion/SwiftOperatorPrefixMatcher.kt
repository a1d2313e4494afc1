package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.psi.PsiElement

class SwiftOperatorPrefixMatcher(prefix: String) : PlainPrefixMatcher(prefix) {
  constructor(position: PsiElement) : this(findOperatorPrefix(position))

  /**
   * Returns the same subclass, so a changed prefix keeps operator matching.
   */
  override fun cloneWithPrefix(prefix: String): PrefixMatcher = SwiftOperatorPrefixMatcher(prefix)
}
