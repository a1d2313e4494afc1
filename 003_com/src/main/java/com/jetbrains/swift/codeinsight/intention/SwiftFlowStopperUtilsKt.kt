/*
 * Decides whether Swift statements end control flow for a chosen owner block, and spots break and
 * continue statements that do nothing. flowStopper walks statements in order and sends each to
 * isStatementFlowStopper, whose per-kind isFlowStopper overloads call hasFlowStopper again for
 * nested blocks. The outer owner is passed down unchanged, so a nested break or fallthrough is
 * judged by whether it leaves that owner. avoidResolve makes calls count as non-stopping instead
 * of resolving their types. The isRedundant helpers and isParentMissingLabelOrFlowStopper look at
 * where a statement sits and at the token that follows it.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.isAncestor
import com.intellij.psi.util.siblings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftBreakOutStatement
import com.jetbrains.swift.psi.SwiftBreakStatement
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftContinueStatement
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftFallthroughStatement
import com.jetbrains.swift.psi.SwiftIfStatement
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
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftEnumSymbol

/**
 * statementOwner defaults to the receiver; nested checks pass an outer owner instead, so a jump
 * that exits only the inner block is not counted.
 */
fun SwiftStatementOwner.hasFlowStopper(firstStatement: SwiftStatement? = null,
                                       statementOwner: SwiftStatementOwner = this,
                                       avoidResolve: Boolean): Boolean {
  return flowStopper(firstStatement, statementOwner, avoidResolve) != null
}

fun SwiftStatementOwner.flowStopper(firstStatement: SwiftStatement?,
                                    statementOwner: SwiftStatementOwner = this,
                                    avoidResolve: Boolean): SwiftStatement? {
  // Each statement is tested twice: first against the requested owner, then against the receiver
  // itself. If it ends the receiver's flow without leaving the outer owner (a break out of an
  // inner loop, say), the statements after it cannot run, so the search returns null rather than
  // look further.
  for (element in SwiftPsiUtil.statementSequence(this, firstStatement)) {
    if (isStatementFlowStopper(element, statementOwner, avoidResolve)) {
      return element
    }
    // Stop checking, if flow stopper escapes its statement owner
    if (isStatementFlowStopper(element, this, avoidResolve)) {
      return null
    }
  }
  return null
}

private fun isStatementFlowStopper(statement: SwiftStatement,
                                   statementOwner: SwiftStatementOwner,
                                   avoidResolve: Boolean): Boolean {
  // Branches are tried in order, so a loop is handled before the general SwiftStatementOwner case.
  // A labeled statement is judged by the statement it wraps, and a do-catch only by its do block.
  return when (statement) {
    is SwiftReturnStatement -> true
    is SwiftThrowStatement -> isFlowStopper(statement)
    is SwiftCallExpression -> isFlowStopper(statement, avoidResolve)
    is SwiftBreakOutStatement -> isFlowStopper(statement, statementOwner)
    is SwiftFallthroughStatement -> isFlowStopper(statement, statementOwner)
    is SwiftIfStatement -> isFlowStopper(statement, statementOwner, avoidResolve)
    is SwiftSwitchStatement -> isFlowStopper(statement, statementOwner, avoidResolve)
    is SwiftLabeledStatement -> statement.statement?.let { isStatementFlowStopper(it, statementOwner, avoidResolve) } ?: false
    is SwiftLoopStatement -> isFlowStopper(statement, statementOwner, avoidResolve)
    is SwiftStatementOwner -> statement.hasFlowStopper(statementOwner = statementOwner, avoidResolve = avoidResolve)
    is SwiftDoCatchStatement -> statement.codeBlock?.hasFlowStopper(statementOwner = statementOwner, avoidResolve = avoidResolve) ?: false
    else -> false
  }
}

private fun isFlowStopper(throwStatement: SwiftThrowStatement): Boolean {
  // An enclosing do-catch statement with catch clauses catches the error, so the flow isn't stopped
  val doCatchStatement = PsiTreeUtil.getParentOfType(throwStatement, SwiftDoCatchStatement::class.java, true)
  // Only the nearest enclosing do-catch is examined; strict lookup excludes the throw itself.
  return doCatchStatement == null || doCatchStatement.catchClauseList.isEmpty()
}

private fun isFlowStopper(callExpression: SwiftCallExpression, avoidResolve: Boolean): Boolean {
  if (avoidResolve) {
    return false
  }
  // A call stops flow when its type resolves to an enum with no members, which cannot be
  // constructed (Swift's Never has this shape), so the call cannot return. An unknown type counts
  // as non-stopping.
  val type = callExpression.type
  if (type == SwiftType.UNKNOWN) {
    return false
  }
  val symbol = SwiftTypeUtil.resolveClassTypeSymbol(type) ?: return false
  return symbol is SwiftEnumSymbol && symbol.rawMembers.isEmpty()
}

private fun isFlowStopper(breakOutStatement: SwiftBreakOutStatement,
                          statementOwner: SwiftStatementOwner): Boolean {
  // An unlabeled continue targets the nearest loop, and an unlabeled break targets the nearest
  // loop or switch. The jump leaves the owner when both share that nearest breakable ancestor.
  // Example: the owner is a case body inside a loop. A break in it finds the switch from both
  // sides, so the result is true.
  val label = breakOutStatement.labelReference
  if (label == null) {
    val isBreakStatement = breakOutStatement is SwiftBreakStatement
    return firstBreakableParent(statementOwner, isBreakStatement) == firstBreakableParent(breakOutStatement, isBreakStatement)
  }
  else {
    // A labeled jump leaves the owner only when the label's definition is in the same file and
    // encloses the owner; an unresolved label gives false.
    val symbol = label.resolveToSymbol()
    if (symbol != null) {
      val containingFile = statementOwner.getContainingFile()
      val element = symbol.locateDefinitionIfInFile(containingFile)
      if (element != null) {
        return element.isAncestor(statementOwner)
      }
    }
    return false
  }
}

private fun firstBreakableParent(element: SwiftPsiElement, isBreakStatement: Boolean): PsiElement? {
  return PsiTreeUtil.findFirstParent(element, false) {
    it is SwiftLoopStatement || (isBreakStatement && it is SwiftSwitchStatement)
  }
}

private fun isFlowStopper(fallthroughStatement: SwiftFallthroughStatement,
                          statementOwner: SwiftStatementOwner): Boolean {
  // A fallthrough leaves the owner only when its own nearest enclosing case is the case that
  // contains the owner.
  val switchCaseStatement = PsiTreeUtil.findFirstParent(statementOwner, false) {
    it is SwiftSwitchCase
  } ?: return false

  return PsiTreeUtil.getParentOfType(fallthroughStatement, SwiftSwitchCase::class.java, true) ==
         switchCaseStatement
}

private fun isFlowStopper(ifStatement: SwiftIfStatement, statementOwner: SwiftStatementOwner, avoidResolve: Boolean): Boolean {
  // Both branches must stop. An if without else never qualifies, and an else-if chain is checked
  // recursively. So if a { return } else if b { return } is false, because the inner if has no
  // else.
  val elseClause = ifStatement.elseClause ?: return false
  val codeBlock = ifStatement.codeBlock
  if (codeBlock == null || !codeBlock.hasFlowStopper(statementOwner = statementOwner, avoidResolve = avoidResolve)) {
    return false
  }
  val nestedIf = elseClause.ifStatement
  return (nestedIf != null && isFlowStopper(nestedIf, statementOwner, avoidResolve)) ||
         elseClause.codeBlock?.hasFlowStopper(statementOwner = statementOwner, avoidResolve = avoidResolve) ?: false
}

private fun isFlowStopper(switchStatement: SwiftSwitchStatement,
                          statementOwner: SwiftStatementOwner,
                          avoidResolve: Boolean): Boolean {
  // Every case must stop flow; a switch with no cases gives true, as all does on an empty list.
  return switchStatement.switchCaseList.all {
    it.hasFlowStopper(statementOwner = statementOwner, avoidResolve = avoidResolve)
  }
}

private fun isFlowStopper(loopStatement: SwiftLoopStatement,
                          statementOwner: SwiftStatementOwner,
                          avoidResolve: Boolean): Boolean {
  // Only the first code block among the loop's children is checked.
  return loopStatement.firstChild?.siblings()?.filterIsInstance<SwiftCodeBlock>()
    ?.firstOrNull()?.hasFlowStopper(statementOwner = statementOwner, avoidResolve = avoidResolve) ?: false
}

fun SwiftContinueStatement.isRedundant() : Boolean {
  // A continue is redundant when it sits directly in the loop's body and the next token is that
  // body's closing brace. It must also be unlabeled or name the loop's own label. Example: for x
  // in xs { f(); continue }.
  val parent = this.parent as? SwiftCodeBlock
  (parent?.parent as? SwiftLoopStatement)?.let {
    val lbl = it.parent as? SwiftLabeledStatement
    return PsiTreeUtil.skipWhitespacesAndCommentsForward(this)?.let { next -> SwiftPsiUtil.getElementType(next) } == SwiftParserTypes.R_CURLY &&
           (this.labelReference == null || lbl?.rawName == this.labelText)
  } ?: return false
}

fun SwiftBreakStatement.isRedundant() : Boolean {
  val parentStatementWithMandatoryLabel = ((this.parent as? SwiftCodeBlock)?.parent as? SwiftDoCatchStatement)
                                              ?: (((this.parent as? SwiftCodeBlock)?.parent) as? SwiftIfStatement)

  val parentStatement = parentStatementWithMandatoryLabel ?: ((this.parent as? SwiftSwitchCase)?.parent) as? SwiftSwitchStatement
                                                             ?: return false
  val lbl = parentStatement.parent as? SwiftLabeledStatement
  if (parentStatementWithMandatoryLabel != null && (lbl == null || this.labelReference == null)) return false
  // A null next sibling, as at the end of a switch case, counts as last because only a definite
  // false is rejected.
  val isLastStatement = PsiTreeUtil.skipWhitespacesAndCommentsForward(this)?.let {
    SwiftPsiUtil.getElementType(it) == SwiftParserTypes.R_CURLY
  } != false
  return isLastStatement && (this.labelReference == null || lbl?.rawName == this.labelText)
}

fun SwiftStatement.isParentMissingLabelOrFlowStopper(avoidResolve: Boolean): Boolean {
  // Skips a label wrapper so that the enclosing block is found.
  val parent = (this.parent as? SwiftLabeledStatement)?.parent ?: this.parent
  // True when that block is the body of an if or do-catch that has no label, and the statements
  // from this one on do not stop its flow.
  return (parent as? SwiftStatementOwner)?.let { statementOwner ->
    val statementOwnerParent = statementOwner.parent
    (statementOwnerParent is SwiftIfStatement || statementOwnerParent is SwiftDoCatchStatement) &&
           !(statementOwner.hasFlowStopper(firstStatement = this, avoidResolve = avoidResolve) ||
             statementOwnerParent?.parent is SwiftLabeledStatement)
  } ?: false
}
