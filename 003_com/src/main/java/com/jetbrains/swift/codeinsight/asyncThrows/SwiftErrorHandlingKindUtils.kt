/*
 * Classifies how an error raised at a Swift PSI element is handled and returns one
 * SwiftErrorHandlingKind value. getErrorHandlingKind climbs outward through the scopes that
 * findContainingDoCatchOrControlFlow returns. It stops at the first scope that decides the case: a
 * do statement with a default catch, a closure, a throwing declaration or an autoclosure argument.
 * For rethrows declarations, isRethrowingAllowed checks whether the call at the element may
 * propagate errors.
 */
@file:JvmName("SwiftErrorHandlingKindUtils")

package com.jetbrains.swift.codeinsight.asyncThrows

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftErrorHandlingKind.*
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCatchClause
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSuperExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.isAutoclosureArgument
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind.*
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol

fun PsiElement.getErrorHandlingKind(): SwiftErrorHandlingKind {
  if (SwiftPsiUtil.isInPropertyInitializer(this)) {
    return UNHANDLED_IN_PROPERTY_INITIALIZER
  }
  var parentFlow: PsiElement? = this.findContainingDoCatchOrControlFlow()
  // Set once any enclosing do statement has catch clauses, none of them default, so an escaping
  // error is reported as NOT_EXHAUSTIVE rather than UNHANDLED.
  var hasNonExhaustiveCatch = false
  while (parentFlow != null) {
    when (parentFlow) {
      is SwiftDoCatchStatement -> {
        if (parentFlow.hasDefaultCatchClause()) {
          return HANDLED
        }
        hasNonExhaustiveCatch = hasNonExhaustiveCatch || parentFlow.catchClauseList.isNotEmpty()
      }
      is SwiftClosureExpression ->
        return if (parentFlow.isThrowingFunctionExpression()) {
          HANDLED
        }
        else {
          UNHANDLED_IN_CLOSURE
        }
      is SwiftControlFlowOwner -> {
        val kind = parentFlow.throwKind
        // A declaration whose throw kind is NONE ends the walk, because outer scopes cannot catch
        // errors escaping it; the result then falls to the final UNHANDLED or NOT_EXHAUSTIVE
        // choice.
        if (kind != NONE) {
          return if (kind === RETHROWS && !isRethrowingAllowed(this, parentFlow)) {
            RETHROW_NOT_ALLOWED
          }
          else {
            HANDLED
          }
        }
        break
      }
      is SwiftArgument -> {
        // Only autoclosure arguments reach this branch, since the search skips every other
        // argument.
        return if (parentFlow.isNonThrowingAutoclosureArgument()) {
          UNHANDLED_IN_AUTOCLOSURE_ARGUMENT
        }
        else {
          HANDLED
        }
      }
    }
    parentFlow = parentFlow.findContainingDoCatchOrControlFlow()
  }
  // For example, a try in a non-throwing function inside a do whose only catch clause is not a
  // default one yields NOT_EXHAUSTIVE; with no catch clauses on the way it yields UNHANDLED.
  return if (!hasNonExhaustiveCatch) UNHANDLED else NOT_EXHAUSTIVE
}

/**
 * Returns the innermost containing [SwiftDoCatchStatement], [SwiftControlFlowOwner] or autoclosure [SwiftArgument],
 * skipping catch clauses and non-autoclosure arguments.
 */
fun PsiElement.findContainingDoCatchOrControlFlow(): PsiElement? {
  val result = this.contextOfType<SwiftPsiElement>(SwiftCatchClause::class, SwiftDoCatchStatement::class,
                                                   SwiftControlFlowOwner::class, SwiftArgument::class)

  return when {
    result is SwiftCatchClause -> {
      // Restarting from the clause's parent means a catch clause itself is never returned.
      result.parent?.findContainingDoCatchOrControlFlow()
    }
    result is SwiftArgument && !result.isAutoclosureArgument() ->
      result.findContainingDoCatchOrControlFlow()
    else -> result
  }
}

/**
 * Returns true when the call at element may appear in a rethrows flowOwner, and false for any
 * element that is not a call of a reference.
 */
private fun isRethrowingAllowed(element: PsiElement, flowOwner: SwiftControlFlowOwner): Boolean {
  if (element !is SwiftCallExpression) return false

  val expression = element.invokedExpression as? SwiftReferenceExpression ?: return false
  val symbol = expression.resolveToSymbol()
  // Calling a parameter, such as g() inside func f(g: () throws -> Void) rethrows, is allowed.
  if (symbol is SwiftParameterSymbol) {
    return true
  }
  if (symbol is SwiftCallableSymbol) {
    // For a super call from a function or initializer, the called symbol must be directly
    // inherited by the owner, otherwise rethrowing is refused.
    if ((flowOwner is SwiftFunctionDeclaration || flowOwner is SwiftInitializerDeclaration) &&
        PsiTreeUtil.getChildOfType(expression, SwiftSuperExpression::class.java) != null) {
      val ownerSymbol = flowOwner.asSwiftSymbol() as? SwiftCallableSymbol ?: return false
      val context = SwiftContext.of(element)
      if (!SwiftInheritanceService.getInstance(context).checkDirectInheriting(symbol, ownerSymbol)) {
        return false
      }
    }
    val throwing = symbol.throwKind
    if (throwing == THROWS) return false
    if (throwing == RETHROWS) {
      // A rethrows callee is refused when any argument is a reference of throwing function type
      // that does not resolve to a parameter.
      element.argumentList?.argumentList?.forEach { each ->
        val argExpression = each.expression
        if (argExpression is SwiftReferenceExpression && argExpression.type.asFunctionType()?.isThrows == true &&
            argExpression.resolveToSymbol() !is SwiftParameterSymbol) {
          return false
        }
      }
    }
  }
  else if (symbol?.swiftType?.asFunctionType()?.isThrows == true) {
    // A non-callable symbol whose type is a throwing function, such as a stored closure, cannot be
    // called here.
    return false
  }
  return true
}
