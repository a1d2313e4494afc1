/*
 * Implements a property-wrapper-style attribute as a reference resolved by
 * SwiftAttributeInitializerReference. When no explicit arguments are present, its argument types
 * come from the implicit property wrapper initializer of the variable declaration two levels up.
 * Its reference ranges cover the attribute plus the parentheses of its argument list.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.MultiRangeReference
import com.intellij.psi.PsiElement
import com.intellij.psi.ReferenceRange
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.createImplicitPropertyWrapperInitType
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAttributeInitializerReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.psi.SwiftAttributeArgumentClause
import com.jetbrains.swift.psi.SwiftAttributeInitializer
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.symbols.SwiftInitializerSymbol

abstract class SwiftAttributeInitializerImpl(node: ASTNode) : SwiftReferenceElementBase<SwiftInitializerSymbol>(node), SwiftAttributeInitializer, MultiRangeReference {
  override fun getInvokedExpression(): SwiftExpression? = null
  override fun getAttributeArgumentClause(): SwiftAttributeArgumentClause? = null
  override fun getTailClosure(): SwiftClosureExpression? = null
  override fun getTrailingClosureArgumentList(): List<SwiftTrailingClosureArgument> = emptyList()
  /**
   * An unnamed element yields an empty string instead of null.
   */
  override fun getCanonicalText(): String = name ?: ""
  override fun getName(): String? = super.getName()
  override fun getNameElement(): PsiElement? = findChildByType(SwiftParserTypes.IDENTIFIER)
  override fun isBuiltIn(): Boolean = false

  override fun getArgument(): String? {
    // Both parentheses are stripped only when both are present: (x) gives x, while text lacking
    // either one is returned unchanged.
    return attributeArgumentClause?.text?.removeSurrounding("(", ")")
  }

  override fun getArgumentType(upToArgument: Int, inferTypes: Boolean): SwiftTupleType {
    val explicitArguments = super<SwiftAttributeInitializer>.getArgumentType(upToArgument, inferTypes)
    // A nonzero item count means the attribute supplied arguments of its own, and these take
    // precedence over any implicit initializer.
    if (explicitArguments.itemCount() != 0) {
      return explicitArguments
    }

    // without explicit arguments, fall back to the implicit property wrapper initializer type of the enclosing variable declaration
    return (this.parent?.parent as? SwiftVariableDeclaration)
             ?.let { it.createImplicitPropertyWrapperInitType() }
           ?: explicitArguments
  }

  override fun getRangeInElement(): TextRange = ReferenceRange.getRange(this)
  override fun createSwiftReference(): SwiftReference<SwiftInitializerSymbol> = SwiftAttributeInitializerReference(this)

  override fun getRanges(): List<TextRange> {
    // Without an argument list, the element contributes no ranges at all, not even one for the
    // attribute.
    val argumentList = this.argumentList ?: return emptyList()
    val textRanges = listOf(attribute.textRangeInParent)
    // Parenthesis ranges are relative to the argument list, so they are shifted by the list's
    // offset in this element: an opening parenthesis at 0 inside a list starting at 8 becomes
    // 8..9.
    val parentheses = SwiftPsiUtil.getParenthesesTextRanges(argumentList).map { it.shiftRight(argumentList.startOffsetInParent) }
    return textRanges + parentheses
  }
}
