/*
 * Extracts a single expression into a new function. The expression's type is resolved once, at
 * construction. It serves as the return type and decides whether the body is a return statement or
 * the bare expression. checkFragmentInfo rejects an unknown type and escaping declarations before
 * it runs the base checks. Try handling is split: a missing try goes into the body, and otherwise
 * the call site is prefixed with "try ". The call expression then replaces the original expression
 * in place.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftVoidType
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil

open class SwiftExtractMethodFromExpressionProcessor(project: Project, editor: Editor, version: Version, private val expr: SwiftExpression) : SwiftExtractMethodProcessor(project, editor, version) {
  private val exprType = expr.type.resolveType()


  override fun createCodeFragmentInfo(): SwiftCodeFragmentInfo? {
    // The fragment starts and ends at the same expression.
    return SwiftCodeFragmentInfo.create(expr, expr)
  }

  override fun createFunctionBody(extractInfo: SwiftExtractMethodInfo): List<PsiElement> {
    var expr = SwiftRefactoringUtil.correctExtractedExpression(this.expr)
    // With canThrow true and hasMissingTry true, the body becomes "try expr" and the call has no
    // try. With hasMissingTry false, the body is unchanged and the call gets "try ".
    if (extractInfo.canThrow && extractInfo.hasMissingTry) {
      expr = createTryExpression(expr)
    }
    // A Void expression is emitted as a plain statement, since there is no value to return.
    if (exprType !is SwiftVoidType) {
      return listOf(createReturnStatement(expr))
    }
    return listOf(expr)
  }

  override fun insertCallStatement(extractInfo: SwiftExtractMethodInfo) {
    var callExpressionText = createCallExpression(extractInfo, swiftVersion)
    if (extractInfo.canThrow && !extractInfo.hasMissingTry) {
      callExpressionText = "try $callExpressionText"
    }
    val callExpression = swiftPsiElementFactory.createExpression(callExpressionText, expr)
    // The element returned by the replacement is what gets corrected, not the created
    // callExpression.
    SwiftRefactoringUtil.correctOccurenceAfterExtraction(expr.replaceWithExpression(callExpression))
  }

  override fun getReturnType(extractInfo: SwiftExtractMethodInfo) = exprType

  override fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
    if (exprType == SwiftType.UNKNOWN) {
      showError(SwiftBundle.message("extract.method.error.cannot.determine.expr.type"))
      return false
    }
    // Extraction is refused when let or var declarations escape the expression.
    if (fragmentInfo.outLetVariables.isNotEmpty() || fragmentInfo.outVarVariables.isNotEmpty()) {
      showError(SwiftBundle.message("extract.method.error.cannot.extract.expr.with.var.declarations"))
      return false
    }
    return super.checkFragmentInfo(fragmentInfo)
  }

  private fun createReturnStatement(expr: SwiftExpression): SwiftReturnStatement {
    // The template is parsed in expr's context, and its placeholder is then swapped for the real
    // expression. The !! depends on "return a" always parsing with an expression.
    val returnStmt = swiftPsiElementFactory.createStatement("return a", expr) as SwiftReturnStatement
    val expression = returnStmt.expression!!
    expression.replaceWithExpression(expr)
    return returnStmt
  }

  private fun createTryExpression(expr: SwiftExpression): SwiftTryExpression {
    // Same template technique; "try a" must parse as a SwiftTryExpression with an operand.
    val tryExpression = swiftPsiElementFactory.createExpression("try a", expr) as SwiftTryExpression
    val expression = tryExpression.expression!!
    expression.replaceWithExpression(expr)
    return tryExpression
  }
}
