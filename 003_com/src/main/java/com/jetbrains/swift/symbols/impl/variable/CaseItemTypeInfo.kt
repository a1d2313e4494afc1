/*
 * Types a variable bound in a case pattern from the subject of the nearest enclosing switch, found
 * on each call by walking up the tree from the case item. It reports no declared type, no
 * expression and no initializer.
 */
package com.jetbrains.swift.symbols.impl.variable

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftCaseItem
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

/**
 * A variable bound by a `case` pattern: typed from the subject of the enclosing switch.
 */
class CaseItemTypeInfo(private val caseItem: SwiftCaseItem) : SwiftVariableTypeInfo {
  private fun subject(): SwiftExpression? = PsiTreeUtil.getParentOfType(caseItem, SwiftSwitchStatement::class.java)?.expression

  /**
   * Gives the whole subject's type whatever the pattern binds, and falls back to SwiftType.UNKNOWN
   * when there is no enclosing switch or it has no subject expression.
   */
  override fun getType(symbol: SwiftSymbol): SwiftType = subject()?.type ?: SwiftType.UNKNOWN

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? = null

  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = null

  override fun hasInitializer(): Boolean = false

  override fun hasDeclaredType(): Boolean = false
}
