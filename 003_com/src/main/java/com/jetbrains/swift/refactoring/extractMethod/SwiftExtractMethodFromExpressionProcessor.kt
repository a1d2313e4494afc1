/*
 * Extracts a single expression into a new function or closure. The expression is corrected and
 * typed once at construction, then copied into the new body as a plain statement or as a return
 * statement. At its original site it is replaced by a call.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftVoidType
import com.jetbrains.swift.refactoring.SwiftNameSuggestionManager
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil

open class SwiftExtractMethodFromExpressionProcessor(editor: Editor, private val expr: SwiftExpression) : SwiftExtractMethodProcessor(
  expr, editor
) {

  private val correctedExpression: SwiftExpression
  private val exprType: SwiftType

  init {
    // The corrected form and its type are computed once here and reused by body preparation, the
    // return type and validation.
    correctedExpression = SwiftRefactoringUtil.correctExtractedExpression(expr, false, false)
    exprType = correctedExpression.type.resolveType()
  }

  override fun createCodeFragmentInfo(isClosure: Boolean): SwiftCodeFragmentInfo? {
    // The original expression, not the corrected one, is both the start and the end of the
    // fragment.
    return SwiftCodeFragmentInfo.create(expr, expr, isClosure)
  }

  override fun prepareFunctionBody(extractInfo: SwiftExtractMethodInfo, codeBlock: SwiftStatementOwner, isClosure: Boolean) {
    val expr = correctedExpression
    // Inserting after the last child's previous sibling places the statement just before the
    // block's last child.
    val anchor = codeBlock.lastChild.prevSibling
    // A void expression is inserted as it is. Any other expression becomes a return statement only
    // when explicit return is requested.
    if (exprType is SwiftVoidType) {
      codeBlock.addStatementAfter(expr, anchor)
    }
    else {
      val updatedExpr = codeBlock.addStatementAfter(expr, anchor) as SwiftExpression
      if (isUseExplicitReturn) {
        updatedExpr.replace(swiftPsiElementFactory.createReturnStatement(updatedExpr))
      }
    }
  }

  override fun insertCallStatement(extractInfo: SwiftExtractMethodInfo) {
    val expression = expr.parent as? SwiftCallExpression
    // Whether the original expression's parent call has a tail closure is passed on to
    // createCallExpression.
    val hasTailClosure = expression?.tailClosure != null

    val callExpressionText = createCallExpression(extractInfo, hasTailClosure)
    val callExpression = swiftPsiElementFactory.createExpression(callExpressionText, expr)
    val replacedWith = expr.replaceWithExpression(callExpression)
    SwiftRefactoringUtil.correctOccurenceAfterExtraction(replacedWith, false)
  }

  override fun getReturnType(fragmentInfo: SwiftCodeFragmentInfo): SwiftType {
    return exprType
  }

  override fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
    if (exprType == SwiftType.UNKNOWN) {
      showError(SwiftBundle.message("extract.method.error.cannot.determine.expr.type"))
      return false
    }
    // An unknown type, or any out let or out var variable, stops extraction with an error before
    // the base checks run.
    if (!fragmentInfo.outLetVariables.isEmpty() || !fragmentInfo.outVarVariables.isEmpty()) {
      showError(SwiftBundle.message("extract.method.error.cannot.extract.expr.with.var.declarations"))
      return false
    }
    return super.checkFragmentInfo(fragmentInfo)
  }

  override fun suggestName(): String? {
    return SwiftNameSuggestionManager.suggestNames(expr).firstOrNull()
  }
}
