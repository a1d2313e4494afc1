/*
 * Classifies an as cast operator by its last child token: EXCL makes it forced, QUESTION_MARK
 * makes it conditional, and any other token makes it neither.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftAsSign

internal abstract class SwiftAsSignImpl(node: ASTNode) : SwiftOperatorSignGenImpl(node), SwiftAsSign {
  override fun isForced(): Boolean {
    return lastChild.node.elementType == SwiftParserTypes.EXCL
  }

  override fun isConditional(): Boolean {
    return lastChild.node.elementType == SwiftParserTypes.QUESTION_MARK
  }
}
