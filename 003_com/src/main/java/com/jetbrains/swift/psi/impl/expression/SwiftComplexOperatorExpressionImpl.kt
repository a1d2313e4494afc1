/*
 * An operator expression whose type and metatype flag come from a logical expression that a
 * project-level cache gives for this element. Each tree edit runs the base edit, with formatting
 * disabled for additions and replacements. It then checks that any nested operator expression
 * child comes right after a '?' token.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionCache
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftType

abstract internal class SwiftComplexOperatorExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftComplexOperatorExpression {

  override fun resolveLogicalExpression(): SwiftLogicalExpression = SwiftLogicalExpressionCache.getInstance(project).get(this)

  override fun getType(): SwiftType = resolveLogicalExpression().type

  override fun isMetaTypeReference(): Boolean = resolveLogicalExpression().isMetaTypeReference()

  override fun addInternal(first: ASTNode, last: ASTNode, anchor: ASTNode?, before: Boolean?): ASTNode {
    val res = SwiftPsiUtil.doWithDisabledFormatting(project) {
      super.addInternal(first, last, anchor, before)
    }
    assertValid()
    return res
  }

  override fun deleteChildInternal(child: ASTNode) {
    // Deletion runs without the formatting wrapper but is checked in the same way.
    super.deleteChildInternal(child)
    assertValid()
  }

  override fun replaceChildInternal(child: PsiElement, newElement: TreeElement) {
    SwiftPsiUtil.doWithDisabledFormatting(project) {
      super.replaceChildInternal(child, newElement)
    }
    assertValid()
  }

  private fun assertValid() {
    // This check uses assert, so it runs only when JVM assertions are on. A nested
    // COMPLEX_OPERATOR_EXPRESSION fails it when the leaf before it, skipping whitespace and
    // comments, is not '?' or is missing.
    for (element in SwiftPsiUtil.getChildSequence(this)) {
      assert(SwiftPsiUtil.getElementType(element) != SwiftParserTypes.COMPLEX_OPERATOR_EXPRESSION
             || allowsNestedLogicalExpressionAfter(SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(element)))
    }
  }

  /** A nested operator expression is only allowed right after a '?' token. */
  private fun allowsNestedLogicalExpressionAfter(anchor: PsiElement?): Boolean =
    anchor?.let { SwiftPsiUtil.getElementType(it) } == SwiftParserTypes.QUESTION_MARK
}
