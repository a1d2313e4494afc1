/*
 * Plans and applies the control-flow rewriting needed to paste a Swift function body at a call
 * site. From the function's exit kind and the reference data, the constructor decides three
 * things: whether a result variable is needed, whether the body must be wrapped in a do block, and
 * whether that block needs a label so early returns can jump out. createStatementsData then
 * describes the replacement as a closure, an invoked closure or inlined statements with a result
 * expression. transformDeclaration edits the body in place: it wraps the body, declares the
 * result, then turns each return into an assignment plus a labeled break. The label and result
 * names are picked lazily, only when something uses them.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.DebugUtil
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftLabeledStatement

/**
 * The Boolean flags and the exit statement are used only during initialization; only the derived
 * resultVariable, needsExtraJumpScope and needsExtraDoBlock are kept.
 */
class SwiftInlineFunctionJumpData(
  private val renamings: SwiftInlineFunctionRenamings,
  private val refData: SwiftInlineFunctionReferenceData,

  hasStatementStartingWithClosure: Boolean,
  hasEarlyReturns: Boolean,
  hasDeferStatements: Boolean,
  explicitExitStatement: SwiftInlineFunctionExitStatement,

  private val psiFactory: SwiftPsiElementFactory,
  private val typeFactory: SwiftTypeFactory
) {
  /**
   * Fixed once per instance; createInlinedStatementsData, addResultVariable and
   * createResultVariableSafeType all branch on it.
   */
  private val resultVariable = explicitExitStatement.toSwiftInlineFunctionResultVariable(refData)

  /**
   * Early returns need a labeled scope to break out of, but only when a result variable exists to
   * carry the value; with NotCreate no label is made.
   */
  private val needsExtraJumpScope = hasEarlyReturns && resultVariable != SwiftInlineFunctionResultVariable.NotCreate
  /**
   * Any of four independent reasons forces a do block; a jump scope always implies one, because
   * the label is attached to the do statement.
   */
  private val needsExtraDoBlock = needsExtraJumpScope || refData.isSuppressedWithNull
    || shouldAddDoBlockForDefer(hasDeferStatements, explicitExitStatement)
    || shouldAddDoBlockForClosureTopLevelStatement(hasStatementStartingWithClosure, refData)

  /**
   * Lazy, so a free label is searched for only when a labeled do or a break uses it; once computed
   * it stays the same, so the label and every break agree.
   */
  private val scopeName by lazy { findUnusedScopeName(renamings.forLabelReference) }

  /**
   * Computed once, so the declaration, every assignment and the call-site reference all use the
   * same unused name.
   */
  private val resultName by lazy { findUnusedResultName(renamings.forReferenceExpressionBody) }

  /**
   * Argument definitions are built first in every case. When refData asks for a closure, the body
   * becomes a closure expression. It is kept as is if the context can take statements; otherwise
   * it is wrapped in a call so it runs immediately. Without a closure type the body is inlined as
   * statements.
   */
  fun createStatementsData(
    fromSubject: SwiftInlineFunctionSubject,
    declarationData: SwiftInlineFunctionDeclarationData
  ): SwiftInlineFunctionStatementsData {
    val extraDefinitions = refData.createExtraDefinitions(declarationData, renamings.forReferenceExpressionArguments)

    if (refData.createdClosureType != null) {
      val closureExpression = declarationData.createClosureExpression(fromSubject, refData.createdClosureType, refData)

      return if (refData.hasContextToAddStatements) {
        SwiftInlineFunctionStatementsData.InlinedClosure(closureExpression, extraDefinitions)
      }
      else {
        val call = psiFactory.createCallExpression(closureExpression)
        SwiftInlineFunctionStatementsData.InvokedClosure(call, extraDefinitions)
      }
    }

    return createInlinedStatementsData(extraDefinitions, fromSubject)
  }

  /**
   * Order matters: statements are moved into the do block before the result variable is added at
   * the same anchor and before returns are rewritten, since shouldBreak looks for the labeled do
   * as the owner's last statement.
   */
  fun transformDeclaration(subject: SwiftInlineFunctionSubject) {
    subject.wrapInDoBlock()
    subject.addResultVariable()
    subject.replaceReturnStatements()
  }

  private fun createInlinedStatementsData(
    variablesDefinitions: List<PsiElement>,
    subject: SwiftInlineFunctionSubject
  ): SwiftInlineFunctionStatementsData {
    // With a result variable the call site gets a reference to it, or null if the result is
    // unused. A single return without a do block gives a copy of its expression. NotCreate gives
    // nothing.
    val resultExpression: SwiftExpression?
    val resultType: SwiftType?

    if (resultVariable.shouldCreate(needsExtraDoBlock)) {
      resultExpression = psiFactory.createResultExpression(resultName, refData.isResultUsed, subject.controlFlowOwner)
      resultType = refData.functionType.image
    }
    else if (resultVariable == SwiftInlineFunctionResultVariable.SingleReturn) {
      val singleExplicitReturnExpression = SwiftReturnUtil.getSingleExplicitReturnExpression(subject.controlFlowOwner, subject.isVoid)
      // Copied so the expression used at the call site is detached from the body that is still
      // being edited.
      resultExpression = singleExplicitReturnExpression?.copy() as SwiftExpression?
      resultType = refData.singleReturnType
    }
    else if (resultVariable == SwiftInlineFunctionResultVariable.NotCreate) {
      resultExpression = null
      resultType = null
    }
    else {
      OCLog.LOG.error("Unexpected resultVariable = $resultVariable with needsExtraDoBlock = $needsExtraDoBlock")
      SwiftInlineError.UnexpectedError.exit()
    }

    return SwiftInlineFunctionStatementsData.InlinedStatements(resultExpression, resultType, variablesDefinitions, subject)
  }

  /**
   * Declared as optional when nil suppression may assign nil. It is skipped when no variable is
   * needed, when the subject has no statement owner, or when the factory can't build the
   * declaration.
   */
  private fun SwiftInlineFunctionSubject.addResultVariable() {
    if (!resultVariable.shouldCreate(needsExtraDoBlock)) return

    val codeBlock = statementOwner ?: return
    val safeType = createResultVariableSafeType()
    val declaration = psiFactory.createLetVariable(
      resultName,
      safeType,
      refData.context,
      refData.isResultUsed
    ) ?: return

    codeBlock.addStatementAfter(declaration, startAnchor)
  }

  /**
   * The do block is labeled with scopeName only when early returns need a break target.
   */
  private fun SwiftInlineFunctionSubject.wrapInDoBlock() {
    if (!needsExtraDoBlock) return

    val doStmt = createDoCatchBlock() ?: return
    val stmt = if (needsExtraJumpScope) psiFactory.createLabeledStatement(doStmt, scopeName, controlFlowOwner)
    else doStmt

    statementOwner?.addStatementAfter(stmt, startAnchor)
  }

  /**
   * Without a do block the returns stay as they are; otherwise every return in the control-flow
   * owner is rewritten, with a break only where shouldBreak asks for one.
   */
  private fun SwiftInlineFunctionSubject.replaceReturnStatements() {
    if (!needsExtraDoBlock) return

    val returnStmts = SwiftReturnUtil.collectReturnStatements(controlFlowOwner)
    returnStmts.forEachIndexed { idx, stmt ->
      stmt.replaceWithAssignBreak(shouldBreak(returnStmts, stmt, idx))
    }
  }

  /**
   * Without a label no break is possible. Any return except the last collected one breaks. The
   * last one breaks unless it is the final statement of the labeled do body, where control falls
   * out anyway. Example: with returns r1 and r2, where r2 ends the do body, r1 gets a break and r2
   * only an assignment.
   */
  private fun SwiftInlineFunctionSubject.shouldBreak(
    returnStmts: Set<SwiftReturnStatement>,
    stmt: SwiftReturnStatement,
    at: Int
  ): Boolean = when {
    !needsExtraJumpScope -> false

    at != returnStmts.size - 1 -> true

    else -> stmt != statementOwner.labeledCodeBlock?.statements?.lastOrNull()
  }

  /**
   * Returns null and leaves the body untouched when there is no statement owner or the statement
   * range is incomplete.
   */
  private fun SwiftInlineFunctionSubject.createDoCatchBlock(): SwiftDoCatchStatement? {
    val statementOwner = statementOwner ?: return null

    val (first, last) = getStatementOwnerRange()
    val suppressedWithNull = refData.isSuppressedWithNull
    val doStmt = psiFactory.createDoCatchStatement(suppressedWithNull, statementOwner)
    val codeBlock = doStmt.codeBlock!!

    if (first != null) {
      if (last == null) return null

      // Copied in first and then deleted from the owner, so the statements exist only inside the
      // do block.
      codeBlock.addStatementRangeAfter(first, last, null)
      statementOwner.deleteStatementRange(first, last)
    }
    else {
      return null
    }

    // With nil suppression the first catch clause assigns nil to the result, so a caught error
    // leaves the result nil.
    if (!suppressedWithNull) return doStmt

    val nilExpr = psiFactory.createNilExpression()
    val resultAssignment = nilExpr.createResultAssignment(resultName, refData.isResultUsed)
    if (resultAssignment != null) {
      doStmt.catchClauseList.first().codeBlock!!.addStatementAfter(resultAssignment, null)
    }

    return doStmt
  }

  /**
   * A return with a result assignment becomes that assignment, with a break after it if requested.
   * A bare return becomes the break, or is deleted when no break is needed.
   */
  private fun SwiftReturnStatement.replaceWithAssignBreak(breakStmt: Boolean) {
    val resultAssignment = expression.createResultAssignment(resultName, refData.isResultUsed)
    val labeledBreak = psiFactory.createBreakStatement(scopeName, parent)

    if (resultAssignment != null) {
      // The strict search skips the return itself; the owner is needed to insert the break after
      // the new assignment.
      val statementOwner = PsiTreeUtil.getParentOfType(this, SwiftStatementOwner::class.java, true)
      if (statementOwner == null) {
        val attachment = Attachment("invalid-psi.txt", DebugUtil.psiToString(this, true))
        OCLog.LOG.error("Replaced return statement has to be a child of SwiftStatementOwner when inserting break", attachment)
        SwiftInlineError.UnexpectedError.exit()
      }

      val addedAssignment = replaceWithStatement(resultAssignment, false)

      if (breakStmt) statementOwner.addStatementAfter(labeledBreak, addedAssignment)
    }
    else if (breakStmt) {
      replaceWithStatement(labeledBreak, false)
    }
    else {
      delete()
    }
  }

  /**
   * Wraps the function type in an optional only for CreateNullable, and only if it is not already
   * explicitly optional: Int becomes Int?, while Int? stays Int? rather than Int??.
   */
  private fun createResultVariableSafeType(): SwiftType {
    val nullable = resultVariable == SwiftInlineFunctionResultVariable.CreateNullable

    val resultType = refData.functionType.image
    if (nullable && !SwiftTypeUtil.isExplicitOptional(resultType)) {
      return typeFactory.createOptionalType(resultType, SwiftContext.of(refData.context))
    }

    return resultType
  }
}

/**
 * A single return needs a variable only when a do block is added, since its return is then
 * rewritten into an assignment.
 */
fun SwiftInlineFunctionResultVariable.shouldCreate(needsExtraDoBlock: Boolean) = when (this) {
    SwiftInlineFunctionResultVariable.NotCreate -> false
    SwiftInlineFunctionResultVariable.Create -> true
    SwiftInlineFunctionResultVariable.CreateNullable -> true
    SwiftInlineFunctionResultVariable.SingleReturn -> needsExtraDoBlock
}

/**
 * Inlined defer statements run when their scope ends, so a do block gives them their own scope;
 * this is skipped for ReReturn.
 */
fun shouldAddDoBlockForDefer(hasDeferStatements: Boolean, explicitExitStatement: SwiftInlineFunctionExitStatement) =
    hasDeferStatements && explicitExitStatement != SwiftInlineFunctionExitStatement.ReReturn

/**
 * Applies only to a top-level reference whose inlined body has a statement starting with a
 * closure.
 */
fun shouldAddDoBlockForClosureTopLevelStatement(hasStatementStartingWithClosure: Boolean,
                                                refData: SwiftInlineFunctionReferenceData) =
    hasStatementStartingWithClosure && refData.isTopLevel

// Code block of the `label: do { ... }` statement added last; null when the last statement is not labeled
val SwiftStatementOwner?.labeledCodeBlock: SwiftCodeBlock?
    get() {
        // A labeled statement that doesn't wrap a do, or a do without a code block, aborts the
        // refactoring after logging the tree.
        val addedLabeledStatement = this?.statements?.lastOrNull() as? SwiftLabeledStatement ?: return null
        val addedDoStatement = addedLabeledStatement.statement as? SwiftDoCatchStatement
            ?: run {
                OCLog.LOG.error("Added labeled statement has to contain inner do statement",
                                Attachment("invalid-psi.txt", DebugUtil.psiToString(addedLabeledStatement, true)))
                SwiftInlineError.UnexpectedError.exit()
            }
        return addedDoStatement.codeBlock
            ?: run {
                OCLog.LOG.error("Added labeled statement has to contain inner code block",
                                Attachment("invalid-psi.txt", DebugUtil.psiToString(addedDoStatement, true)))
                SwiftInlineError.UnexpectedError.exit()
            }
    }

/**
 * Gives no expression when the result is unused, so nothing is left at the call site.
 */
fun SwiftPsiElementFactory.createResultExpression(name: String, isResultUsed: Boolean, context: PsiElement): SwiftExpression? =
    if (isResultUsed) createReferenceExpression(name, emptyList(), context) else null

/**
 * The checks are ordered. An unmodified declaration never gets a variable, and nil suppression
 * always gets an optional one, even with no return. Only after those checks does a missing exit
 * abort with NoReturnStatement.
 */
fun SwiftInlineFunctionExitStatement.toSwiftInlineFunctionResultVariable(refData: SwiftInlineFunctionReferenceData) =
    when {
        !refData.modifyDeclaration -> SwiftInlineFunctionResultVariable.NotCreate
        refData.isSuppressedWithNull -> SwiftInlineFunctionResultVariable.CreateNullable
        this == SwiftInlineFunctionExitStatement.NoExit -> SwiftInlineError.NoReturnStatement.exit()
        else -> when (this) {
            SwiftInlineFunctionExitStatement.AlwaysThrow -> SwiftInlineFunctionResultVariable.Create
            SwiftInlineFunctionExitStatement.SingleReturn -> SwiftInlineFunctionResultVariable.SingleReturn
            SwiftInlineFunctionExitStatement.ReReturn -> SwiftInlineFunctionResultVariable.NotCreate
            SwiftInlineFunctionExitStatement.MultipleReturns -> SwiftInlineFunctionResultVariable.Create
            else -> SwiftInlineError.NoReturnStatement.exit()
        }
    }
