/*
 * Models a Swift `as` cast as a node in a tree of logical expressions built over one flat operator
 * expression. The node holds the cast's left operand, the cast operator and the trailing PSI
 * children, the last of which is the target type element. Offsets and the leftmost leaf come from
 * the left operand, while the text length adds up the operand and the trailing children.
 * Construction sets the left operand's parent to this node, and the inferred type is the target
 * type, made optional for a conditional cast.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftAsOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import org.jetbrains.annotations.NonNls

class SwiftLogicalAsExpression(val children: List<PsiElement>,
                               val operator: SwiftAsOperator,
                               val left: SwiftLogicalExpression)
: SwiftLogicalExpression() {
  init {
    left.parent = this
  }

  /**
   * Precondition: children must be non-empty and end with a SwiftTypeElement, otherwise
   * construction throws.
   */
  val typeElement: SwiftTypeElement = children.last() as SwiftTypeElement

  private val asPrecedence: SwiftOperatorPrecedence = SwiftOperatorUtils.getAsPrecedence(SwiftContext.of(operator))

  override val precedence: SwiftOperatorPrecedence get() = asPrecedence

  /**
   * The operator's PSI parent must be a SwiftComplexOperatorExpression, or construction fails on
   * this cast.
   */
  override val containingPsiElement: SwiftComplexOperatorExpression = operator.parent as SwiftComplexOperatorExpression

  override val childSequence: Sequence<PsiElement>
    get() = children.asSequence()

  override val deepChildSequence: Sequence<PsiElement>
    get() = left.deepChildSequence + childSequence
  override val leftMostLeaf: PsiElement
    get() = left.leftMostLeaf
  override val rightMostLeaf: PsiElement
    get() = children.last()
  override val startOffsetInParent: Int get() = left.startOffsetInParent
  override val textOffset: Int get() = left.textOffset

  /**
   * For `x as Int` with children " ", "as", " ", "Int", the length is 1 + (1 + 2 + 1 + 3) = 8.
   */
  override val textLength: Int get() = left.textLength + children.fold(0) { acc, it -> acc + it.textLength }

  override fun inferType(): SwiftType {
    val type = typeElement.type
    // An UNKNOWN target is returned unwrapped; `x as? Int` yields an optional of Int, while `x as
    // Int` yields Int itself.
    if (type != SwiftType.UNKNOWN && this.operator.asSign.isConditional) {
      return SwiftTypeFactory.getInstance().createOptionalType(type, SwiftContext.of(operator))
    }
    return type
  }

  override fun isMetaTypeReference(): Boolean = false

  override fun accept(visitor: SwiftLogicalExpressionVisitor) {
    visitor.visitAsExpression(this)
  }

  @NonNls
  override fun recursiveDescription(indentLevel: Int): String = buildString {
    val indent = " ".repeat(indentLevel)
    val bullet = "\u2022 "
    append("as:\n")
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
        is SwiftTypeElement -> {
          append("Type: ").append(child.text)
        }
                else -> {
          append(child.toString()).append(": ").append(child.text)
        }
      }
      // A newline separates children but is not added after the last one; the check compares by
      // identity.
      if (child !== children.last()) {
        append("\n")
      }
    }
  }

  /**
   * Precedence and the operator itself are not compared directly; hashCode below combines the same
   * four fields, so the two stay consistent.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SwiftLogicalAsExpression

    if (children != other.children) return false
    if (left != other.left) return false
    if (typeElement != other.typeElement) return false
    if (containingPsiElement != other.containingPsiElement) return false

    return true
  }

  override fun hashCode(): Int {
    var result = children.hashCode()
    result = 31 * result + left.hashCode()
    result = 31 * result + typeElement.hashCode()
    result = 31 * result + containingPsiElement.hashCode()
    return result
  }
}
