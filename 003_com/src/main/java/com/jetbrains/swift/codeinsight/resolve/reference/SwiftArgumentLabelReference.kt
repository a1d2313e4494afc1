/*
 * Resolves an argument label written inside a reference expression to the matching parameter of
 * the function that expression resolves to. The chain runs from the label's parent expression, to
 * its resolved callable symbol, to that callable's declared parameter list, and then to the item
 * at the label's position. Whenever a step yields nothing, the method returns true without
 * reporting any symbol. Access control is always the global context.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.psi.SwiftArgumentLabel
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftArgumentLabelReference(private val argumentLabel: SwiftArgumentLabel) : SwiftReference<SwiftSymbol> {
  override fun getText(): String = argumentLabel.nameElement?.text ?: ""

  override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT

  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
    PsiUtilCore.ensureValid(argumentLabel)
    // Returning true reports no result and lets the caller's processing go on.
    val referenceExpression = argumentLabel.parent as? SwiftReferenceExpression ?: return true
    val functionResult = referenceExpression.advancedResolve().asSymbolResult() ?: return true
    val function = functionResult.symbol as? SwiftCallableSymbol ?: return true
    val type = function.swiftDeclaredType.domain
    // The label's position in the expression's label list selects the parameter: the second label
    // maps to items[1]. A label not found (index -1) or a position beyond the parameter count
    // gives no result.
    val integer = referenceExpression.argumentLabelList.indexOf(argumentLabel)
    if (integer < 0 || integer >= type.items.size) return true
    val parameterItem = type.items[integer] as SwiftFunctionDomainType.ParameterItem
    val symbolResult = parameterItem.resolveResult.asSymbolResult() ?: return true
    return resultProcessor.process(listOf(symbolResult))
  }


  override fun getProject(): Project = argumentLabel.project

  override fun getContext(): SwiftArgumentLabel = argumentLabel
}
