/*
 * Walks up the Swift PSI tree from an element to find the try or await covering it, where a new
 * try or await should be placed, and whether an expression still lacks an await. All searches
 * share stop predicates: statement owners, where clauses, loops, throw and return statements and
 * initializers end both kinds of search, autoclosure arguments end await searches, and
 * non-throwing autoclosure arguments end try searches. fixTryAwait builds on these to insert a
 * missing await and then a missing try, or to strip ones no longer needed. It returns the
 * expression that stands in the tree afterwards.
 */
@file:JvmName("SwiftAsyncThrowsUtils")

package com.jetbrains.swift.codeinsight.asyncThrows

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.isAncestor
import com.intellij.psi.util.parents
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftAwaitExpression
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftThrowStatement
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.SwiftTryKind
import com.jetbrains.swift.psi.SwiftTryOperator
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftWhereClause
import com.jetbrains.swift.psi.impl.SwiftSmartPsiElementPointer
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers

@JvmOverloads
fun PsiElement.hasSurroundingTry(allowResolve: Boolean = true): Boolean {
  // allowResolve is passed on as the switch for stopping at non-throwing autoclosure arguments, so
  // false lets the search climb past them.
  return findSurroundingTryExpression(allowResolve) != null
}

fun PsiElement.hasSurroundingAwait(allowResolve: Boolean = true): Boolean {
  // With false, autoclosure arguments no longer end the search.
  return findSurroundingAwaitExpression(allowResolve) != null
}

fun PsiElement.findLastSurroundingTryOrAwaitExpression(
  stopAtNonThrowingAutoclosure: Boolean = true,
  allowResolve: Boolean = true
): SwiftExpression? {
  // parents(true) starts with the receiver itself; takeWhile cuts the chain at the first stopper,
  // and lastOrNull picks the highest try or await below it, so in try await f() the try is
  // returned.
  return parents(true)
    .takeWhile {
      !it.isTryOrAwaitSearchStopper()
      && !it.isTrySearchStopper(stopAtNonThrowingAutoclosure)
      && !it.isAwaitSearchStopper(allowResolve)
    }
    .filter { it is SwiftTryExpression || it is SwiftAwaitExpression }
    .filterIsInstance<SwiftExpression>()
    .lastOrNull()
}

fun PsiElement.findSurroundingNonThrowingTryExpressions(
  stopAtNonThrowingAutoclosure: Boolean = true
): Sequence<SwiftTryExpression> {
  // The sequence is lazy and ordered innermost first; it keeps only try expressions whose operator
  // reports isThrowing as false.
  return parents(true)
    .takeWhile {
      !it.isTryOrAwaitSearchStopper()
      && !it.isTrySearchStopper(stopAtNonThrowingAutoclosure)
    }
    .filterIsInstance<SwiftTryExpression>()
    .filter { !it.tryOperator.isThrowing }
}

private fun PsiElement.findSurroundingTryExpression(
  stopAtNonThrowingAutoclosure: Boolean = true
): SwiftTryExpression? {
  // firstOrNull yields the innermost try, which is the receiver itself when it is a try
  // expression.
  return parents(true)
    .takeWhile {
      !it.isTryOrAwaitSearchStopper()
      && !it.isTrySearchStopper(stopAtNonThrowingAutoclosure)
    }
    .filterIsInstance<SwiftTryExpression>()
    .firstOrNull()
}

@JvmOverloads
fun PsiElement.findSurroundingTryOperator(stopAtNonThrowingAutoclosure: Boolean = true): SwiftTryOperator? {
  return findSurroundingTryExpression(stopAtNonThrowingAutoclosure)?.tryOperator
}

private fun PsiElement.findSurroundingAwaitExpression(
  allowResolve: Boolean = true
): SwiftAwaitExpression? {
  return parents(true)
    .takeWhile {
      !it.isTryOrAwaitSearchStopper()
      && !it.isAwaitSearchStopper(allowResolve)
    }
    .filterIsInstance<SwiftAwaitExpression>()
    .firstOrNull()
}

private fun PsiElement.findCapturingAsyncLetDeclaration(
  allowResolve: Boolean = true
): SwiftVariableDeclaration? {
  // Unlike the other searches, only a statement owner ends this one, so an async let declaration
  // is found through any expression nesting inside its statement.
  return parents(true)
    .takeWhile { it !is SwiftStatementOwner }
    .filterIsInstance<SwiftVariableDeclaration>()
    .filter { it.isAsyncLet }
    .firstOrNull()
}

fun PsiElement?.findTryOperatorTarget(): SwiftExpression? {
  return findTryAwaitTarget(true, false)
}

fun PsiElement?.findAwaitTarget(): SwiftExpression? {
  return findTryAwaitTarget(false, true)
}

private fun PsiElement?.findTryAwaitTarget(isTry: Boolean, isAwait: Boolean): SwiftExpression? {
  // result starts as the receiver when it is an expression and moves up to each expression parent,
  // so the outermost expression below a stopper becomes the target.
  var e = this
  var result = e as? SwiftExpression
  while (e != null) {
    val parent = e.parent
    if (parent == null
        || parent.isTryOrAwaitSearchStopper()
        || isTry && parent.isTrySearchStopper()
        || isAwait && parent.isAwaitSearchStopper()) {
      break
    }

    // Inside an operator chain the PSI parent may not match the logical grouping, so the logical
    // tree is resolved to find the operand that contains e.
    if (parent is SwiftComplexOperatorExpression) {
      val logicalExpression = parent.resolveLogicalExpression().findParentLogicalExpression(e)
      if (logicalExpression != null) {
        val tryOperatorTarget = logicalExpression.findTryOperatorTarget()
        if (tryOperatorTarget != null) {
          // The logical operand may span several PSI nodes, so it is returned as a virtual PSI
          // expression.
          return tryOperatorTarget.asVirtualPsi()
        }
      }
    }

    if (parent is SwiftExpression) {
      result = parent
      // An existing try or await of the wanted kind is returned at once, so callers see that the
      // target is already covered.
      if (isTry && parent is SwiftTryExpression || isAwait && parent is SwiftAwaitExpression) {
        return result
      }
    }
    e = parent
  }
  // Null only when the receiver is null or is not an expression and no expression parent was
  // reached before a stopper.
  return result
}

// Climbs the logical expression tree up to the operand of the nearest assignment.
private fun SwiftLogicalExpression.findTryOperatorTarget(): SwiftLogicalExpression? {
  // For c in a = b + c, the parent b + c is not an assignment, so expression becomes b + c, whose
  // parent has assignment precedence, and b + c is returned; with no assignment ancestor the
  // result is null and the caller keeps climbing PSI parents.
  var expression = this
  var parent = expression.parent
  while (parent != null) {
    if (parent.precedence?.isAssignment == true) {
      return expression
    }
    expression = parent
    parent = expression.parent
  }
  return null
}

private fun PsiElement.isTryOrAwaitSearchStopper(): Boolean {
  return this is SwiftStatementOwner
         || this is SwiftWhereClause
         || this is SwiftLoopStatement
         || this is SwiftThrowStatement
         || this is SwiftReturnStatement
         || this is SwiftInitializer
}

private fun PsiElement.isAwaitSearchStopper(allowResolve: Boolean = true): Boolean {
  // When allowResolve is false this is always false, and isAutoclosureArgument is never called.
  return allowResolve && this is SwiftArgument && isAutoclosureArgument()
}

private fun PsiElement.isTrySearchStopper(stopAtNonThrowingAutoclosure: Boolean = true): Boolean {
  return stopAtNonThrowingAutoclosure && this is SwiftArgument && isNonThrowingAutoclosureArgument()
}

@JvmOverloads
fun SwiftExpression.fixTryAwait(
  removeUnnecessaryTryAwait: Boolean,
  isAsync: Boolean = isAsyncExpression(),
  isThrowing: Boolean = isThrowingExpression()
): SwiftExpression {
  // The await is handled first, so a try inserted next wraps the new await expression and the
  // result reads try await.
  return this
    .fixAwait(removeUnnecessaryTryAwait, isAsync)
    .fixTry(removeUnnecessaryTryAwait, isThrowing)
}

private fun SwiftExpression.fixTry(removeUnnecessaryTry: Boolean, isThrowingExpression: Boolean): SwiftExpression {
  // The check searches past non-throwing autoclosure arguments, so a try outside such an argument
  // counts as already present.
  if (isThrowingExpression && !hasSurroundingTry(false)) {
    // Outside a throwing context a SuppressedTry kind is used instead of a plain Try.
    val tryKind = if (isInThrowingContext()) SwiftTryKind.Try else SwiftTryKind.SuppressedTry
    val tryOperatorTarget = findTryOperatorTarget() ?: this
    val replaced = tryOperatorTarget.replaceWithExpression(
      SwiftPsiElementFactory.getInstance(this).createTryExpression(tryKind, tryOperatorTarget, tryOperatorTarget.context)
    )
    // Only when the receiver itself was wrapped has it left the tree, so the new node is returned;
    // otherwise the receiver is returned unchanged.
    if (tryOperatorTarget == this) {
      return replaced
    }
  }
  else if (!isThrowingExpression && removeUnnecessaryTry) {
    val tryExpression = findSurroundingTryExpression(false)
    val triedExpression = tryExpression?.expression
    // The covered expression is checked again with this passed in, and the try is kept when that
    // check still reports it as throwing.
    if (triedExpression != null && !triedExpression.isThrowingExpression(this)) {
      return removeTryOrAwait(tryExpression, triedExpression)
    }
  }
  return this
}

private fun SwiftExpression.fixAwait(removeUnnecessaryAwait: Boolean, isAsyncExpression: Boolean): SwiftExpression {
  val isInsideAsyncLet = isInsideAsyncLet()
  if (!isInsideAsyncLet && isAsyncExpression && !hasSurroundingAwait(false)) {
    val awaitTarget = findAwaitTarget() ?: this
    val replaced = awaitTarget.replaceWithExpression(
      SwiftPsiElementFactory.getInstance(this).createAwaitExpression(awaitTarget, awaitTarget.context)
    )
    if (awaitTarget == this) {
      return replaced
    }
  }
  else if (removeUnnecessaryAwait && (!isAsyncExpression || isInsideAsyncLet)) {
    val awaitExpression = findSurroundingAwaitExpression(false)
    val awaitedExpression = awaitExpression?.expression
    if (awaitedExpression != null && !awaitedExpression.isAsyncExpression(this)) {
      return removeTryOrAwait(awaitExpression, awaitedExpression)
    }
  }
  return this
}

private fun SwiftExpression.removeTryOrAwait(
  tryOrAwaitExpression: SwiftExpression,
  replacement: SwiftExpression
): SwiftExpression {
  // The smart pointer tracks the receiver while its ancestors are rewritten, and finally releases
  // it on both success and failure.
  val pointer = SwiftSmartPsiElementPointer(this)
  try {
    // The first child is removed before the wrapper is replaced by its operand; the !! below
    // throws if the receiver did not survive the edit.
    tryOrAwaitExpression.firstChild.delete()
    tryOrAwaitExpression.replaceWithExpression(replacement)
    return pointer.element!!
  }
  finally {
    pointer.removePointer()
  }
}

fun PsiElement.isInThrowingContext(): Boolean {
  // The do-catch stop class makes the lookup return null inside a do block, which counts as
  // throwing, just as code with no control-flow owner does.
  val flow =
    PsiTreeUtil.getParentOfType(this, SwiftControlFlowOwner::class.java, true, SwiftDoCatchStatement::class.java)
  return flow == null || flow.isThrowing()
}

fun PsiElement.isInAsyncContext(): Boolean {
  val flow = PsiTreeUtil.getParentOfType(this, SwiftControlFlowOwner::class.java, true)
  return flow == null || flow.isAsync()
}

fun inferTryKind(expression: SwiftExpression): SwiftTryKind {
  // Stays None when nothing in the expression throws.
  var kind: SwiftTryKind = SwiftTryKind.None
  object : SwiftThrowingExpressionVisitor() {
    override fun visit(throwingExpression: SwiftExpression) {
      val tryExpression = throwingExpression.findSurroundingTryExpression()
      // A throwing part with no try sets Try, and one covered by a try outside the expression
      // takes that try's kind; a try inside the expression leaves kind unchanged, so the last
      // visit that sets it wins.
      if (tryExpression == null) {
        kind = SwiftTryKind.Try
      }
      else if (!expression.isAncestor(tryExpression)) {
        kind = tryExpression.tryOperator.kind
      }
    }

    override fun visit(throwingExpression: SwiftLogicalBinaryExpression) {
      // Logical binary nodes are mapped to their containing PSI expression so the same try lookup
      // applies.
      visit(throwingExpression.containingPsiElement as SwiftExpression)
    }
  }.process(expression)
  return kind
}

fun SwiftExpression.isMissingAwait(considerAsyncLet: Boolean = true): Boolean {
  var missing = false
  object : SwiftAsyncExpressionVisitor() {
    override fun visit(asyncExpression: SwiftExpression) {
      // The flag short-circuits further checks once one async part is found to lack an await.
      if (!missing) {
        missing = isMissingAwaitAt(this@isMissingAwait, considerAsyncLet, asyncExpression)
      }
    }

    override fun visit(asyncExpression: SwiftLogicalBinaryExpression) {
      visit(asyncExpression.containingPsiElement as SwiftExpression)
    }
  }.process(this)
  if (!missing) {
    // The second pass considers only parts isolated to a global actor other than the one inferred
    // for this expression.
    val currentGlobalActor = inferCurrentGlobalActor()
    object : SwiftGlobalActorIsolatedExpressionVisitor() {
      override fun visit(asyncExpression: SwiftExpression, globalActor: SwiftActorSymbol) {
        if (globalActor != currentGlobalActor && !missing) {
          missing = isMissingAwaitAt(this@isMissingAwait, considerAsyncLet, asyncExpression)
        }
      }

      override fun visit(asyncExpression: SwiftLogicalBinaryExpression, globalActor: SwiftActorSymbol) {
        visit(asyncExpression.containingPsiElement as SwiftExpression, globalActor)
      }
    }.process(this)
  }
  return missing
}

private fun isMissingAwaitAt(expression: SwiftExpression, considerAsyncLet: Boolean, asyncExpression: SwiftExpression): Boolean {
  val awaitExpression = asyncExpression.findSurroundingAwaitExpression()
  // lazy defers the async let lookup until the && needs it, that is, when considerAsyncLet is true
  // and no await was found inside the expression.
  val asyncLetDeclaration by lazy { asyncExpression.findCapturingAsyncLetDeclaration() }
  // Only an await within expression itself (or expression itself) counts: for f() inside await
  // f(), the await is an ancestor, not a descendant, so f() is reported missing unless it sits in
  // an async let declaration that contains it.
  return (awaitExpression == null || !expression.isAncestor(awaitExpression, false))
  && (!considerAsyncLet || asyncLetDeclaration?.isAncestor(expression, false) != true)
}

fun SwiftExpression.isInsideAsyncLet(): Boolean {
  // Only the nearest enclosing variable declaration is checked for the async specifier.
  return PsiTreeUtil.getParentOfType(this, SwiftVariableDeclaration::class.java, true)?.attributes?.hasDeclarationSpecifier(
    SwiftDeclarationSpecifiers.ASYNC
  ) == true
}
