/*
 * Extracts a contiguous run of Swift statements, from first to last, into a new function and
 * replaces them with a call to it. createCodeFragmentInfo rejects the fragment before any edit.
 * getReturnType and checkFragmentInfo derive the result type from the fragment's out variables.
 * prepareFunctionBody moves the statements into the new body and appends a result built from those
 * variables. insertCallStatement then inserts the declarations and the call after last and deletes
 * the original range.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.codestyle.SwiftReferenceAdjuster
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.codeinsight.resolve.isTransformedByResultBuilder

/**
 * insertCallStatement treats first's parent as the statement owner of the whole range from first
 * to last.
 */
open class SwiftExtractFunctionFromStatementsProcessor(
  editor: Editor,
  private val first: PsiElement,
  private val last: PsiElement)
  : SwiftExtractFunctionProcessor(first, editor) {

  override fun createCodeFragmentInfo(isClosure: Boolean): SwiftCodeFragmentInfo? {
    val firstStatement = first as? SwiftStatement
    // Only the first statement is checked for result-builder transformation.
    if (firstStatement != null && firstStatement.isTransformedByResultBuilder()) {
      showError(SwiftBundle.message("extract.method.error.result.builder.block"))
      return null
    }
    // A null fragment info is still returned as null, after an error is shown.
    return SwiftCodeFragmentInfo.create(first, last, isClosure).also {
      if (it == null) {
        showError(SwiftBundle.message("extract.method.error.fragment.should.be.inside.code.block"))
      }
    }
  }

  override fun prepareFunctionBody(extractInfo: SwiftExtractFunctionInfo,
                                   codeBlock: SwiftStatementOwner,
                                   isClosure: Boolean) {
    val rBrace = codeBlock.lastChild
    // A trailing bare return is left out of the copy, so the appended result stays the last
    // statement of the new body.
    val lastStatement = if (isRedundantLastStatement(last)) last.prevSibling else last
    // The statements are copied in just before the block's last child, which is taken to be its
    // closing brace.
    codeBlock.addRangeBefore(first, lastStatement, rBrace)
    val expressionToAdd = createReturnExpression(extractInfo.outVariablesInfo)
    if (expressionToAdd != null) {
      // The result is added as a bare expression first. It is wrapped in a return when explicit
      // returns are required or when it would not be returned implicitly.
      val addedExpression = codeBlock.addStatementAfter(expressionToAdd, rBrace.prevSibling) as SwiftExpression
      if (isUseExplicitReturn || !SwiftReturnUtil.isImplicitlyReturningExpression(addedExpression)) {
        addedExpression.replace(swiftPsiElementFactory.createReturnStatement(addedExpression))
      }
    }
  }

  private fun isRedundantLastStatement(psiElement: PsiElement): Boolean = psiElement is SwiftReturnStatement && psiElement.expression == null

  override fun insertCallStatement(extractInfo: SwiftExtractFunctionInfo) {
    val callStatements = createCallStatementsText(extractInfo)
    val fragmentParent = first.parent as SwiftStatementOwner
    // The anchor advances after each insert, so the generated statements keep their order after
    // last. The originals are deleted only after all the inserts.
    var anchor = last
    for (statementText in callStatements) {
      val statement = swiftPsiElementFactory.createStatement(statementText, fragmentParent)
      anchor = fragmentParent.addStatementAfter(statement, anchor)
      SwiftReferenceAdjuster.shortenReferences(anchor)
    }
    fragmentParent.deleteStatementRange(first, last)
  }

  /**
   * For example, no out variables gives the fragment's own return type or Void. One Int variable
   * gives Int, and variables of Int and String give a tuple of Int and String.
   */
  override fun getReturnType(fragmentInfo: SwiftCodeFragmentInfo): SwiftType {
    val outVariablesInfo = fragmentInfo.createOutVariablesInfo()
    if (outVariablesInfo.isEmpty()) return fragmentInfo.returnType ?: SwiftType.VOID
    if (outVariablesInfo.size == 1) return outVariablesInfo[0].type
    return SwiftTypeFactory.getInstance().createTupleType(outVariablesInfo.map { it.type })
  }

  override fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
    fragmentInfo.createOutVariablesInfo().forEach {
      // The type is compared by identity with the UNKNOWN instance.
      if (it.type === SwiftType.UNKNOWN) {
        showError(SwiftBundle.message("extract.method.error.cannot.determine.function.result.type"))
        return false
      }
    }
    return super.checkFragmentInfo(fragmentInfo)
  }

  private fun createReturnExpression(outVarInfos: List<ExtractMethodOutVariableInfo>): SwiftExpression? {
    if (outVarInfos.isEmpty()) return null
    val expressionText = StringBuilder().appendTupleString(outVarInfos) { it.name }.toString()
    return swiftPsiElementFactory.createExpression(expressionText, first)
  }

  private fun createCallStatementsText(extractInfo: SwiftExtractFunctionInfo): List<String> {
    val result = mutableListOf<String>()
    result.addAll(createVariableDeclarationStatements(extractInfo))
    result.add(createPrefix(extractInfo))

    // A void function extracted from a fragment that must return is followed by a bare return, so
    // control still leaves the enclosing code.
    if (extractInfo.mustAddReturn && extractInfo.methodInfo.returnType === SwiftType.VOID) {
      result.add("return")
    }
    return result
  }

  private fun createVariableDeclarationStatements(extractInfo: SwiftExtractFunctionInfo): List<String> {
    val outVarInfos = extractInfo.outVariablesInfo
    val hasLet = outVarInfos.any { !(it.isVar) }
    val hasVar = outVarInfos.any { it.isVar }
    // Only mixed let and var variables get separate typed declarations. For example, let x of Int
    // and var y of String give "let x : Int" and "var y : String", and the call then assigns to
    // them.
    if (hasLet && hasVar) {
      return outVarInfos.map {
        val typeText = it.type.getReferenceAdjustedText(first)
        "${if (it.isVar) "var" else "let"} ${it.name} : $typeText"
      }
    }
    return emptyList()
  }

  @NlsSafe
  private fun createPrefix(extractInfo: SwiftExtractFunctionInfo): String {
    val builder = StringBuilder()
    val outVarInfos = extractInfo.outVariablesInfo
    if (outVarInfos.isNotEmpty()) {
      val hasLet = outVarInfos.any { !it.isVar }
      val hasVar = outVarInfos.any { it.isVar }

      // All let gives "let ", all var gives "var ", and a mix gives neither, because those
      // variables are already declared.
      if (hasLet && !hasVar) {
        builder.append("let ")
      }
      else if (!hasLet && hasVar) {
        builder.append("var ")
      }

      builder.appendTupleString(outVarInfos) { it.name }
      builder.append(" = ")
    }
    else if (extractInfo.methodInfo.returnType !== SwiftType.VOID) {
      builder.append("return ")
    }
    // The async and throws call text is added in front of the call expression.
    builder.append(SwiftPresentationUtil.getAsyncThrowsCallText(extractInfo.executionContext.getAsyncThrowKind()))
    builder.append(createCallExpression(extractInfo, false))
    return builder.toString()
  }

  override fun suggestName(): String? = null
}
