package com.jetbrains.swift.psi

import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.symbols.SwiftCallableSymbol

/**
 * Moves this trailing closure and all trailing closures before it into the argument list of the call.
 *
 * Return:
 *  the closure expression of the last argument in the argument list
 */
fun SwiftTrailingClosureArgument.convertToClosureArgument(): SwiftClosureExpression {
  val call = parent as SwiftCall<*>
  val trailingClosureArgumentList = call.trailingClosureArgumentList
  // Every trailing closure up to and including this one must move, so the arguments keep their
  // order and no trailing closure is left before an ordinary argument.
  val closureIndex = trailingClosureArgumentList.indexOf(this)

  // Converted closures are appended to the argument list, so it must exist first.
  call.ensureArgumentListExists()

  // complete statement for a "foo() {} <caret>" sample
  SwiftCompleteStatementUtils.completeStatement(call)

  // append closure argument to argument list
  for (idx in 0..closureIndex) {
    val trailingClosure = trailingClosureArgumentList[idx]
    convertToClosureArgument(call, trailingClosure)

    // remove old closure element
    trailingClosure.delete()
  }

  // trailing closure without name is still represented by trailing closure element,
  // need to remove its name if exists
  removeNameFromFirstTrailingClosure(call)

  // cleanup whitespaces
  // the last element after call element is whitespace if prev closure had whitespace before eol
  call.lastChild.let { if (it is PsiWhiteSpace) it.delete() }

  // Closures are appended in order, so the last argument holds the closure at closureIndex.
  return call.argumentList!!.argumentList.last().expression as SwiftClosureExpression
}

private fun SwiftCall<*>.ensureArgumentListExists() {
  if (argumentList == null) {
    addAfter(SwiftPsiElementFactory.getInstance(project).createArgumentList(this),
             invokedExpression)
  }
}

private fun convertToClosureArgument(call: SwiftCall<*>, closure: SwiftTrailingClosureArgument) {
  val project = call.project
  // An unlabeled closure is the first trailing one, so its label comes from the resolved
  // callable's parameter list.
  val name = closure.name ?: getNameForFirstTrailingClosure(call)
  val argument = SwiftPsiElementFactory.getInstance(project)
    .createArgument(name, closure)
  // Pending formatting is applied first, so the closure body is then copied with formatting turned
  // off.
  OCChangeUtil.processPostponedFormatIfNeed(call.containingFile)
  SwiftPsiUtil.doWithDisabledFormatting(project) {
    argument.expression?.replaceWithExpression(closure.expression)
  }
  call.argumentList?.add(argument) as SwiftArgument
}

private fun getNameForFirstTrailingClosure(call: SwiftCall<*>): String? {
  val symbol = call.resolveToSymbol() as? SwiftCallableSymbol ?: return null
  val argumentNamesList: SwiftFunctionDomainType = symbol.swiftDeclaredType.domain
  // Trailing closures fill the last parameters. For example, with 4 parameters and 2 trailing
  // closures, index 2 is the first trailing closure's parameter.
  return argumentNamesList[argumentNamesList.itemCount() - call.trailingClosureArgumentList.size].externalName
}

private fun removeNameFromFirstTrailingClosure(call: SwiftCall<*>) {
  val firstTrailingClosure = call.trailingClosureArgumentList.firstOrNull()
  if (firstTrailingClosure != null) {
    firstTrailingClosure.name = null
  }
}

/**
 * Finds the first closure argument of the call and, if it and all arguments after it are closures,
 * converts them to trailing closures.
 */
fun SwiftCall<*>.convertArgumentsToTrailingClosureIfPossible() {
  val arguments = this.argumentList?.argumentList ?: return
  // Only the first closure is considered. If any later argument is not a closure, nothing is
  // converted.
  val firstClosure = arguments.asSequence()
    .map(SwiftArgumentListItem::getExpression)
    .filterIsInstance<SwiftClosureExpression>()
    .firstOrNull()
  firstClosure?.convertArgumentsToTrailingClosureIfPossible()
}

fun SwiftClosureExpression.convertArgumentsToTrailingClosureIfPossible(): SwiftClosureExpression {
  return if (canBeConvertedToTrailingClosure()) {
    // canBeConvertedToTrailingClosure has already checked the parent argument, the call and its
    // argument list.
    convertToTrailingClosure()!!
  }
  else this
}

/**
 * @return true if this closure expression is a non-trailing call argument and all next argumentList items (to end) are closure expressions too
 */
fun SwiftClosureExpression.canBeConvertedToTrailingClosure(): Boolean {
  val argument = parent as? SwiftArgument ?: return false
  if (argument is SwiftTrailingClosureArgument) return false
  val call = PsiTreeUtil.getParentOfType(argument, SwiftCall::class.java, true) ?: return false
  val ifCondition = PsiTreeUtil.getParentOfType(call, SwiftExpressionCondition::class.java, true)

  // inside a condition only the call that is the condition itself is converted
  if (ifCondition != null && call.parent != ifCondition) return false

  // don't support arguments moving out of guard statements to avoid issues
  if ((ifCondition?.parent as? SwiftConditionClause)?.parent is SwiftGuardStatement) return false

  val arguments = call.argumentList?.argumentList ?: return false
  val index = argument.index
  // Trailing closures can only stand at the end, so every argument from here on must be a closure.
  for (i in index until arguments.size) {
    if (arguments[i].expression !is SwiftClosureExpression) return false
  }
  return true
}

fun SwiftClosureExpression.convertToTrailingClosure(): SwiftClosureExpression? {
  val argumentAtCaret = parent as SwiftArgument
  val call = PsiTreeUtil.getParentOfType(this, SwiftCall::class.java, true) ?: return null
  val arguments = call.argumentList?.argumentList ?: return null
  val headIndex = argumentAtCaret.index

  SwiftCompleteStatementUtils.completeStatement(call)
  addIfStatementBraces(call)

  // This must run before the loop, while the existing closure is still first and the trailing
  // count still gives the right parameter index.
  addNameToFirstTrailingClosure(call)

  // process from the tail: each new trailing closure is inserted right after the argument list,
  // so the original order of the arguments is kept
  for (i in arguments.size - 1 downTo headIndex) {
    val argument = arguments[i]
    convertToTrailingClosure(call, i == headIndex, argument)

    // remove old argument element
    argument.delete()
  }

  // When every argument has moved, the empty parentheses are dropped.
  if (headIndex == 0 &&
      // Subscripts do not require empty `[]`
      call !is SwiftSubscriptExpression) {
    call.argumentList?.delete()
  }

  // The former head argument is now the first trailing closure.
  return call.trailingClosureArgumentList.first().expression
}

fun addIfStatementBraces(call: SwiftCall<*>) {
  val conditionClause = (call.parent as? SwiftExpressionCondition)?.parent as? SwiftConditionClause
  conditionClause?.parent?.let {
    SwiftCompleteStatementUtils.completeStatement(it)
  }
}

private fun addNameToFirstTrailingClosure(call: SwiftCall<*>) {
  val existingTrailingClosure = call.trailingClosureArgumentList.firstOrNull() ?: return

  // the existing first trailing closure stops being first, so it needs a label
  if (existingTrailingClosure.nameIdentifier == null) {
    val name = (getNameForFirstTrailingClosure(call) ?: "_")
    existingTrailingClosure.name = name
  }
}

private fun convertToTrailingClosure(call: SwiftCall<*>,
                                     isFirst: Boolean,
                                     argument: SwiftArgumentListItem) {
  val project = call.project
  // no name for first trailing closure
  val name = if (isFirst) null else (argument.name ?: "_")
  val psiFactory = SwiftPsiElementFactory.getInstance(project)
  val closure = call.addAfter(psiFactory.createTrailingClosure(name, argument),
                              call.argumentList) as SwiftTrailingClosureArgument

  OCChangeUtil.processPostponedFormatIfNeed(call.containingFile)
  SwiftPsiUtil.doWithDisabledFormatting(project) {
    closure.expression.replaceWithExpression(argument.expression!!)
  }
}

/**
 * The trailing-closure helpers of this file under the name their callers use
 * (`SwiftTrailingClosureUtils.convertToClosureArgument(argument)` from Java and Kotlin alike).
 */
object SwiftTrailingClosureUtils {
  @JvmStatic
  fun convertToClosureArgument(argument: SwiftTrailingClosureArgument): SwiftClosureExpression = argument.convertToClosureArgument()

  @JvmStatic
  fun convertArgumentsToTrailingClosureIfPossible(call: SwiftCall<*>) {
    call.convertArgumentsToTrailingClosureIfPossible()
  }

  @JvmStatic
  fun convertArgumentsToTrailingClosureIfPossible(closure: SwiftClosureExpression): SwiftClosureExpression =
    closure.convertArgumentsToTrailingClosureIfPossible()

  @JvmStatic
  fun canBeConvertedToTrailingClosure(closure: SwiftClosureExpression): Boolean = closure.canBeConvertedToTrailingClosure()

  @JvmStatic
  fun convertToTrailingClosure(closure: SwiftClosureExpression): SwiftClosureExpression? = closure.convertToTrailingClosure()
}
