/*
 * PSI element for a trailing closure argument, which always has its call as its parent. Its
 * overall argument index places it after all parenthesized arguments. Renaming removes the label
 * or writes one, adding a generated colon before the closure when none existed.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTFactory
import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument

abstract class SwiftTrailingClosureArgumentImpl(node: ASTNode) : SwiftArgumentImpl(node), SwiftTrailingClosureArgument {

  abstract override fun getExpression(): SwiftClosureExpression
  /**
   * Throws ClassCastException if the parent is not a SwiftCall.
   */
  override fun getCall(): SwiftCall<*> = parent as SwiftCall<*>

  override fun getTrailingClosureIndex(): Int = call.trailingClosureArgumentList.indexOf(this)

  override fun getIndex(): Int {
      // For example, two parenthesized arguments and trailing index 1 give 3. Without an argument
      // list, the trailing index is used alone.
      val argumentCount = call.argumentList?.argumentList?.size ?: return trailingClosureIndex
      return trailingClosureIndex + argumentCount
    }

  override fun setName(name: String?): SwiftArgument =
    if (name == null) {
      // Removes everything from the first child up to the node just before the closure, such as
      // the label and colon. Nothing is removed when the closure is the first child.
      val startAnchor = firstChild
      val endAnchor = expression.prevSibling
      if (endAnchor != null) deleteChildRange(startAnchor, endAnchor)
      this
    }
    else {
      val escapedName = SwiftNameUtil.escapeName(name, EscapeKind.trailingClosureArgument)
      val newIdentifier = SwiftPsiElementFactory.getInstance(project).createNameIdentifier(escapedName, context = this)
      val oldNameIdentifier = nameIdentifier
      if (oldNameIdentifier != null) {
        oldNameIdentifier.replace(newIdentifier)
      }
      else {
        // The colon goes right before the closure expression and is reformatted so its spacing
        // follows code style.
        addBefore(newIdentifier, firstChild)

        val colon = ASTFactory.leaf(SwiftParserTypes.COLON, ":")
        CodeEditUtil.setNodeGenerated(colon, true)
        node.addChild(colon, expression.node)
        CodeStyleManager.getInstance(project).reformatNewlyAddedElement(node, colon)
      }
      this
    }
}
