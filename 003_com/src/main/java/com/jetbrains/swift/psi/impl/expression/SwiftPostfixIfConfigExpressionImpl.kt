/*
 * Handles a postfix expression whose continuation is chosen by compilation conditions. The
 * qualifier is shared from the root of a nested chain, and the active branch is the first whose
 * directive condition checks true. getType and getEffectiveActiveExpression both start from
 * getActiveExpression, and the latter descends through nested branches.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPostfixIfConfigExpression
import com.jetbrains.swift.psi.SwiftRootPostfixIfConfigExpression
import com.jetbrains.swift.psi.check
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftPostfixIfConfigExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftPostfixIfConfigExpression {

  private val parentPostfixIfConfigExpression: SwiftPostfixIfConfigExpression?
    get() {
      return if (this is SwiftRootPostfixIfConfigExpression) null
      else parent as? SwiftPostfixIfConfigExpression
    }

  /**
   * Nested nodes take their parent's qualifier, so the whole chain shares one; the root uses its
   * first child expression and throws if it has none.
   */
  override fun getQualifier(): SwiftExpression =
    parentPostfixIfConfigExpression?.qualifier
    ?: generateSequence(firstChild) { it.nextSibling }.filterIsInstance<SwiftExpression>().firstOrNull()!!

  override fun getExpression(): SwiftExpression? =
    generateSequence(lastChild) { it.prevSibling }.filterIsInstance<SwiftExpression>().firstOrNull()

  override fun getType(): SwiftType {
    // falls back to the qualifier type when no branch is active
    return activeExpression?.type
           ?: qualifier.type
  }

  override fun getActiveExpression(): SwiftExpression? {
    if (directiveCondition.check())
      return expression
    elseIfClauses.firstOrNull { it.directiveCondition.check() }?.let { return it.expression }
    // Null when no condition holds and there is no else clause.
    return elseClause?.expression
  }

  override fun getEffectiveActiveExpression(): SwiftExpression? =
    activeExpression?.let {
      if (it is SwiftPostfixIfConfigExpression) {
        it.effectiveActiveExpression
      }
      else it
    }
}
