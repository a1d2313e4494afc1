/*
 * Gives a break-style control transfer statement its optional label, taken from its first
 * SwiftLabelReference child.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftBreakOutStatement
import com.jetbrains.swift.psi.SwiftLabelReference
import com.jetbrains.swift.psi.impl.SwiftControlTransferStatementGenImpl

abstract class SwiftBreakOutStatementImpl(node: ASTNode) : SwiftControlTransferStatementGenImpl(node), SwiftBreakOutStatement {
  /**
   * Null when no label reference exists or when it has no name element.
   */
  override fun getLabelText(): String? = labelReference?.nameElement?.text
  override fun getLabelReference(): SwiftLabelReference? = findChildByClass(SwiftLabelReference::class.java)
}
