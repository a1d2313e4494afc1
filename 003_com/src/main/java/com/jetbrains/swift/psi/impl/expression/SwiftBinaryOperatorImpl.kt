/*
 * Base behaviour for a binary operator inside a Swift operator expression. It resolves the
 * operator's infix declaration to get its precedence, finds its own node in the parent
 * expression's logical tree, and swaps in a new operator sign. After a swap, signs starting with
 * "!" get whitespace added around the enclosing operator element.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorDeclarationReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import com.jetbrains.swift.symbols.SwiftOperatorSymbol

internal abstract class SwiftBinaryOperatorImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftBinaryOperator {
  /**
   * Looks the text up as an infix operator declaration and returns null when nothing resolves, so
   * getPrecedence then returns null too.
   */
  override fun resolveOperator(): SwiftOperatorSymbol? =
    SwiftOperatorDeclarationReference(text, SwiftDeclarationKind.infixOperator, this).resolve()

  override fun resolveContainingLogicalExpression(): SwiftLogicalExpression {
    // The operator must be a direct child of a complex operator expression. Any other parent
    // throws ClassCastException, and so does a logical parent that is not binary.
    val parent = parent as SwiftComplexOperatorExpression
    val logicalParent = parent.resolveLogicalExpression().findParentLogicalExpression(this)
    return logicalParent as SwiftLogicalBinaryExpression
  }

  override fun getPrecedence(): SwiftOperatorPrecedence? {
    // The function-type arrow takes its precedence from the context and skips the declaration
    // lookup.
    if (text == "->") {
      return SwiftOperatorUtils.getFunctionArrowPrecedence(SwiftContext.of(this))
    }

    val operator = resolveOperator()
    return operator?.precedence
  }

  override fun setSamePrecedenceOperator(newOperatorSign: SwiftOperatorSign): SwiftOperatorSign {
    // replace returns the element actually inserted into the tree, so padding and the return value
    // use that element.
    val newReplacedOperator = operatorSign.replace(newOperatorSign) as SwiftOperatorSign
    insertWhitespacesAroundIfNeeded(newReplacedOperator)
    return newReplacedOperator
  }


  private fun insertWhitespacesAroundIfNeeded(operator: SwiftOperatorSign) {
    if (!operator.text.startsWith("!")) return
    // The search is strict: it is the enclosing binary operator element, not the sign itself, that
    // gets padded.
    val binaryOperator = PsiTreeUtil.getParentOfType(operator, SwiftBinaryOperator::class.java, true) ?: return

    // The space is built only on first use, by parsing "( )" and taking the leaf after its first
    // deepest leaf, so no PSI is created when neither side needs it.
    val whitespace by lazy {
      val expression = SwiftPsiElementFactory.getInstance(project).createExpression("( )", this)

      PsiTreeUtil.nextLeaf(PsiTreeUtil.getDeepestFirst(expression)) as PsiWhiteSpace
    }

    val prevLeaf = PsiTreeUtil.prevLeaf(binaryOperator, true)
    // A side is padded only when a non-empty neighbour leaf exists there and is not in
    // COMMENT_LEAVES_WHITESPACES. A fresh copy is inserted each time.
    if (prevLeaf != null &&
      !SwiftTokenTypes.COMMENT_LEAVES_WHITESPACES.contains(prevLeaf.elementType)) {
      binaryOperator.parent.addBefore(whitespace.copy(), binaryOperator)
    }

    val nextLeaf = PsiTreeUtil.nextLeaf(binaryOperator, true)
    if (nextLeaf != null &&
      !SwiftTokenTypes.COMMENT_LEAVES_WHITESPACES.contains(nextLeaf.elementType)) {
      binaryOperator.parent.addAfter(whitespace.copy(), binaryOperator)
    }
  }
}
