package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftFixReturnAction
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

/**
 * Offers [SwiftFixReturnAction] for return statements and implicitly returned expressions
 * whose type does not match the return type of the enclosing callable.
 * An explicit `return` with a value in a `Void` callable is reported as an error;
 * other cases get a silent annotation carrying the fix.
 */
class SwiftFixReturnHighlightingVisitor(private val holder: AnnotationHolder) : SwiftVisitor() {

  override fun visitReturnStatement(returnStatement: SwiftReturnStatement) {
    val returnExpression = returnStatement.expression ?: return
    registerFix(returnExpression, isExplicit = true)
  }

  override fun visitExpression(expression: SwiftExpression) {
    // Only expressions that implicitly return a value are checked here. Explicit returns come
    // through visitReturnStatement.
    if (!SwiftReturnUtil.isImplicitlyReturningExpression(expression, false)) return
    registerFix(expression, isExplicit = false)
  }

  private fun registerFix(expression: SwiftExpression, isExplicit: Boolean) {
    val callableDeclaration = findCallable(expression) ?: return
    val suggestion = suggestReturnType(expression, callableDeclaration) ?: return
    holder
      .run {
        // Only an explicit `return value` in a `Void` callable is a visible error. Every other
        // mismatch gets a silent annotation that exists just to carry the fix.
        if (SwiftReturnUtil.isVoid(callableDeclaration) && isExplicit) {
          newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("intention.wrong.return.type.error.void"))
        }
        else {
          newSilentAnnotation(HighlightSeverity.INFORMATION)
        }
      }
      .withFix(SwiftFixReturnAction(callableDeclaration, suggestion))
      .create()
  }

  companion object {

    /**
     * Returns suggested type or null if action should not be suggested.
     * Null is returned when:
     * 1. the expression type is [SwiftType.UNKNOWN];
     * 2. the declared return type is a class type that cannot be resolved to a symbol
     *    (see [SwiftReferenceClassType.resolveToSymbol]);
     * 3. the declared return type is assignable from the expression type;
     * 4. there is no declared return type, the expression is `Void` and [callable] is not a subscript.
     *
     * For a `nil` expression the declared return type wrapped in an optional is suggested.
     */
    internal fun suggestReturnType(expression: SwiftExpression, callable: SwiftCallableDeclaration<*>): SwiftType? {
      val actualType = expression.type
      if (actualType === SwiftType.UNKNOWN) return null
      val context = SwiftContext.of(callable)
      val returnTypeElement = callable.functionResult?.typeElement
      val returnType = returnTypeElement?.type

      if (returnType == null) {
        // With no declared result, a `Void` expression already matches, unless the callable is a
        // subscript.
        if (actualType.equalsInContext(SwiftType.VOID, context) && callable !is SwiftSubscriptDeclaration) {
          return null
        }
      }
      else {
        // Skip class types that cannot be resolved to a symbol
        val resolvedType = returnType.resolveType()
        if (resolvedType is SwiftReferenceClassType && resolvedType.resolveToSymbol() == null) return null

        // Assignability is checked at the expression's place, so context-dependent conversions
        // count as matches.
        if (returnType.isAssignableFrom(actualType, SwiftPlace.of(expression))) {
          return null
        }
        // `nil` has no usable type of its own, so the optional of the declared type is suggested
        // instead.
        if (actualType == SwiftType.NIL) {
          return SwiftTypeFactory.getInstance().wrapInOptionalType(returnType, context)
        }
      }

      // Otherwise the expression's own type becomes the suggested return type.
      return actualType
    }

    internal fun findCallable(element: PsiElement): SwiftCallableDeclaration<*>? {
      // Only the nearest control-flow owner counts. If it is neither a callable nor a modifier
      // clause, no fix is offered.
      val element = PsiTreeUtil.getContextOfType(element, SwiftControlFlowOwner::class.java)
      val callable = when (element) {
        // function
        is SwiftCallableDeclaration<*> -> element
        // getter
        is SwiftModifierClause -> element.parent as? SwiftCallableDeclaration<*> ?: element.parent?.parent as? SwiftCallableDeclaration<*>
        else -> null
      } ?: return null
      // Initializers are not offered a return type fix.
      if (callable is SwiftInitializerDeclaration) {
        return null
      }
      return callable
    }
  }
}
