package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftTryKind
import com.jetbrains.swift.psi.SwiftTryOperator

abstract class SwiftTryOperatorImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftTryOperator {

  override val isSuppressedWithNull: Boolean
    get() = node.findChildByType(SwiftParserTypes.QUESTION_MARK) != null

  override val isDisabledErrorPropagation: Boolean
    get() = node.findChildByType(SwiftParserTypes.EXCL) != null

  /**
   * Only a plain try propagates errors; try? and try! don't.
   */
  override fun isThrowing(): Boolean = !isSuppressedWithNull && !isDisabledErrorPropagation

  override val kind: SwiftTryKind
    get() = when {
      isSuppressedWithNull -> SwiftTryKind.OptionalTry
      isDisabledErrorPropagation -> SwiftTryKind.SuppressedTry
      else -> SwiftTryKind.Try
    }
}
