/*
 * Supplies parameter-info hints for Swift calls. When a hint is created,
 * findElementForParameterInfo finds the nearest enclosing call and resolves its callee. Each
 * candidate that yields a function type becomes a SwiftParameterInfo shown in the hint, and the
 * call's argument list owns the hint. On later caret moves, findElementForUpdatingParameterInfo
 * finds the call again through the shared findCall, and updateParameterInfo picks the current
 * argument index and lets each candidate enable or disable itself.
 */
package com.jetbrains.swift.lang

import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.lang.parameterInfo.ParameterInfoHandler
import com.intellij.lang.parameterInfo.ParameterInfoUIContext
import com.intellij.lang.parameterInfo.ParameterInfoUtils
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftMethodParameterInfoHandler : ParameterInfoHandler<SwiftArgumentList, SwiftParameterInfo> {

  override fun findElementForParameterInfo(context: CreateParameterInfoContext): SwiftArgumentList? {
    val file = context.file
    val offset = context.offset
    val parameterListStart = context.parameterListStart

    // With no enclosing call there is nothing to show, so no hint is created.
    val call = findCall(file, offset, parameterListStart) ?: return null

    val items = ArrayList<SwiftParameterInfo>()

    // resolve references to get matched function
    val resolvedFunctions = call.multiResolveReference(false, 0, false)

    // process every resolved function and add it to result
    val invokedExpression = call.invokedExpression
    // Argument labels are taken only when the callee is a plain reference expression; otherwise
    // null is passed on to prepareType.
    val labels = (invokedExpression as? SwiftReferenceExpression)?.labelNames
    SwiftSubstitutionUtil.collectFreeGenerics(call)
    for (result in resolvedFunctions) {
      val symbol = result.symbol
      val resolvedType = SwiftTypeUtil.prepareType(result, labels, true,
                                                   SwiftPlace.of(invokedExpression, call.project))
      // A candidate whose type cannot be prepared is skipped instead of ending the loop.
      addType(items, resolvedType ?: continue, symbol)
    }

    // if nothing resolved then add the type of the invoked expression to the result
    if (resolvedFunctions.isEmpty() && invokedExpression != null) {
      addType(items, invokedExpression.type, null)
    }

    // Returning null suppresses the hint when no candidate produced a function type.
    if (items.isEmpty()) return null

    context.setItemsToShow(items.toTypedArray())
    return call.argumentList
  }

  private fun findCall(file: PsiFile, offset: Int, parameterListStart: Int): SwiftCall<*>? {
    val first = file.findElementAt(offset) ?: return null
    // A parameterListStart of -1 falls back to the caret offset, so both lookups use the same
    // element.
    val second = file.findElementAt(parameterListStart.takeIf { it != -1 } ?: offset) ?: return null
    val commonContext = PsiTreeUtil.findCommonContext(first, second) ?: return null
    commonContext.context
    // nearest enclosing call that starts before the offset
    return generateSequence(commonContext) { it.context }
      .filterIsInstance<SwiftCall<*>>()
      .firstOrNull { it.textRange.startOffset < offset }
  }

  override fun showParameterInfo(element: SwiftArgumentList, context: CreateParameterInfoContext) {
    context.showHint(element, element.textRange.startOffset, this)
  }

  override fun findElementForUpdatingParameterInfo(context: UpdateParameterInfoContext): SwiftArgumentList? {
    val file = context.file
    val offset = context.offset
    val parameterListStart = context.parameterListStart

    val call = findCall(file, offset, parameterListStart)

    return call?.argumentList
  }

  override fun updateParameterInfo(parameterOwner: SwiftArgumentList, context: UpdateParameterInfoContext) {
    val offset = context.editor.caretModel.offset
    // Moving the caret outside the argument list closes the hint.
    if (!parameterOwner.textRange.contains(offset)) {
      context.removeHint()
      return
    }
    // The index counts top-level commas before the caret, so a caret after two commas gives 2.
    val currentParameter = ParameterInfoUtils.getCurrentParameterIndex(parameterOwner.node, offset, SwiftParserTypes.COMMA)

    context.setCurrentParameter(currentParameter)

    for ((i, candidate) in (context.objectsToView as Array<SwiftParameterInfo>).withIndex()) {
      // If there are no arguments, index 0 is used. If the caret is past the last argument, for
      // example after a trailing comma, the raw index is used. Otherwise the argument element at
      // that index is passed.
      if (parameterOwner.argumentList.isEmpty()) {
        candidate.updateEnabled(context, i, 0)
      } else if (currentParameter >= parameterOwner.argumentList.size) {
        candidate.updateEnabled(context, i, currentParameter)
      } else {
        val arg = parameterOwner.argumentList[currentParameter]

        candidate.updateEnabled(context, i, arg)
      }
    }
  }

  override fun updateUI(info: SwiftParameterInfo, context: ParameterInfoUIContext) {
    info.updateUI(context)
  }

  private fun addType(items: ArrayList<SwiftParameterInfo>,
                      type: SwiftType,
                      symbol: SwiftSymbol?) {
    // A type that is neither a function type nor convertible to one adds no candidate.
    val functionType = type as? SwiftFunctionType ?: type.asFunctionType() ?: return
    items += SwiftParameterInfo(symbol, functionType)
  }
}
