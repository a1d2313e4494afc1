/*
 * Classifies a try operator by its children: a question mark means try?, an exclamation mark means
 * try!, and neither means a plain throwing try.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftTryKind
import com.jetbrains.swift.psi.SwiftTryOperator

abstract class SwiftTryOperatorImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftTryOperator {

  override fun isSuppressedWithNull(): Boolean = node.findChildByType(SwiftParserTypes.QUESTION_MARK) != null

  override fun isDisabledErrorPropagation(): Boolean = node.findChildByType(SwiftParserTypes.EXCL) != null

  override fun isThrowing(): Boolean = !isSuppressedWithNull && !isDisabledErrorPropagation

  /**
   * The question mark is checked first, so it wins if both marks were present.
   */
  override fun getKind(): SwiftTryKind = when {
      isSuppressedWithNull -> SwiftTryKind.OptionalTry
      isDisabledErrorPropagation -> SwiftTryKind.SuppressedTry
      else -> SwiftTryKind.Try
    }
}
