/*
 * Rewrites one Swift call site or function reference after a signature change, either by editing
 * it in place or by building a fresh call or reference and grafting old pieces into it. process
 * lets the subclass choose the path, and every fact about the new signature comes from the
 * abstract hooks. The rebuild path writes text with a placeholder qualifier `a.` and parses it
 * with SwiftPsiElementFactory. It then restores the old qualifier, generic arguments, optional
 * chaining and argument expressions. Old argument indices count regular arguments first, then
 * trailing closures.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages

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
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.codeinsight.asyncThrows.fixTryAwait

/**
 * Base usage for ChangeSignature.
 *
 * Usage is either a call (`foo()`, `a[]`, `obj.field()`, `check(this)`, `a.map { }`)
 * or a reference to a function (`run(a.map)`).
 *
 * If call is present, renamings are done on that call.
 * Otherwise, a new call is created or the reference to function is renamed.
 */
abstract class SwiftCallableReferenceUsage<Info : ChangeInfo>(ref: SwiftReferenceElement<*>) : SwiftUsageInfo<Info, SwiftReferenceElement<*>>(ref, CALL_RANK) {
  override fun process(changeInfo: Info, ref: SwiftReferenceElement<*>) {
    if (shouldCreateNewCall(changeInfo)) {
      generateNewUsage(changeInfo, ref)
    }
    else {
      renameUsage(changeInfo, ref)
    }
  }

  /**
   * Returns true if new call should be created based on old call.
   * Returns false if old call should be mutated in-place.
   */
  abstract protected fun shouldCreateNewCall(changeInfo: Info): Boolean

  abstract protected fun hasParameters(changeInfo: Info): Boolean

  @NlsSafe
  abstract protected fun getParameterName(changeInfo: Info, index: Int): String?
  @NlsSafe
  abstract protected fun getParameterDefaultValue(changeInfo: Info, index: Int): String
  abstract protected fun getArgumentResult(changeInfo: Info, index: Int): ArgumentResult?

  @NlsSafe
  abstract protected fun getName(changeInfo: Info): String
  abstract protected fun canRename(changeInfo: Info): Boolean

  @NlsSafe
  abstract protected fun getNewCallReference(changeInfo: Info, oldRef: SwiftReferenceExpression?): String
  abstract protected fun isSubscript(changeInfo: Info): Boolean
  abstract protected fun shouldPreserveReference(changeInfo: Info): Boolean

  abstract protected fun isAsync(changeInfo: Info): Boolean
  abstract protected fun isAsyncKindChanged(changeInfo: Info): Boolean
  abstract protected fun isThrows(changeInfo: Info): Boolean
  abstract protected fun isThrowKindChanged(changeInfo: Info): Boolean

  private fun renameUsage(changeInfo: Info, ref: SwiftReferenceElement<*>) {
    // The name is rewritten only when it changed and the subclass allows it; labels and arguments
    // are handled below either way.
    if (changeInfo.isNameChanged && canRename(changeInfo)) {
      ref.handleElementRename(getName(changeInfo))
    }
    // ref is reference to function and has labels
    if (ref is SwiftReferenceExpression && ref.labelNames != null) {
      if (changeInfo.isParameterNamesChanged) {
        renameLabels(changeInfo, ref)
      }
      // A labelled reference such as `foo(a:b:)` has no call around it, so the call branch below
      // must not run for it.
      return
    }
    // ref is call
    val call = SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(ref) ?: return
    if (changeInfo.isParameterNamesChanged) {
      renameCall(changeInfo, call)
    }

    // This runs even when no parameter names changed, so a change to async or throws alone still
    // updates the call.
    updateTryAwait(changeInfo, call)
  }

  private fun updateTryAwait(changeInfo: Info, call: SwiftCall<*>) {
    // fixTryAwait is defined on SwiftExpression, so a call that is not an expression is left
    // untouched.
    if (call !is SwiftExpression) {
      return
    }
    val throwsKindUpdated = isThrowKindChanged(changeInfo)
    val asyncUpdated = isAsyncKindChanged(changeInfo)
    if (throwsKindUpdated || asyncUpdated) {
      // The current async and throws state is passed, not the old one, so the wrapper matches the
      // new signature.
      call.fixTryAwait(true, isAsync(changeInfo), isThrows(changeInfo))
    }
  }

  private fun renameLabels(changeInfo: Info, ref: SwiftReferenceExpression) {
    // Labels are matched to new parameters by position; a null name leaves the label as it is and
    // an empty one becomes `_`, e.g. names "from","" turn `(x:y:)` into `(from:_:)`.
    ref.argumentLabelList.forEachIndexed { index, label ->
      val labelName = getParameterName(changeInfo, index) ?: return@forEachIndexed
      label.handleElementRename(labelName.ifEmpty { "_" })
    }
  }

  private fun renameCall(changeInfo: Info, call: SwiftCall<*>) {
    val arguments = call.argumentList?.argumentList
    val argumentsSize = arguments?.size ?: 0
    val trailingClosures = call.trailingClosureArgumentList
    repeat(changeInfo.newParameters.size) { newIndex ->
      val argumentResult = getArgumentResult(changeInfo, newIndex)
      // A variadic parameter is labelled on its lowest old index, which is the first argument of
      // the group; unmapped parameters are skipped.
      val oldIndex = when (argumentResult) {
        is ArgumentResult.Argument -> argumentResult.argument
        is ArgumentResult.Variadic -> argumentResult.arguments.minOrNull()
        else -> null
      } ?: return@repeat
      val label = getParameterName(changeInfo, newIndex)
      // Indices past the regular arguments address trailing closures: with 2 arguments, old index
      // 3 is trailing closure 1.
      if (arguments != null && oldIndex < argumentsSize) {
        // nullize(true) turns an empty or blank label into null, which drops the label from the
        // argument.
        arguments[oldIndex].name = label.nullize(true)
      }
      else {
        val trailingClosure = trailingClosures.getOrNull(oldIndex - argumentsSize) ?: return@repeat
        // Only trailing closures that already carry a label are renamed, and a missing or empty
        // label becomes `_`.
        if (trailingClosure.nameIdentifier != null) {
          trailingClosure.name = if (label.isNullOrEmpty()) "_" else label
        }
      }
    }
  }

  private fun generateNewUsage(changeInfo: Info, ref: SwiftReferenceElement<*>) {
    val oldCall = SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(ref)
    if (oldCall != null) {
      generateNewCall(changeInfo, oldCall)
    }
    else if (ref is SwiftReferenceExpression) {
      val newRef = generateReferenceExpression(changeInfo, ref)
      preserveReference(changeInfo, ref, newRef)

      ref.replaceWithExpression(newRef)
    }
  }

  private fun generateNewCall(changeInfo: Info, oldCall: SwiftCall<*>) {
    val newCall = if (hasParameters(changeInfo)) {
      generateNewCallWithArguments(changeInfo, oldCall)
    }
    else {
      generateNewCallWithoutArguments(changeInfo, oldCall)
    }

    // Without an invoked expression the built call is dropped and the old call stays.
    val oldInvoked = oldCall.invokedExpression ?: return
    // The cast holds because the generated text always starts with `a.` followed by the reference.
    val newInvoked = newCall.invokedExpression as SwiftReferenceExpression

    // Optional chaining is kept whether or not shouldPreserveReference is true. For a plain
    // reference it depends on that hook. Otherwise the old invoked expression replaces the
    // placeholder wholesale, so only the arguments change.
    if (oldInvoked is SwiftOptionalChainingExpression) {
      preserveReference(changeInfo, oldInvoked, newInvoked)
    }
    else if (oldInvoked is SwiftReferenceExpression && shouldPreserveReference(changeInfo)) {
      preserveReference(changeInfo, oldInvoked, newInvoked)
    }
    else {
      newInvoked.replaceWithExpression(oldInvoked)
    }
    // try/await is fixed on the element returned by the replacement, the one now in the tree.
    val expression = (oldCall as SwiftExpression).replaceWithExpression(newCall as SwiftExpression)
    updateTryAwait(changeInfo, expression as SwiftCall<*>)
  }


  open protected fun setQualifier(changeInfo: Info, oldRef: SwiftReferenceExpression, newRef: SwiftReferenceExpression) {
    // The placeholder `a` is swapped for the old qualifier, which may be null for an unqualified
    // call.
    newRef.qualifier = oldRef.qualifier
  }

  /**
   * Preserve optional chaining.
   * `a?.b` -> `a?.c`, not `(a?.b).c`
   */
  private fun preserveReference(changeInfo: Info, old: SwiftOptionalChainingExpression, newRef: SwiftReferenceExpression) {
    val chainedExpression = old.expression
    // The chained reference gets the new name with its old qualifier and generics. Then the whole
    // optional chain takes newRef's place, so `a?.b` becomes `a?.c`.
    if (chainedExpression is SwiftReferenceExpression && shouldPreserveReference(changeInfo)) {
      preserveReference(changeInfo, chainedExpression, newRef)
      chainedExpression.replaceWithExpression(newRef)
    }

    newRef.replaceWithExpression(old)
  }

  private fun preserveReference(changeInfo: Info, oldRef: SwiftReferenceExpression?, newRef: SwiftReferenceExpression) {
    oldRef ?: return
    setQualifier(changeInfo, oldRef, newRef)
    val genericArgumentClause = oldRef.genericArgumentClause
    if (genericArgumentClause != null) {
      // Generic arguments such as `<Int>` are kept by inserting them right after the new name.
      newRef.addAfter(genericArgumentClause, newRef.nameElement)
    }
  }

  /**
   * Create reference `a.name`
   */
  private fun generateReferenceExpression(changeInfo: Info, oldRef: SwiftReferenceExpression): SwiftReferenceExpression {
    val builder = StringBuilder()
    // The `a.` qualifier only makes the text parse as a member reference; preserveReference later
    // puts the real qualifier in.
    builder.append("a.").append(getName(changeInfo))

    // Labels are written only if the old reference had them and the new signature has parameters,
    // e.g. `a.move(to:_:)` for names "to","".
    if (oldRef.labelNames != null && hasParameters(changeInfo)) {
      builder.append('(')
      repeat(changeInfo.newParameters.size) { index ->
        val label = getParameterName(changeInfo, index) ?: return@repeat
        builder.append(label.ifEmpty { "_" }).append(':')
      }
      builder.append(')')
    }

    val text = builder.toString()
    return SwiftPsiElementFactory.getInstance(oldRef).createExpression(text, oldRef) as SwiftReferenceExpression
  }

  private fun generateNewCallWithoutArguments(changeInfo: Info, oldCall: SwiftCall<*>): SwiftCall<*> {
    // Subscripts use brackets; the parameterless call keeps the invoked reference text from
    // getNewCallReference.
    val braces = if (isSubscript(changeInfo)) "[]" else "()"
    val text = "a." + getNewCallReference(changeInfo, oldCall.invokedExpression as? SwiftReferenceExpression) + braces
    return SwiftPsiElementFactory.getInstance(oldCall).createExpression(text, oldCall) as SwiftCall<*>
  }

  private fun generateNewCallWithArguments(changeInfo: Info, oldCall: SwiftCall<*>): SwiftCall<*> {
    // Holds one entry for each argument written into the text, in the same order, so the zip below
    // can line entries up with parsed arguments.
    val oldArguments = mutableListOf<SwiftExpression?>()

    val builder = StringBuilder().apply {
      append("a.")
      append(getNewCallReference(changeInfo, oldCall.invokedExpression as? SwiftReferenceExpression))
      append(if (isSubscript(changeInfo)) '[' else '(')
    }

    var isFirst = true
    repeat(changeInfo.newParameters.size) { index ->
      val parameterName = getParameterName(changeInfo, index) ?: return@repeat
      val argumentResult = getArgumentResult(changeInfo, index)
      // Skipped parameters, and parameters with a null name, emit no argument at all.
      if (argumentResult is ArgumentResult.Skipped) return@repeat
      if (!isFirst) builder.append(", ")
      isFirst = false

      // A blank parameter name produces an unlabelled argument.
      if (!StringUtil.isEmptyOrSpaces(parameterName)) {
        builder.append(parameterName).append(": ")
      }

      var hasExpression = false
      // Existing expressions get a "nil" placeholder, replaced with the old expression after parsing
      fun appendOldArgument(oldIndex: Int) {
        // Each old index of a variadic group becomes its own comma-separated argument and adds one
        // entry to oldArguments, keeping the two lists aligned.
        if (hasExpression) builder.append(", ")
        hasExpression = true
        val oldExpression = argumentByIndex(oldCall, oldIndex)
        oldArguments.add(oldExpression)
        if (oldExpression != null) {
          builder.append("nil")
        }
        else {
          // An old index with no expression falls back to the default value, and its null entry
          // leaves the argument as written.
          builder.append(getParameterDefaultValue(changeInfo, index))
        }
      }

      when (argumentResult) {
        is ArgumentResult.Argument -> appendOldArgument(argumentResult.argument)
        is ArgumentResult.Variadic -> {
          for (oldIndex in argumentResult.arguments) {
            appendOldArgument(oldIndex)
          }
        }
        null -> {
          // A null result marks a parameter with no old argument, so its default value is written.
          builder.append(getParameterDefaultValue(changeInfo, index))
          oldArguments.add(null)
        }
        else -> {}
      }
    }

    builder.append(if (isSubscript(changeInfo)) ']' else ')')

    val text = builder.toString()
    val newCall = SwiftPsiElementFactory.getInstance(oldCall).createExpression(text, null) as SwiftCall<*>
    val newArguments = newCall.argumentList!!.argumentList
    // Pairs are matched by position, e.g. text `a.f(x: nil, y: 0)` with entries [expr, null]
    // replaces only x's `nil`.
    for ((newArgument, oldExpression) in newArguments.zip(oldArguments)) {
      if (oldExpression == null) continue
      newArgument.setExpression(oldExpression)
    }

    val trailingClosures = oldCall.trailingClosureArgumentList
    // If the old call used trailing closures, closure arguments are moved back out of the
    // parentheses where possible.
    if (trailingClosures.isNotEmpty()) {
      SwiftTrailingClosureUtils.convertArgumentsToTrailingClosureIfPossible(newCall)
    }
    return newCall
  }

  private fun argumentByIndex(call: SwiftCall<*>, oldIndex: Int): SwiftExpression? {
    val oldArguments = call.argumentList?.argumentList ?: listOf()
    // One index space covers both lists: with 2 regular arguments, index 2 is trailing closure 0,
    // and a negative index yields null.
    return if (oldIndex in 0 until oldArguments.size) {
      oldArguments.getOrNull(oldIndex)?.expression
    }
    else if (oldIndex >= oldArguments.size) {
      val trailingClosures = call.trailingClosureArgumentList
      trailingClosures.getOrNull(oldIndex - oldArguments.size)?.expression
    }
    else null
  }
}
