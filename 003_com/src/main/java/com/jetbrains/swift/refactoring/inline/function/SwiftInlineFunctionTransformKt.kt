/*
 * Builds the set of transforms for inlining a function, and applies the edits that need no
 * resolved references to an already copied subject. collectTransforms creates
 * SwiftInlineFunctionTransforms with six transforms, in the order they will run.
 * nonResolvingTransform first makes returns explicit. It then optionally rewrites the body to a
 * single exit point through a result variable. Last, it replaces instance self expressions with
 * the call's qualifier. The single-exit rewrite declares a let result, turns every return into an
 * assignment to it, and appends a final return of it.
 */
@file:JvmName("SwiftInlineFunctionTransformKt")

package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.codeinsight.codestyle.collectInstanceSelfExpressions

internal fun SwiftInlineFunctionSubject.collectTransforms(
  referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>
): SwiftInlineFunctionTransforms = SwiftInlineFunctionTransforms(
  this,
  referencesSymbolsByTextRanges,
  SelfReferencesTransform(),
  InlineLiteralArgumentsTransform(),
  InlineInoutArgumentsTransform(),
  TypeReferencesTransform(),
  QualifyReferenceExpressionsTransform(),
  RenameArgumentsReferenceExpressionsTransform()
)

internal fun SwiftInlineFunctionSubject.nonResolvingTransform(
  refData: SwiftInlineFunctionReferenceData,
  renamings: SwiftInlineFunctionRenamings
): SwiftInlineFunctionSubject = apply {
  // Explicit returns are only added when the declaration is being modified; isVoid tells the
  // helper whether there is a value to return.
  if (refData.modifyDeclaration) {
    statementOwner?.let { SwiftReturnUtil.addExplicitReturnStatement(it, isVoid) }
  }
  // A re-returned call, or an unmodified declaration, keeps its original returns.
  if (!refData.isReReturn && refData.modifyDeclaration) {
    extractSingleExitPoint(refData, renamings.forReferenceExpressionBody)
  }
  replaceSelfReferenceExpressions(refData, renamings.forReferenceExpressionBody)
}

/**
 * Matched and Throws count as bodies that return; None and Unmatched are left alone by
 * extractSingleExitPoint.
 */
private val SwiftInlineFunctionReturnCount.isReturned: Boolean
  get() = when (this) {
    SwiftInlineFunctionReturnCount.Matched,
    SwiftInlineFunctionReturnCount.Throws -> true
    SwiftInlineFunctionReturnCount.None,
    SwiftInlineFunctionReturnCount.Unmatched -> false
  }

private fun SwiftInlineFunctionSubject.replaceSelfReferenceExpressions(
  refData: SwiftInlineFunctionReferenceData,
  renaming: SwiftInlineFunctionRenaming
) {
  val qualifier = refData.qualifier
  // Unqualified calls have nothing to substitute for self. An Expression qualifier needs the
  // renaming to build its reference, so it is wrapped in a lambda.
  val createReference = when (qualifier) {
    SwiftInlineFunctionCallQualifier.Unqualified -> return
    is SwiftInlineFunctionCallQualifier.Reference -> qualifier::createReference
    is SwiftInlineFunctionCallQualifier.Expression -> { { qualifier.createReference(renaming) } }
  }
  for (selfReference in collectInstanceSelfExpressions(controlFlowOwner)) {
    // A fresh reference is built for every self occurrence rather than reusing one element. Each
    // is marked so later renaming leaves it untouched.
    val reference = createReference()
    val expression = selfReference.replaceWithExpression(reference)
    expression.markCannotBeRenamedInSwiftInlineRefactoring()
  }
}

private fun SwiftInlineFunctionSubject.extractSingleExitPoint(
  refData: SwiftInlineFunctionReferenceData,
  renaming: SwiftInlineFunctionRenaming
) {
  val codeBlock = statementOwner ?: return
  val count = codeBlock.countStatementOwnerReturn()
  if (!count.isReturned) return
  // If a return already sits among the block's own top-level statements, no result variable is
  // introduced.
  val matchedMain = SwiftPsiUtil.statementSequence(codeBlock).any { it is SwiftReturnStatement }
  if (matchedMain) return
  // Each step below needs the previous one; if the variable cannot be declared, the returns are
  // left as they are.
  val resultName = addResultVariable(refData, renaming) ?: return
  replaceReturnsWithAssign(resultName)
  addReturnResult(resultName)
}

private fun SwiftInlineFunctionSubject.addResultVariable(
  refData: SwiftInlineFunctionReferenceData,
  renaming: SwiftInlineFunctionRenaming
): String? {
  val resultName = findUnusedResultName(renaming)
  val psiFactory = SwiftPsiElementFactory.getInstance(controlFlowOwner)
  // The variable is typed with the function's type image and inserted after startAnchor.
  val declaration = psiFactory.createLetVariable(resultName, refData.functionType.image, controlFlowOwner, true) ?: return null
  val newFunctionBlock = statementOwner ?: return null
  newFunctionBlock.addStatementAfter(declaration, startAnchor) ?: return null
  return resultName
}

private fun SwiftInlineFunctionSubject.replaceReturnsWithAssign(resultName: String) {
  for (stmt in SwiftReturnUtil.collectReturnStatements(controlFlowOwner)) {
    // Each collected return becomes an assignment of its expression to the result variable. A
    // return for which no assignment can be built is deleted instead.
    val resultAssignment = stmt.expression.createResultAssignment(resultName, true)
    if (resultAssignment != null)
      stmt.replaceWithStatement(resultAssignment, false)
    else
      stmt.delete()
  }
}

/**
 * Appends a return of the result variable after the block's current last statement. It does
 * nothing if the block has no statements.
 */
private fun SwiftInlineFunctionSubject.addReturnResult(resultName: String) {
  val owner = statementOwner ?: return
  val statements = owner.statements ?: return
  val lastStmt = statements.lastOrNull() ?: return
  val psiFactory: SwiftPsiElementFactory = SwiftPsiElementFactory.getInstance(controlFlowOwner)
  val reference: SwiftReferenceExpression = psiFactory.createReferenceExpression(resultName, emptyList(), lastStmt)
  val returnStmt: SwiftReturnStatement = psiFactory.createReturnStatement(reference)
  statementOwner?.addStatementAfter(returnStmt, lastStmt)
}
