/*
 * Exposes a catch clause's CATCH_ITEM children and decides whether the clause catches every error.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftCatchClause
import com.jetbrains.swift.psi.SwiftCatchItem
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl

abstract class SwiftCatchClauseImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftCatchClause {
  override fun getCatchItems(): List<SwiftCatchItem> = findChildrenByType<SwiftCatchItem>(SwiftParserTypes.CATCH_ITEM)

  /**
   * A clause with no items counts as default, as does one where any item reports itself as
   * default.
   */
  override fun isDefaultCatch(): Boolean = catchItems.isEmpty() || catchItems.any { item -> item.isDefaultCatch }
}
