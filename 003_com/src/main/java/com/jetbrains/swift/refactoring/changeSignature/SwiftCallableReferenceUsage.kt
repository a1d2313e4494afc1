/*
 * Rewrites one reference to a callable or subscript so that it matches a changed Swift signature.
 * `process` either edits the existing PSI in place (name, argument labels, `try`) or regenerates
 * the call or reference as text from the new parameter list. Subclasses supply every signature
 * fact through the abstract hooks. Regenerated text starts with a dummy `a.` qualifier and `nil`
 * argument placeholders, and is parsed by `SwiftPsiElementFactory`. The old qualifier, generic
 * arguments, argument expressions and trailing closures are then grafted back before the old
 * element is replaced.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.intellij.util.text.nullize
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTrailingClosureUtils
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil

internal abstract class SwiftCallableReferenceUsage<Info : ChangeInfo>(
  ref: SwiftReferenceElement<*>,
) : SwiftUsageInfo<Info, SwiftReferenceElement<*>>(
  ref,
  1,
) {


  protected abstract fun shouldCreateNewCall(changeInfo: Info): Boolean
  protected abstract fun hasParameters(changeInfo: Info): Boolean
  /**
   * A null name drops the parameter from labels and generated calls, while an empty name means an
   * unlabeled parameter.
   */
  @NlsSafe
  protected abstract fun getParameterName(changeInfo: Info, newIndex: Int): String?
  @NlsSafe
  protected abstract fun getParameterDefaultValue(changeInfo: Info, newIndex: Int): String
  /**
   * Maps a new parameter index to old argument indices; null means no old argument exists, so the
   * default value is written instead.
   */
  protected abstract fun getArgumentResult(changeInfo: Info, newIndex: Int): ArgumentResult?
  @NlsSafe
  protected abstract fun getName(changeInfo: Info): String
  protected abstract fun canRename(changeInfo: Info): Boolean

  @NlsSafe
  protected abstract fun getNewCallReference(changeInfo: Info, oldRef: SwiftReferenceExpression?): String
  protected abstract fun isSubscript(changeInfo: Info): Boolean
  protected abstract fun shouldPreserveReference(changeInfo: Info): Boolean
  protected abstract fun isThrows(changeInfo: Info): Boolean
  protected abstract fun isThrowKindChanged(changeInfo: Info): Boolean

  override fun process(changeInfo: Info, ref: SwiftReferenceElement<*>) {
    if (shouldCreateNewCall(changeInfo)) {
      generateNewUsage(changeInfo, ref)

    } else {
      renameUsage(changeInfo, ref)
    }
  }

  private fun renameUsage(changeInfo: Info, ref: SwiftReferenceElement<*>) {
    if (changeInfo.isNameChanged && canRename(changeInfo)) {
      ref.handleElementRename(getName(changeInfo))
    }

    // A reference with a label list, such as `f(x:y:)`, is not invoked, so only its labels are
    // renamed and `try` handling is skipped.
    if (ref is SwiftReferenceExpression && ref.labelNames != null) {
      if (changeInfo.isParameterNamesChanged) {
        renameLabels(changeInfo, ref)
      }
      return
    }

    (ref.swiftCallFromUsage ?: return).also {
      if (changeInfo.isParameterNamesChanged) {
        renameCall(changeInfo, it)
      }
      updateTryOperator(changeInfo, it)
    }
  }

  private fun updateTryOperator(changeInfo: Info, call: SwiftCall<*>) {
    // `fixTry` needs an expression node, so calls that are not expressions keep their `try` as is.
    if (!isThrowKindChanged(changeInfo)) return
    if(call is SwiftExpression) {
      SwiftRefactoringUtil.fixTry(call,true,isThrows(changeInfo))
    }
  }

  private fun renameLabels(changeInfo: Info, ref: SwiftReferenceExpression) {
    for ((i, label) in ref.argumentLabelList.withIndex()) {
      val parameterName = getParameterName(changeInfo, i)
      if (parameterName != null) {
        // In a label list an unlabeled parameter must be spelled `_`.
        val newLabel = if (parameterName.isEmpty()) "_" else parameterName
        label.handleElementRename(newLabel)
      }
    }
  }

  /**
   * Old indices below the parenthesized count address that list, and the rest address trailing
   * closures. For example, with two parenthesized arguments, old index 3 is trailing closure 1. A
   * variadic parameter relabels only its lowest old index, since only the first element carries
   * the label.
   */
  private fun renameCall(changeInfo: Info, call: SwiftCall<*>) {
    val argumentList = call.argumentList?.argumentList
    val argumentsSize = argumentList?.size ?: 0
    val trailingArguments = call.trailingClosureArgumentList

    for ((newIndex, _) in changeInfo.newParameters.withIndex()) {
      val argumentResult = getArgumentResult(changeInfo, newIndex)
      val oldIndex = when(argumentResult){
        is ArgumentResult.Argument->argumentResult.argument
        is ArgumentResult.Variadic->argumentResult.arguments.minOrNull()
        else->null
      } ?: continue

      val label = getParameterName(changeInfo, newIndex)
      if (argumentList != null && oldIndex < argumentsSize) {
        // Blank labels become null here, which removes the label from the argument.
        argumentList[oldIndex].name = label.nullize(true)
      } else {
        trailingArguments.getOrNull(oldIndex - argumentsSize)?.also {
          // Unlabeled trailing closures stay unlabeled; only existing labels are rewritten.
          if (it.nameIdentifier != null)
            it.name = if (label.isNullOrEmpty()) "_" else label
        }
      }
    }
  }

  private fun generateNewUsage(changeInfo: Info, ref: SwiftReferenceElement<*>) {
    // A reference that is the callee of a call rebuilds the whole call, a bare reference
    // expression rebuilds only the reference, and other reference kinds are left untouched.
    ref.swiftCallFromUsage.also {
      if (it != null) {
        generateNewCall(changeInfo, it)
      } else if (ref is SwiftReferenceExpression) {
        val newRef = generateReferenceExpression(changeInfo, ref)
        preserveReference(changeInfo, ref, newRef)
        ref.replaceWithExpression(newRef)
      }
    }
  }

  private fun generateNewCall(changeInfo: Info, oldCall: SwiftCall<*>) {
    val newCall = if (hasParameters(changeInfo)) {
      generateNewCallWithArguments(changeInfo, oldCall)
    } else {
      generateNewCallWithoutArguments(changeInfo, oldCall)
    }
    // Without an old callee the method returns before replacement, so the old call stays in the
    // tree.
    val oldInvoked = oldCall.invokedExpression ?: return
    val newInvoked = newCall.invokedExpression as SwiftReferenceExpression

    // For `x?.f()` the optional chain is kept around the new name. A preservable reference gets
    // its qualifier and generic arguments copied onto the new name. Otherwise the generated
    // `a.name` callee is replaced by the old callee unchanged.
    when {
      oldInvoked is SwiftOptionalChainingExpression -> {
        preserveReference(changeInfo, oldInvoked, newInvoked)
      }
      oldInvoked is SwiftReferenceExpression && shouldPreserveReference(changeInfo) -> {
        preserveReference(changeInfo,oldInvoked,newInvoked)
      }
      else -> {
        newInvoked.replaceWithExpression(oldInvoked)
      }
    }

    // `replaceWithExpression` returns the element actually inserted, so `try` is fixed on that
    // copy and not on the detached `newCall`.
    val replaced = (oldCall as SwiftExpression).replaceWithExpression(newCall) as SwiftCall<*>
    updateTryOperator(changeInfo, replaced)
  }

  /**
   * Overwrites the dummy `a.` qualifier of the generated text with the old qualifier; subclasses
   * may override this.
   */
  protected open fun setQualifier(
    changeInfo: Info,
    oldRef: SwiftReferenceExpression,
    newRef: SwiftReferenceExpression,
  ) {
    newRef.qualifier = oldRef.qualifier
  }

  private fun preserveReference(
    changeInfo: Info,
    old: SwiftOptionalChainingExpression,
    newRef: SwiftReferenceExpression,
  ) {
    // The chained reference is first updated and swapped for the new name inside the old chain.
    // The whole chain then takes the new name's place, so the callee becomes, for example,
    // `obj?.newName`.
    val chainedExpression = old.expression
    if (chainedExpression is SwiftReferenceExpression && shouldPreserveReference(changeInfo)) {
      preserveReference(changeInfo,chainedExpression,newRef)
      chainedExpression.replaceWithExpression(newRef)
    }
    newRef.replaceWithExpression(old)
  }

  private fun preserveReference(
    changeInfo: Info,
    oldRef: SwiftReferenceExpression?,
    newRef: SwiftReferenceExpression,
  ) {
    oldRef ?: return
    setQualifier(changeInfo, oldRef, newRef)
    // Generic arguments such as `<Int>` are re-attached directly after the new name.
    val clause = oldRef.genericArgumentClause
    if (clause != null) {
      newRef.addAfter(clause, newRef.nameElement)
    }
  }

  private fun generateReferenceExpression(changeInfo: Info, oldRef: SwiftReferenceExpression): SwiftReferenceExpression {
    // For example, name `bar` with parameter names `x` and empty gives `a.bar(x:_:)`. The label
    // list is added only when the old reference had one and parameters exist.
    val newRefText = buildString {
      append("a.")
      append(getName(changeInfo))
      if (oldRef.labelNames != null && hasParameters(changeInfo)) {
        append('(')
        for ((newIndex, _) in changeInfo.newParameters.withIndex()) {
          val label = getParameterName(changeInfo, newIndex)
          if (label != null) {
            append(label.ifEmpty { "_" })
            append(':')
          }
        }
        append(')')
      }
    }

    return SwiftPsiElementFactory
      .getInstance(oldRef)
      .createExpression(newRefText, oldRef) as SwiftReferenceExpression
  }

  private fun generateNewCallWithoutArguments(changeInfo: Info, oldCall: SwiftCall<*>): SwiftCall<*> {
    // Subscripts are written with brackets, so `a.name[]` is generated.
    val braces = if (isSubscript(changeInfo)) "[]" else "()"
    return SwiftPsiElementFactory
      .getInstance(oldCall)
      .createExpression("a.${getNewCallReference(changeInfo,oldCall.invokedExpression as? SwiftReferenceExpression)}$braces", oldCall) as SwiftCall<*>
  }

  private fun generateNewCallWithArguments(changeInfo: Info, oldCall: SwiftCall<*>): SwiftCall<*> {
    // Holds, in order, one entry per comma-separated argument in the text: the old expression, or
    // null for a default-valued slot. This lets the parsed arguments be zipped with it. For
    // example, x from old 1, y with default `0`, and variadic z from old 0 and 2 give `a.f(x: nil,
    // y: 0, z: nil, nil)` with entries [arg1, null, arg0, arg2].
    val oldArguments = ArrayList<SwiftExpression?>()
    val newCallText = buildString {
      append("a.")
      append(getNewCallReference(changeInfo,oldCall.invokedExpression as? SwiftReferenceExpression))
      append(if (isSubscript(changeInfo)) '[' else '(')
      var isFirst = true
      for ((newIndex, _) in changeInfo.newParameters.withIndex()) {
        val parameterName = getParameterName(changeInfo, newIndex) ?: continue
        val argumentResult = getArgumentResult(changeInfo, newIndex)
        if(argumentResult is ArgumentResult.Skipped){
          continue
        }
        if (!isFirst) {
          append(", ")
        }
        isFirst = false
        // A blank name produces a positional argument with no label.
        if (!StringUtil.isEmptyOrSpaces(parameterName)) {
          append(parameterName).append(": ")
        }
        var hasExpression = false
        fun appendOldArgument(oldIndex: Int) {
          if (hasExpression) {
            append(", ")
          }
          hasExpression = true
          // placeholder, replaced by the old argument expression after parsing
          append("nil")
          oldArguments.add(argumentByIndex(oldCall, oldIndex))
        }
        when (argumentResult) {
          is ArgumentResult.Argument -> appendOldArgument(argumentResult.argument)
          is ArgumentResult.Variadic -> {
            argumentResult.arguments.forEach { oldIndex ->
              appendOldArgument(oldIndex)
            }
          }
          // The null entry keeps the list aligned, so the parsed default-value text stays in
          // place.
          null -> {
            append(getParameterDefaultValue(changeInfo, newIndex))
            oldArguments.add(null)
          }
          else -> {}
        }
      }
      append(if (isSubscript(changeInfo)) ']' else ')')
    }
    val factory = SwiftPsiElementFactory.getInstance(oldCall)
    val newCall = factory.createExpression(newCallText, null) as SwiftCall<*>
    val newArguments = newCall.argumentList!!.argumentList
    // `zip` stops at the shorter list. A null entry, including an old index that `argumentByIndex`
    // could not resolve, leaves the parsed text in place.
    for ((arg, expr) in newArguments.zip(oldArguments)) {
      if (expr != null) arg.expression = expr
    }
    val trailingClosureArgumentList = oldCall.trailingClosureArgumentList
    // Old trailing closures were pulled into the parenthesized list by `argumentByIndex`, so an
    // attempt is made to move eligible arguments back out as trailing closures.
    if (trailingClosureArgumentList.isNotEmpty()) {
      SwiftTrailingClosureUtils.convertArgumentsToTrailingClosureIfPossible(newCall)
    }
    return newCall
  }

  internal fun argumentByIndex(call: SwiftCall<*>, oldIndex: Int): SwiftExpression? {
    val oldArguments = call.argumentList?.argumentList ?: emptyList()
    return when {
      // Indices past the parenthesized list continue into the trailing closures. For example, with
      // two parenthesized arguments, index 2 is trailing closure 0. Negative indices yield null.
      oldIndex in oldArguments.indices -> oldArguments.getOrNull(oldIndex)?.expression
      oldIndex >= oldArguments.size -> {
        call.trailingClosureArgumentList.getOrNull(oldIndex - oldArguments.size)?.expression
      }
      else -> null
    }
  }
}
