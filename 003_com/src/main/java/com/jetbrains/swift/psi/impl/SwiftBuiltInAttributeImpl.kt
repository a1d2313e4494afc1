/*
 * Represents a built-in attribute, named by its identifier token, with an optional argument clause
 * whose text is exposed without its enclosing parentheses.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributeArgumentClause

internal abstract class SwiftBuiltInAttributeImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftAttribute {
  override fun getName(): String? = nameElement?.text
  override fun getNameElement(): PsiElement? = findChildByType(SwiftParserTypes.IDENTIFIER)
  override fun getAttributeArgumentClause(): SwiftAttributeArgumentClause? = findChildByType(SwiftParserTypes.ATTRIBUTE_ARGUMENT_CLAUSE)
  override fun isBuiltIn(): Boolean = true

  /**
   * (x) gives x; text missing either parenthesis is returned as is.
   */
  override fun getArgument(): String? {
    return attributeArgumentClause?.text?.removeSurrounding("(", ")")
  }
}
