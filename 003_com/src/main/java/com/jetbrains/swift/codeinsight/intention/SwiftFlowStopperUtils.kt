/*
 * Decides whether Swift statements stop control flow out of an enclosing statement owner, and
 * offers helpers that walk an owner's statements in order and test whether a break or continue is
 * redundant. flowStopper walks a block's statements, and isStatementFlowStopper dispatches on
 * statement kind. Nested ifs, switches, loops, do blocks and inner owners recurse back into
 * hasFlowStopper while keeping the outer statementOwner, so each jump is judged against the block
 * whose exit is being tested. When avoidResolve is true, calls are never counted as stoppers, so
 * the call check does no type resolution.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftBreakOutStatement
import com.jetbrains.swift.psi.SwiftBreakStatement
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftContinueStatement
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftElseClause
import com.jetbrains.swift.psi.SwiftFallthroughStatement
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftLabelReference
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftThrowStatement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.SwiftStatementModificationUtil
import com.jetbrains.swift.psi.impl.firstChildOfType
import com.jetbrains.swift.psi.impl.lastChildOfType
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftEnumSymbol
import com.jetbrains.swift.symbols.SwiftLabelSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import kotlin.streams.asStream
import java.util.stream.Stream

/**
 * Returns true when running this statement means control never reaches the statement after
 * statementOwner. A labeled statement is judged by the statement it wraps. A do-catch is judged by
 * its do block alone.
 */
private fun SwiftStatement.isStatementFlowStopper(statementOwner: SwiftStatementOwner, avoidResolve: Boolean): Boolean = when(this) {
  is SwiftReturnStatement -> true
  is SwiftThrowStatement -> isFlowStopper()
  is SwiftCallExpression -> isFlowStopper(avoidResolve)
  is SwiftBreakOutStatement -> isFlowStopper(statementOwner)
  is SwiftFallthroughStatement -> isFlowStopper(statementOwner)
  is SwiftIfStatement -> isFlowStopper(statementOwner, avoidResolve)
  is SwiftSwitchStatement-> isFlowStopper(statementOwner, avoidResolve)
  is SwiftLabeledStatement -> statement?.isStatementFlowStopper(statementOwner, avoidResolve) ?: false
  is SwiftLoopStatement -> isFlowStopper(statementOwner, avoidResolve)
  is SwiftStatementOwner -> hasFlowStopper(null, statementOwner, avoidResolve)
  is SwiftDoCatchStatement -> codeBlock?.hasFlowStopper(null, statementOwner, avoidResolve) ?: false
  else -> false
}

/**
 * A throw counts only when its nearest enclosing do-catch is absent or has no catch clauses,
 * because otherwise a catch may resume flow.
 */
private fun SwiftThrowStatement.isFlowStopper() = PsiTreeUtil
  .getParentOfType(this, SwiftDoCatchStatement::class.java, true)?.catchClauseList?.isNotEmpty() != true

// A call whose type is an enum without members (like Never) cannot return
private fun SwiftCallExpression.isFlowStopper(avoidResolve: Boolean): Boolean {
  if (avoidResolve) return false
  val calleeType = type
  if (calleeType == SwiftType.UNKNOWN) return false
  val calleeSymbol: SwiftTypeSymbol = SwiftTypeUtil.resolveClassTypeSymbol(calleeType) ?: return false
  return calleeSymbol is SwiftEnumSymbol && calleeSymbol.rawMembers.isEmpty()
}

/**
 * Without a label, a break or continue leaves the owner only if both reach the same nearest
 * breakable parent. With a label, the labeled statement must be statementOwner itself or one of
 * its ancestors.
 */
private fun SwiftBreakOutStatement.isFlowStopper(statementOwner: SwiftStatementOwner): Boolean {
  val label: SwiftLabelReference? = labelReference
  if (label == null) {
    val isBreakStatement = this is SwiftBreakStatement
    // For example, a break inside a loop nested in the owner finds that inner loop, which differs
    // from the owner's breakable parent, so the result is false.
    return statementOwner.firstBreakableParent(isBreakStatement) === firstBreakableParent(isBreakStatement)
  }
  val result: SwiftResolveResult<*> = label.advancedResolve()
  // Returns false when the label resolves to no definition.
  val labelStatement = (result.symbol as SwiftLabelSymbol?)?.locateDefinition(statementOwner.project) ?: return false
  return PsiTreeUtil.findFirstParent(statementOwner, false) { it === labelStatement } != null
}

/**
 * The search includes this element itself; switch statements count only for break, since continue
 * targets loops alone.
 */
private fun SwiftPsiElement.firstBreakableParent(isBreakStatement: Boolean): PsiElement? =
  PsiTreeUtil.findFirstParent(this, false) { parent -> parent is SwiftLoopStatement || (isBreakStatement && parent is SwiftSwitchStatement) }

/**
 * Counts only when the fallthrough's nearest enclosing case is the owner's own case, or the
 * owner's nearest case ancestor.
 */
private fun SwiftFallthroughStatement.isFlowStopper(statementOwner: SwiftStatementOwner): Boolean {
  val switchCaseStatement: PsiElement? = PsiTreeUtil.findFirstParent(statementOwner, false) { it is SwiftSwitchCase }
  return switchCaseStatement != null && PsiTreeUtil.getParentOfType(this, SwiftSwitchCase::class.java, true) === switchCaseStatement
}

/**
 * An if without else may skip its body, so it stops flow only when the then block stops and the
 * else branch stops too.
 */
private fun SwiftIfStatement.isFlowStopper(statementOwner: SwiftStatementOwner, avoidResolve: Boolean): Boolean {
  val elseClause: SwiftElseClause = elseClause ?: return false
  if (codeBlock?.hasFlowStopper(null, statementOwner, avoidResolve) != true) return false
  // An else-if chain is checked recursively, so every branch down to a final else must stop.
  if (elseClause.ifStatement?.isFlowStopper(statementOwner, avoidResolve) == true) return true
  if (elseClause.codeBlock?.hasFlowStopper(null, statementOwner, avoidResolve) == true) return true
  return false
}

/**
 * Every case must stop; a switch with no cases yields true from all.
 */
private fun SwiftSwitchStatement.isFlowStopper(statementOwner: SwiftStatementOwner, avoidResolve: Boolean) = switchCaseList.all {
  it.hasFlowStopper(null, statementOwner, avoidResolve)
}

// Only a repeat-while body is sure to run; other loop bodies may run zero times.
private fun SwiftLoopStatement.isFlowStopper(statementOwner: SwiftStatementOwner, avoidResolve: Boolean) = firstChildOfType<SwiftCodeBlock>()
  ?.takeIf { PsiTreeUtil.skipWhitespacesAndCommentsBackward(it)?.text == "repeat" }
  ?.hasFlowStopper(null, statementOwner, avoidResolve) ?: false

/**
 * True only when the owner holds exactly one statement.
 */
val SwiftStatementOwner.hasSingleStatement @JvmName("hasSingleStatement") get() = statementSequence().singleOrNull() != null

val SwiftStatementOwner.statementCount get() = statementSequence().count()

/**
 * Throws when the owner has no statement; lastStatement behaves the same way.
 */
val SwiftStatementOwner.firstStatement: SwiftStatement get() = firstChildOfType<SwiftStatement>()!!

val SwiftStatementOwner.lastStatement: SwiftStatement get() = lastChildOfType<SwiftStatement>()!!

fun SwiftStatementOwner.statementStream(): Stream<SwiftStatement> = statementSequence().asStream()

/**
 * Starts at firstStatement, or at the first child statement, and follows statementAfter until it
 * returns null; an owner with no statements gives an empty sequence.
 */
fun SwiftStatementOwner.statementSequence(firstStatement: SwiftStatement? = null) = generateSequence(
  firstStatement ?: firstChildOfType<SwiftStatement>()) { SwiftStatementModificationUtil.statementAfter(it) }

fun SwiftStatementOwner.hasFlowStopper(firstStatement: SwiftStatement? = null, statementOwner: SwiftStatementOwner = this,
                                       avoidResolve: Boolean) = flowStopper(firstStatement, statementOwner, avoidResolve) != null

/**
 * Returns the first statement, from firstStatement on, that makes flow leave statementOwner, or
 * null.
 */
fun SwiftStatementOwner.flowStopper(firstStatement: SwiftStatement?, statementOwner: SwiftStatementOwner = this,
                                    avoidResolve: Boolean): SwiftStatement? {
  for (currStatement in this.statementSequence(firstStatement)) currStatement.run {
    when {
      isStatementFlowStopper(statementOwner, avoidResolve) -> return this
      // A statement that leaves only this inner block, such as a break of a loop inside the owner,
      // makes later statements unreachable, so the search ends with no stopper.
      isStatementFlowStopper(this@flowStopper, avoidResolve) -> return null
    }
  }
  return null
}

/**
 * A continue is redundant when it sits directly in a loop body, the next token is the closing
 * brace, and it has no label or names that loop's own label.
 */
fun SwiftContinueStatement.isRedundant(): Boolean {
  val loopStatement = (parent as? SwiftCodeBlock)?.parent as? SwiftLoopStatement
  val isLastStatement = loopStatement != null
                        && (PsiTreeUtil.skipWhitespacesAndCommentsForward(this)?.let { SwiftPsiUtil.getElementType(it) } == SwiftParserTypes.R_CURLY)
  val label = (loopStatement?.parent as? SwiftLabeledStatement)
  return isLastStatement && (labelReference == null || label?.rawName == labelText)
}

/**
 * A break is redundant at the end of a switch case, or at the end of an if or do body. In the if
 * and do case, both the statement and the break must carry labels, since an unlabeled break cannot
 * leave those.
 */
fun SwiftBreakStatement.isRedundant(): Boolean {

  val parentStatementWithMandatoryLabel = (parent as? SwiftCodeBlock)?.parent.let {
    it as? SwiftDoCatchStatement ?: it as? SwiftIfStatement}

  val parentStatement = parentStatementWithMandatoryLabel ?: ((parent as? SwiftSwitchCase)?.parent as? SwiftSwitchStatement)
  val label = parentStatement?.run { (parent as? SwiftLabeledStatement) }

  // When nothing follows the break, the lookup defaults to a closing brace, so a break at the very
  // end still counts as last.
  return parentStatement != null && (!(parentStatementWithMandatoryLabel != null && (label == null || labelReference == null))) &&
         (PsiTreeUtil.skipWhitespacesAndCommentsForward(this)?.let { SwiftPsiUtil.getElementType(it) } ?: SwiftParserTypes.R_CURLY) == SwiftParserTypes.R_CURLY &&
         (labelReference == null || label?.rawName == labelText)
}

/**
 * Skips a label wrapping this statement, then looks at the block holding it. Returns true only
 * when that block is the body of an if or do statement, the block has no flow stopper from this
 * statement on, and the if or do statement is not labeled.
 */
fun SwiftStatement.isParentMissingLabelOrFlowStopper(avoidResolve: Boolean): Boolean {
  val strictParent = (parent as? SwiftLabeledStatement)?.parent ?: parent
  return if (strictParent !is SwiftStatementOwner) false else strictParent.run {
    if (parent !is SwiftIfStatement && parent !is SwiftDoCatchStatement) false else
      !(hasFlowStopper(this@isParentMissingLabelOrFlowStopper, avoidResolve = avoidResolve) ||
        parent?.parent is SwiftLabeledStatement)
  }
}
