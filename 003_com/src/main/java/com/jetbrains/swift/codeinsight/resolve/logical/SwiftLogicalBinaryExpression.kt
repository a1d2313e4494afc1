/*
 * Models a binary infix operator as a node with left and right logical operands and the PSI
 * children between them, such as the operator and any whitespace or error elements. Construction
 * sets both operands' parent to this node. Precedence is either given explicitly or resolved
 * lazily from the operator, falling back to a default. Type inference treats `&` between two
 * metatype references, `->` and `=` as special cases; every other operator uses the image type of
 * the operator sign. Offsets come from the left operand, and the length spans the left operand,
 * the middle children and the right operand.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.impl.types.unwrapMetaType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import org.jetbrains.annotations.NonNls

class SwiftLogicalBinaryExpression(val children: List<PsiElement>,
                                   val operator: SwiftBinaryOperator,
                                   explicitPrecedence: SwiftOperatorPrecedence?,
                                   val left: SwiftLogicalExpression,
                                   val right: SwiftLogicalExpression)
: SwiftLogicalExpression() {
  init {
    left.parent = this
    right.parent = this
  }

  /**
   * An explicit precedence is wrapped as an already-computed lazy value, so the operator is never
   * resolved. Otherwise resolution waits until precedence is first read.
   */
  private val precedenceLazy = explicitPrecedence?.let { lazyOf(it) } ?: lazy {
    operator.resolveOperator()?.precedence ?: SwiftOperatorUtils.getDefaultPrecedence(SwiftContext.of(operator))
  }

  override val precedence: SwiftOperatorPrecedence get() = precedenceLazy.value
  override val containingPsiElement: SwiftComplexOperatorExpression = operator.parent as SwiftComplexOperatorExpression

  override val childSequence: Sequence<PsiElement>
    get() = children.asSequence()

  override val deepChildSequence: Sequence<PsiElement>
    get() = left.deepChildSequence + childSequence + right.deepChildSequence
  override val leftMostLeaf: PsiElement
    get() = left.leftMostLeaf
  override val rightMostLeaf: PsiElement
    get() = right.rightMostLeaf
  override val startOffsetInParent: Int get() = left.startOffsetInParent
  override val textOffset: Int get() = left.textOffset

  /**
   * For `a + b`, the length is 1 + (1 + 1 + 1) + 1 = 5.
   */
  override val textLength: Int get() = left.textLength + children.fold(0) { acc, it -> acc + it.textLength } + right.textLength

  override fun inferType(): SwiftType =
    when (operator.text) {
      "&" -> if (left.isMetaTypeReference() && right.isMetaTypeReference()) {
        val leftType = left.type.unwrapMetaType()?.unwrapProtocolComposition()
        val rightType = right.type.unwrapMetaType()?.unwrapProtocolComposition()
        // If either side is neither a class type nor a composition, the node falls back to the
        // operator's own result type.
        if (leftType != null && rightType != null) {
          SwiftTypeFactory.getInstance().createProtocolMetaType(SwiftTypeFactory.getInstance().createProtocolCompositionType(leftType + rightType))
        }
        else {
          inferTypeFromBinaryOperator()
        }
      }
      else {
        inferTypeFromBinaryOperator()
      }
      "->" -> {
        // A side that is not a metatype becomes UNKNOWN rather than failing. For example, `Int ->
        // String` gives an implementation metatype of a function from a domain of Int to String.
        val leftType: SwiftType = left.type.unwrapMetaType() ?: SwiftType.UNKNOWN
        val rightType: SwiftType = right.type.unwrapMetaType() ?: SwiftType.UNKNOWN
        SwiftTypeFactory.getInstance().createImplementationMetaType(SwiftTypeFactory.getInstance().createFunctionType(
            SwiftTypeFactory.getInstance().createDomainType(leftType), rightType))
      }
      "=" -> SwiftType.VOID
      else -> inferTypeFromBinaryOperator()
    }

  private fun inferTypeFromBinaryOperator(): SwiftType = operator.operatorSign.inferImageType()

  /**
   * A single class type becomes a one-element list, so both kinds of operand can be concatenated
   * with `+`.
   */
  private fun SwiftType.unwrapProtocolComposition(): List<SwiftClassType>? =
    when(this) {
      is SwiftProtocolCompositionType -> protocols
      is SwiftClassType -> listOf(this)
      else -> null
    }

  /**
   * Only an `&` whose operands are both metatype references counts, which lets chains like `P & Q
   * & R` be recognized recursively.
   */
  override fun isMetaTypeReference(): Boolean = when (operator.text) {
    "&" -> left.isMetaTypeReference() && right.isMetaTypeReference()
    else -> false
  }

  override fun accept(visitor: SwiftLogicalExpressionVisitor) {
    return visitor.visitBinaryExpression(this)
  }

  @NonNls
  override fun recursiveDescription(indentLevel: Int): String = buildString {
    val indent = " ".repeat(indentLevel)
    val bullet = "\u2022 "
    append("Binary:\n")
    append(indent).append(bullet).append(left.recursiveDescription(indentLevel + 2)).append("\n")
    for (child in children) {
      append(indent).append(bullet)
      when (child) {
        operator -> {
          append("Operator: ").append(child.text)
        }
        is PsiErrorElement -> {
          append("<error>")
        }
        is PsiWhiteSpace -> {
          append(child.toString())
        }
            else -> {
          append(child.toString()).append(": ").append(child.text)
        }
      }
      // Unlike the cast node, every child line ends with a newline, because the right operand is
      // appended after the children.
      append("\n")
    }
    append(indent).append(bullet).append(right.recursiveDescription(indentLevel + 2))
  }

  /**
   * Precedence and the operator itself are not part of equality; hashCode uses the same four
   * fields.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SwiftLogicalBinaryExpression

    if (children != other.children) return false
    if (left != other.left) return false
    if (right != other.right) return false
    if (containingPsiElement != other.containingPsiElement) return false

    return true
  }

  override fun hashCode(): Int {
    var result = children.hashCode()
    result = 31 * result + left.hashCode()
    result = 31 * result + right.hashCode()
    result = 31 * result + containingPsiElement.hashCode()
    return result
  }
}
