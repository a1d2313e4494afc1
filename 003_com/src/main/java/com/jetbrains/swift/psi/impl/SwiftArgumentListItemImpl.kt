/*
 * An argument inside a call's argument list. The call is the list's parent, the index is the
 * position within that list, and the label is an ARGUMENT_NAME child. Setting a name removes the
 * label, renames it, or builds a new one from parsed text.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftArgumentListItem
import com.jetbrains.swift.psi.SwiftArgumentName
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory

abstract class SwiftArgumentListItemImpl(node: ASTNode) : SwiftArgumentImpl(node), SwiftArgumentListItem {
  override fun getCall(): SwiftCall<*>? {
    return (parent as? SwiftArgumentList)?.parent as? SwiftCall<*>
  }

  override fun getNameIdentifier(): SwiftArgumentName? {
    return findChildByType(SwiftParserTypes.ARGUMENT_NAME)
  }

  override fun getIndex(): Int {
    // Returns -1 when the parent is not an argument list.
    return (parent as? SwiftArgumentList)?.argumentList?.indexOf(this) ?: -1
  }

  override fun setName(name: String?): SwiftArgument {
    val nameIdentifier = nameIdentifier

    if (name == null) {
      // Deleting the label goes through deleteChildInternal, which also removes its colon.
      nameIdentifier?.delete()
      return this
    }

    if (nameIdentifier != null) {
      return nameIdentifier.handleElementRename(name).parent as SwiftArgument
    }

    // build a labelled dummy argument and take its label and colon
    val newTuple = SwiftPsiElementFactory.getInstance(this).createExpression("($name:b)", null) as SwiftParenthesizedExpression
    val newArgument = newTuple.argumentList.argumentList[0] as SwiftArgumentListItem
    val colon = newArgument.colon!!
    // With a null anchor, addAfter inserts at the start, so the colon goes in first and the name
    // then lands before it. This gives "name:" followed by the expression, with no space.
    addAfter(colon, null)
    val newNameIdentifier = newArgument.nameIdentifier!!
    addAfter(newNameIdentifier, null)
    return this
  }

  override fun getExpression(): SwiftExpression? {
    return findChildByType<SwiftExpression>(SwiftTokenTypes.EXPRESSIONS)
  }
}
