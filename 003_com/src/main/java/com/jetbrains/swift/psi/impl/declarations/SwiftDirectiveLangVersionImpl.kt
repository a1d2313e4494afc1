/*
 * Reports a language-version directive condition's kind.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftDirectiveLangVersion
import com.jetbrains.swift.psi.impl.SwiftDirectiveConditionGenImpl

abstract class SwiftDirectiveLangVersionImpl(node: ASTNode) : SwiftDirectiveConditionGenImpl(node), SwiftDirectiveLangVersion {
  /**
   * Returns the raw text of the first child without trimming or mapping.
   */
  override fun getKind(): String = firstChild.text
}
