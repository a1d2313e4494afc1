/*
 * Specializes the extract-function processor for a single expression. The expression is corrected
 * once at construction, and its resolved type drives the rest of the work. Validation rejects an
 * unknown type, and the body receives the expression, returned unless the type is Void. The
 * original expression is then replaced in place by a call to the new function.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftVoidType
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil
import com.jetbrains.swift.refactoring.suggestNames

open class SwiftExtractFunctionFromExpressionProcessor(editor: Editor, private val expr: SwiftExpression) : SwiftExtractFunctionProcessor(expr, editor) {
  /**
   * Computed eagerly so exprType and prepareFunctionBody see the same corrected expression. The
   * uncorrected expr is still used for fragment bounds, name suggestions and the replacement.
   */
  private val correctedExpression = SwiftRefactoringUtil.correctExtractedExpression(expr, true, false, false)

  private val exprType = correctedExpression.type.resolveType()

  override fun createCodeFragmentInfo(isClosure: Boolean): SwiftCodeFragmentInfo? {
    val codeFragment = SwiftCodeFragmentInfo.create(expr, expr, isClosure)
    if (codeFragment == null) {
      showError(SwiftBundle.message("extract.method.error.fragment.should.be.inside.code.block"))
    }
    return codeFragment
  }

  override fun prepareFunctionBody(extractInfo: SwiftExtractFunctionInfo, codeBlock: SwiftStatementOwner, isClosure: Boolean) {
    val expr = correctedExpression
    val anchor = codeBlock.lastChild.prevSibling
    if (exprType is SwiftVoidType) {
      codeBlock.addStatementAfter(expr, anchor)
    }
    else {
      val expr = codeBlock.addStatementAfter(expr, anchor) as SwiftExpression
      // Only the explicit-return style wraps the inserted expression in a return statement;
      // otherwise it is left as a bare expression.
      if (isUseExplicitReturn) {
        expr.replace(swiftPsiElementFactory.createReturnStatement(expr))
      }
    }
  }

  override fun insertCallStatement(extractInfo: SwiftExtractFunctionInfo) {
    val callStatementOwner = expr.parent
    // If the expression's parent is a call expression with a tail closure, the call text is built
    // with that in mind.
    val hasTailClosure = (callStatementOwner as? SwiftCallExpression)?.tailClosure != null
    val callExpressionText = createCallExpression(extractInfo, hasTailClosure)
    val callExpression = swiftPsiElementFactory.createExpression(callExpressionText, expr)
    SwiftRefactoringUtil.correctOccurenceAfterExtraction(expr.replaceWithExpression(callExpression), false)
  }

  override fun getReturnType(fragmentInfo: SwiftCodeFragmentInfo) = exprType

  override fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
    // Each failed check shows its own error and stops, so only a fragment that passes both local
    // checks reaches the base checks.
    if (exprType == SwiftType.UNKNOWN) {
      showError(SwiftBundle.message("extract.method.error.cannot.determine.expr.type"))
      return false
    }

    // A fragment that declares let or var variables is rejected.
    if (fragmentInfo.outLetVariables.isNotEmpty() || fragmentInfo.outVarVariables.isNotEmpty()) {
      showError(SwiftBundle.message("extract.method.error.cannot.extract.expr.with.var.declarations"))
      return false
    }

    return super.checkFragmentInfo(fragmentInfo)
  }

  override fun suggestName(): String? {
    return suggestNames(expr).firstOrNull()
  }
}
