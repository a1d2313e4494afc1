/*
 * Extracts a contiguous run of sibling statements, from first to last, into a new function or
 * closure body. The body gets the moved statements plus a returned tuple of the out variables
 * reported for the fragment. The original range is then replaced by a call that binds those out
 * variables. The return type follows the same out-variable list: Void when there are none, the
 * single variable's type for one, and a tuple type otherwise. A fragment is rejected before
 * extraction when any out variable's type is UNKNOWN.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.codestyle.SwiftReferenceAdjuster
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

open class SwiftExtractMethodFromStatementsProcessor(editor: Editor,
                                                     private val first: PsiElement,
                                                     private val last: PsiElement): SwiftExtractMethodProcessor(first, editor) {

  override fun createCodeFragmentInfo(isClosure: Boolean): SwiftCodeFragmentInfo? {
    return SwiftCodeFragmentInfo.create(first, last, isClosure)
  }

  /**
   * Copies the statements in front of the block's last child, then appends the out-variable tuple
   * when there are out variables. The tuple is wrapped in a return statement when explicit returns
   * are required or it would not be returned implicitly.
   */
  override fun prepareFunctionBody(extractInfo: SwiftExtractMethodInfo, codeBlock: SwiftStatementOwner, isClosure: Boolean) {
    val rBrace = codeBlock.lastChild
    codeBlock.addRangeBefore(first, last, rBrace)

    val outVariablesInfo = extractInfo.outVariablesInfo
    val returnExpression = createReturnExpression(outVariablesInfo) ?: return
    // prevSibling is read after the range insertion, so the tuple lands after the moved statements
    // rather than before them.
    val updatedExpression = codeBlock.addStatementAfter(returnExpression, rBrace.prevSibling) as SwiftExpression

    if (isUseExplicitReturn || !SwiftReturnUtil.isImplicitlyReturningExpression(updatedExpression)) {
      updatedExpression.replace(swiftPsiElementFactory.createReturnStatement(updatedExpression))
    }
  }

  /**
   * Each new statement becomes the anchor for the next, which keeps the statements in order after
   * last. The original range is deleted only afterwards, because first and last serve as both the
   * anchor and the way to reach the parent.
   */
  override fun insertCallStatement(extractInfo: SwiftExtractMethodInfo) {
    val callStatements = createCallStatementsText(extractInfo)
    val fragmentParent = this.first.parent as SwiftStatementOwner
    var anchor: PsiElement = this.last
    for (statementText in callStatements) {
      val statement: SwiftStatement = swiftPsiElementFactory.createStatement(statementText, fragmentParent)
      anchor = fragmentParent.addStatementAfter(statement, anchor)
      SwiftReferenceAdjuster.shortenReferences(anchor)
    }

    fragmentParent.deleteStatementRange(this.first, this.last)
  }

  /**
   * For example, out variables a: Int and b: String give the tuple type (Int, String).
   */
  override fun getReturnType(fragmentInfo: SwiftCodeFragmentInfo): SwiftType {
    val outVariablesInfo = fragmentInfo.createOutVariablesInfo()

    if (outVariablesInfo.isEmpty()) return SwiftType.VOID
    if (outVariablesInfo.size == 1) return outVariablesInfo[0].type

    return SwiftTypeFactory.getInstance().createTupleType(outVariablesInfo.map({ it.type }))
  }

  /**
   * Any out variable of UNKNOWN type shows an error and stops here, before the base checks run.
   */
  override fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
    for (outVar in fragmentInfo.createOutVariablesInfo()) {
      if (outVar.type == SwiftType.UNKNOWN) {
        val message = SwiftBundle.message("extract.method.error.cannot.determine.function.result.type")
        showError(message)
        return false
      }
    }

    return super.checkFragmentInfo(fragmentInfo)
  }

  override fun suggestName(): String? {
    return null
  }

  private fun createReturnExpression(outVarInfos: List<ExtractMethodOutVariableInfo>): SwiftExpression? {
    if (outVarInfos.isEmpty()) {
      return null
    }

    val text = appendTupleString(StringBuilder(), outVarInfos, { it.name }).toString()
    return swiftPsiElementFactory.createExpression(text, first)
  }

  private fun createCallStatementsText(extractInfo: SwiftExtractMethodInfo): List<String> {
    val result = ArrayList<String>()

    result.addAll(createVariableDeclarationStatements(extractInfo))
    result.add(createPrefix(extractInfo))

    return result
  }

  /**
   * Declarations are emitted only when let and var out variables are mixed, one per variable with
   * an explicit type, such as "let a : Int" and "var b : String". createPrefix then adds no
   * keyword, so the call's tuple is assigned to these already declared names.
   */
  private fun createVariableDeclarationStatements(extractInfo: SwiftExtractMethodInfo): List<String> {
    val outVarInfos = extractInfo.outVariablesInfo
    val hasLet = outVarInfos.any { !it.isVar }
    val hasVar = outVarInfos.any { it.isVar }

    if (hasLet && hasVar) {
      return outVarInfos.map {
        val keyword = if (it.isVar) "var" else "let"
        keyword + ' ' + it.name + " : " + it.type.getReferenceAdjustedText(first)
      }
    }

    return emptyList()
  }

  /**
   * For let-only out variables a and b and a throwing function, this yields let, the tuple of a
   * and b, " = try ", and then the call. With no out variables it yields just the call, prefixed
   * by try when it can throw.
   */
  private fun createPrefix(extractInfo: SwiftExtractMethodInfo): String {
    val outVarInfos = extractInfo.outVariablesInfo
    val prefix = StringBuilder()

    if (outVarInfos.isNotEmpty()) {
      val hasLet = outVarInfos.any { !it.isVar }
      val hasVar = outVarInfos.any { it.isVar }

      when {
        hasLet && !hasVar -> prefix.append("let ")
        !hasLet && hasVar -> prefix.append("var ")
        else -> {}
      }

      appendTupleString(prefix, outVarInfos, { it.name })
      prefix.append(" = ")
    }

    if (extractInfo.canThrow) {
      prefix.append("try ")
    }

    prefix.append(createCallExpression(extractInfo, false))
    return prefix.toString()
  }
}
