/*
 * Finds a two-way choice whose branches each yield one value and rewrites it as a single
 * expression. The choice can be an `if` whose block starts with `return x`, paired with its else
 * block's first return or, without else, the next statement if it is a return. It can also be a
 * `guard` whose else block returns, paired with the return after it, or a `?:` expression.
 * findTargetElement packs the caret target, the condition expressions and the two values into a
 * SimplifiableIfElseConstruct. EffectiveIfElseStatement classifies the values into a
 * SimplifyingOperation, which getText turns into the action name. invoke asks ElementFactory for
 * the combined expression and puts it in place as a `return` or as the new expression.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.elementType
import com.intellij.psi.util.getElementType
import com.intellij.psi.util.siblings
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalTernaryExpression
import com.jetbrains.swift.psi.SwiftComment
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionCondition
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import java.util.function.Supplier
import org.jetbrains.annotations.Contract

/**
 * Walks up from the comment itself and stops at the first element that is a statement but not an
 * expression. The result is true if an expression appears before that point.
 */
internal fun SwiftComment.isInsideExpression(): Boolean =
  parentSequence().takeWhile { it.isNotStatement() }.any { it is SwiftExpression }

/**
 * Yields the element first, then each parent in turn until a parent is null.
 */
private fun PsiElement.parentSequence(): Sequence<PsiElement> = generateSequence(this) { it.parent }

/**
 * An expression can also be a SwiftStatement, so expressions count as non-statements and the
 * upward walk continues through them.
 */
private fun PsiElement.isNotStatement() = this !is SwiftStatement || this is SwiftExpression

/**
 * Only the first child's token type is checked. A first child that is the TRUE or FALSE token
 * gives that value; anything else, including no first child, gives null.
 */
private fun SwiftExpression.toBooleanOrNull(): Boolean? = when (this.firstChild?.elementType) {
  SwiftParserTypes.TRUE -> true
  SwiftParserTypes.FALSE -> false
  else -> null
}

/**
 * Applies when we have code like this (or the return statements are switched).
 * ``` swift
 * if foo {
 *    return bar
 * } else {
 *    return baz
 * }
 * // Other statements, safe to delete if unused
 * ```
 * becomes
 * ``` swift
 * return foo ? bar : baz
 * // Other statements, safe to delete if unused
 * ```
 *
 *
 * We also support a guard clause:
 * ``` swift
 * guard foo else {
 *    return baz
 * }
 * return bar
 * // Other statements, safe to delete if unused
 * ```
 *
 * Or a ternary:
 * ``` swift
 * return foo ?
 *    bar
 *    : baz
 * ```
 */
@Suppress("IntentionDescriptionNotFoundInspection")
class SwiftSimplifyIfElseIntention : SwiftIntentionAction<SwiftSimplifyIfElseIntention.SimplifiableIfElseConstruct>("intention.simplifyifelse.familyName") {
  /**
   * The message depends on both the target kind and the operation. For the two bool-operation
   * kinds, the operator text such as `&&` fills the placeholder.
   */
  override fun getText(targetElement: SimplifiableIfElseConstruct) = when (val target = targetElement.invocationTarget) {
    is StatementTarget ->
      when (val operation = targetElement.effectiveIfElseStatement.toSimplifyingOperation()) {
        AlwaysTrue, AlwaysFalse -> when (target) {
          is GuardStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.collapse.guard")
          is IfStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.collapse.ifelse")
        }
        NegateCondition, JustCondition -> when (target) {
          is GuardStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.simplify.guard")
          is IfStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.simplify.if.else")
        }
        is Ternary -> when (target) {
          is GuardStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.replace.guard.with.0", "?:")
          is IfStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.replace.if.else.with.0", "?:")
        }
        is BoolOperation -> when (target) {
          is GuardStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.replace.guard.with.0", operation.operator.representation)
          is IfStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.replace.if.else.with.0", operation.operator.representation)
        }
        is NegatedBoolOperation -> when (target) {
          is GuardStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.replace.guard.with.0", operation.operator.representation)
          is IfStatementTarget -> SwiftBundle.messagePointer("intention.simplifyifelse.replace.if.else.with.0", operation.operator.representation)
        }
      }
    is TernaryTarget ->
      when (targetElement.effectiveIfElseStatement.toSimplifyingOperation()) {
        // A TernaryTarget is only built when its classification is not Ternary (see the ternary
        // asSimplifiableIfStatement), so the throwing branch below is not reached through
        // findTargetElement.
        AlwaysTrue, AlwaysFalse -> SwiftBundle.messagePointer("intention.simplifyifelse.collapse.conditional.expression")
        is Ternary -> throw IllegalStateException("A ternary should not be changed to a ternary")
        else -> SwiftBundle.messagePointer("intention.simplifyifelse.simplify")
      }
  }

  /**
   * Tries an `if`, then a `guard`, at the caret element or its parent, then the nearest enclosing
   * ternary. A matching `if` or `guard` that cannot be simplified returns null and does not fall
   * through to the later checks.
   */
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SimplifiableIfElseConstruct? {
    val ifStatement = element as? SwiftIfStatement ?: element.parent as? SwiftIfStatement
    if (ifStatement != null) {
      return ifStatement.asSimplifiableIfStatement()
    }

    val guardStatement = element as? SwiftGuardStatement ?: element.parent as? SwiftGuardStatement
    if (guardStatement != null) {
      return guardStatement.asSimplifiableIfElseConstruct()
    }

    // Ancestors are visited innermost first, so among nested ternaries the closest one that can be
    // simplified is chosen.
    return element.parentSequence()
      .filterIsInstance<SwiftComplexOperatorExpression>()
      .map { it.resolveLogicalExpression() }
      .filterIsInstance<SwiftLogicalTernaryExpression>()
      .firstNotNullOfOrNull { it.asSimplifiableIfStatement() }
  }

  /**
   * conditions holds the condition expressions in source order; for a ternary it holds only the
   * left operand.
   */
  class SimplifiableIfElseConstruct(val invocationTarget: InvocationTarget,
                                    val conditions: List<SwiftExpression>,
                                    val effectiveIfElseStatement: EffectiveIfElseStatement,
                                    )

  sealed interface InvocationTarget

  sealed interface StatementTarget : InvocationTarget {
    val statement: SwiftStatement
  }

  data class IfStatementTarget(override val statement: SwiftIfStatement) : StatementTarget
  data class GuardStatementTarget(override val statement: SwiftGuardStatement) : StatementTarget
  data class TernaryTarget(val ternary: SwiftLogicalTernaryExpression) : InvocationTarget

  /**
   * Canonical forms of the `if` statement.
   *
   * Not every if construct contains a representation that can be simplified.
   */
  sealed interface SimplifyingOperation
  /**
   * Both values are the literal `true`.
   */
  object AlwaysTrue : SimplifyingOperation
  /**
   * Both values are the literal `false`.
   */
  object AlwaysFalse : SimplifyingOperation
  /**
   * The true-path value is `true` and the false-path value is `false`.
   */
  object JustCondition : SimplifyingOperation
  /**
   * The true-path value is `false` and the false-path value is `true`.
   */
  object NegateCondition : SimplifyingOperation

  /**
   * The condition joined with [rhs] by [operator].
   */
  data class BoolOperation(val operator: BoolOperator, val rhs: SwiftExpression) : SimplifyingOperation

  /**
   * representation is the Swift operator text shown in the action name.
   */
  enum class BoolOperator(val representation: String) {
    Or("||"),
    And("&&")
  }

  /**
   * Chosen instead of BoolOperation when the literal is `true` on the false path or `false` on the
   * true path.
   */
  data class NegatedBoolOperation(val operator: BoolOperator, val rhs: SwiftExpression) : SimplifyingOperation

  /**
   * Neither branch returns a boolean literal, so only a `?:` expression can replace the construct.
   */
  data class Ternary(val thenExpression: SwiftExpression, val elseExpression: SwiftExpression) : SimplifyingOperation

  /**
   * ifReturnExpression is the value on the condition-true path and elseReturnExpression the value
   * on the false path. For a guard, these come from the return after it and from its else block.
   */
  data class EffectiveIfElseStatement(val ifReturnExpression: SwiftExpression,
                                      val elseReturnExpression: SwiftExpression) {
    /**
     * Example: `if c { return true } else { return x }` gives true and null, so the
     * `ifReturnBoolean != null` case below yields BoolOperation(Or, x).
     */
    internal fun toSimplifyingOperation(): SimplifyingOperation = toSimplifyingOperation(ifReturnExpression.toBooleanOrNull(), elseReturnExpression.toBooleanOrNull())

    private fun toSimplifyingOperation(ifReturnBoolean: Boolean?,
                               elseReturnBoolean: Boolean?): SimplifyingOperation = when {
      // Neither value is a boolean literal, so only a `?:` can join them.
      ifReturnBoolean == null && elseReturnBoolean == null -> Ternary(ifReturnExpression, elseReturnExpression)
      // Both values are literals, which gives four combinations: true/false keeps the condition
      // and false/true negates it.
      ifReturnBoolean != null && elseReturnBoolean != null -> when {
        ifReturnBoolean && elseReturnBoolean -> AlwaysTrue
        !ifReturnBoolean && !elseReturnBoolean -> AlwaysFalse
        ifReturnBoolean && !elseReturnBoolean -> JustCondition
        else -> NegateCondition
      }

      // Only the false-path value is a literal. Example: `if c { return x } else { return false }`
      // gives BoolOperation(And, x), while `else { return true }` gives NegatedBoolOperation(Or,
      // x).
      elseReturnBoolean != null -> if (elseReturnBoolean) NegatedBoolOperation(BoolOperator.Or, ifReturnExpression) else BoolOperation(BoolOperator.And, ifReturnExpression)
      // Only the true-path value is a literal. Example: `if c { return false } else { return y }`
      // gives NegatedBoolOperation(And, y).
      ifReturnBoolean != null -> if (ifReturnBoolean) BoolOperation(BoolOperator.Or, elseReturnExpression) else NegatedBoolOperation(BoolOperator.And, elseReturnExpression)
      else -> throw IllegalStateException()
    }
  }

  /**
   * Each condition must be a SwiftExpressionCondition whose first child is an expression; a single
   * other condition rejects the whole statement.
   */
  private fun SwiftIfStatement.asSimplifiableIfStatement(): SimplifiableIfElseConstruct? {
    val conditions = mutableListOf<SwiftExpression>()
    for (condition in this.conditions) {
      val expression = (condition as? SwiftExpressionCondition)?.firstChild as? SwiftExpression ?: return null
      conditions += expression
    }
    val effectiveIfElseStatement = this.asEffectiveIfElseStatement() ?: return null
    return SimplifiableIfElseConstruct(IfStatementTarget(this), conditions, effectiveIfElseStatement)
  }

  private fun SwiftIfStatement.asEffectiveIfElseStatement(): EffectiveIfElseStatement? {
    // Only the first statement of the block is examined. It must be a return that carries a value.
    val ifReturnStatement =  codeBlock?.let { SwiftPsiUtil.getFirstStatement(it) } as? SwiftReturnStatement ?: return null
    val ifReturnExpression = ifReturnStatement.expression ?: return null

    val elseReturnExpression = effectiveElseReturnStatement()?.expression ?: return null

    return EffectiveIfElseStatement(ifReturnExpression, elseReturnExpression)
  }

  /**
   * Without an else clause, the false-path value comes from the next statement sibling after the
   * `if`. With one, it comes from the first statement of the else block, and an else clause
   * without a block gives null.
   */
  private fun SwiftIfStatement.effectiveElseReturnStatement(): SwiftReturnStatement? {
    val elseClause = this.elseClause
    if (elseClause == null) {
      return immediatelyFollowingReturnStatementSibling(this)
    }

    return elseClause.codeBlock?.let { SwiftPsiUtil.getFirstStatement(it) } as? SwiftReturnStatement
  }

  /**
   * Uses the same condition rule as for `if`.
   */
  private fun SwiftGuardStatement.asSimplifiableIfElseConstruct(): SimplifiableIfElseConstruct? {
    val conditions = mutableListOf<SwiftExpression>()
    for (condition in this.conditions) {
      val expression = (condition as? SwiftExpressionCondition)?.firstChild as? SwiftExpression ?: return null
      conditions += expression
    }
    val effectiveIfElseStatement = this.asEffectiveIfElseStatement() ?: return null

    return SimplifiableIfElseConstruct(GuardStatementTarget(this), conditions, effectiveIfElseStatement)
  }

  private fun SwiftGuardStatement.asEffectiveIfElseStatement(): EffectiveIfElseStatement? {
    // The return right after the guard supplies the value for when the guard's conditions hold.
    // The else block's first statement supplies the other value.
    val ifReturnExpression = immediatelyFollowingReturnStatementSibling(this)?.expression ?: return null
    val elseReturnExpression = elseBlock?.let { SwiftPsiUtil.getFirstStatement(it) } as? SwiftReturnStatement
      ?: return null

    return EffectiveIfElseStatement(ifReturnExpression, elseReturnExpression.expression ?: return null)
  }

  /**
   * Skips siblings that are not SwiftStatement and takes the first statement after the given one.
   * It yields that statement only if it is a return; any other statement gives null.
   */
  private fun immediatelyFollowingReturnStatementSibling(statementOwner: SwiftStatement): SwiftReturnStatement? {
    return statementOwner.siblings(forward = true, withSelf = false).firstOrNull { it is SwiftStatement } as? SwiftReturnStatement
  }

  /**
   * A ternary without a right operand is rejected. middle and right serve as the true and false
   * values. The ternary is kept only if at least one of them is a boolean literal, because
   * otherwise it would classify as Ternary.
   */
  private fun SwiftLogicalTernaryExpression.asSimplifiableIfStatement(): SimplifiableIfElseConstruct? {
    val elseExpression = right ?: return null

    val notOptimalBool = EffectiveIfElseStatement(middle.toPsi(), elseExpression.toPsi()).takeIf { it.toSimplifyingOperation() !is Ternary } ?: return null
    return SimplifiableIfElseConstruct(TernaryTarget(this), listOf(left.toPsi()), notOptimalBool)
  }

  @Contract(pure = false)
  override fun invoke(project: Project, editor: Editor, target: SimplifiableIfElseConstruct) {
    val targetElement = target.invocationTarget
    // The start offset is read before any edit, because the target is replaced below and the caret
    // is placed from this saved value.
    val caretAnchor= targetElement.textStartOffset()
    val elementFactory = ElementFactory(SwiftPsiElementFactory.getInstance(project))
    // The combined expression is built while the construct's original expressions are still in the
    // tree.
    val finalCondition = elementFactory.createSimplifiedExpressionFrom(target)

    when (targetElement) {
      is StatementTarget -> {
        // Comments that ElementFactory picks are inserted after the statement first, so they
        // remain once the statement is replaced.
        targetElement.statement.addSiblings(elementFactory.allCommentsToAddAfter(targetElement.statement))
        // Read before the replacement, since the `if` statement is gone afterwards.
        val hasElseClause = (targetElement as? IfStatementTarget)?.statement?.elseClause != null
        targetElement.statement.replaceWithStatement(elementFactory.swiftElementFactory.createReturnStatement(finalCondition), true)
        // The return statement that supplied the other branch is now part of the new return, so it
        // is deleted, unless it was in the replaced if's own else clause. For a guard, this is always
        // the return that followed it.
        when (targetElement) {
          is IfStatementTarget -> if (!hasElseClause) target.effectiveIfElseStatement.elseReturnExpression.parent?.delete()
          is GuardStatementTarget -> target.effectiveIfElseStatement.ifReturnExpression.parent?.delete()
        }

        editor.caretModel.moveToOffset(caretAnchor + "return".length + finalCondition.textRange.endOffset)
      }

      is TernaryTarget -> {
        // Only the ternary's enclosing element is replaced; no other statement is deleted.
        targetElement.ternary.containingPsiElement.replaceWithExpression(finalCondition)

        editor.caretModel.moveToOffset(caretAnchor + finalCondition.textRange.endOffset)
      }
    }
  }

  private fun InvocationTarget.textStartOffset(): Int = when (this) {
    is StatementTarget -> this.statement.startOffset
    is TernaryTarget -> this.ternary.containingPsiElement.startOffset
  }

  /**
   * Example: siblings [a, b] are added as b, then a, each directly after this element, which
   * leaves the order this, a, b.
   */
  @Contract(pure = false)
  private fun PsiElement.addSiblings(siblings: List<PsiElement>) {
    // Adding in reverse right after this element keeps the original order
    siblings.asReversed().forEach { parent.addAfter(it, this) }
  }
}
