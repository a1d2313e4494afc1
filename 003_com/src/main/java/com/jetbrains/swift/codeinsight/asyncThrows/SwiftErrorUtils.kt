/*
 * Decides whether Swift operators, references, calls, for-in loops and whole expressions can
 * throw, and walks PSI subtrees for statements that throw. Callable symbols are sorted by throw
 * kind: NONE never throws, THROWS always does, and RETHROWS throws only when an argument bound to
 * a non-autoclosure parameter has a throwing function type, tested by isThrowingArg. For calls,
 * mapCallArguments pairs each resolved parameter with its arguments. Optional function types are
 * unwrapped before their throws flag is read. processThrowingStatements passes throw statements
 * and throwing try expressions to a processor and stops as soon as it returns false.
 */
@file:JvmName("SwiftErrorUtils")

package com.jetbrains.swift.codeinsight.asyncThrows

import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftForInStatement
import com.jetbrains.swift.psi.SwiftRecursiveVisitorWithEarlyExit
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftThrowStatement
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.findMethod
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilderImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import kotlin.jvm.JvmOverloads
import com.jetbrains.swift.psi.impl.types.unwrapOptional

/**
 * True only for an argument whose single expected type is a non-throwing autoclosure function
 * type; a missing expression or no single expected type gives false.
 */
fun SwiftArgument.isNonThrowingAutoclosureArgument(): Boolean {
  val expression = expression ?: return false
  val expectedType = SwiftExpectedTypeProvider.getSingleRawExpectedType(expression)?.type ?: return false
  return expectedType is SwiftFunctionType && expectedType.isAutoclosure && !expectedType.isThrows
}

fun SwiftUnaryOperatorExpression.isThrowing(): Boolean {
  val callable = operatorSign.resolveToSymbol() as? SwiftCallableSymbol ?: return false
  return when (callable.throwKind) {
    SwiftThrowKind.NONE -> false
    SwiftThrowKind.THROWS -> true
    SwiftThrowKind.RETHROWS -> {
      val operand = expression ?: return false
      val domain = callable.swiftDeclaredType.domain
      // A rethrows unary operator with zero or several parameters is treated as non-throwing,
      // since only one operand can be matched.
      if (domain.itemCount() != 1) return false

      val argumentDescription = domain.get(0).swiftType
      isThrowingArg(argumentDescription, operand.type)
    }
  }
}

/**
 * An autoclosure parameter never makes a rethrows callee throw, even if the argument type throws;
 * an unknown argument type counts as non-throwing.
 */
private fun isThrowingArg(parameterType: SwiftType, argType: SwiftType?): Boolean {
  return !parameterType.isAutoclosure && argType != null && argType.isThrowingFunctionType()
}

/**
 * The left operand is checked against parameter 0 and the right against parameter 1; parameters
 * past the second are ignored, and missing ones skip that operand.
 */
fun SwiftLogicalBinaryExpression.isThrowing(): Boolean {
  val callable = operator.operatorSign.resolveToSymbol() as? SwiftCallableSymbol ?: return false
  return when (callable.throwKind) {
    SwiftThrowKind.NONE -> false
    SwiftThrowKind.THROWS -> true
    SwiftThrowKind.RETHROWS -> {
      val calleeDomain = callable.swiftDeclaredType.domain
      val argCount = calleeDomain.itemCount()
      if (argCount >= 1) {
        val argumentDescription = calleeDomain.get(0).swiftType
        if (isThrowingArg(argumentDescription, left.type)) return true
      }
      if (argCount >= 2) {
        val argumentDescription = calleeDomain.get(1).swiftType
        if (isThrowingArg(argumentDescription, right.type)) return true
      }
      false
    }
  }
}


/**
 * True only when the reference resolves to a variable symbol whose isThrows is set; any other
 * resolution gives false.
 */
fun SwiftReferenceExpression.isThrowing(): Boolean {
  val resolved = resolveToSymbol() as? SwiftVariableSymbol
  return resolved?.isThrows ?: false
}

/**
 * When the callee is not a callable symbol, the call throws if the invoked expression's type is a
 * throwing function type, optional or not.
 */
fun isThrowingCall(o: SwiftCall<*>): Boolean {
  val symbol: SwiftSymbol? = o.resolveToSymbol()

  if (symbol is SwiftCallableSymbol) {
    val throwKind = symbol.throwKind

    if (throwKind == SwiftThrowKind.NONE) return false
    if (throwKind == SwiftThrowKind.THROWS) return true

    // rethrows: the call throws only if some non-autoclosure argument is a throwing function
    return !mapCallArguments(o) { parameter, argument: SwiftExpression? ->
      !isThrowingArg(parameter.swiftType, argument?.type)
    }
  }

  return o.invokedExpression?.isThrowingFunctionExpression() == true;
}

/**
 * The iterator type comes from the AsyncIterator associated type of AsyncSequence for async loops,
 * or Iterator of Sequence otherwise; any step that fails to resolve yields false.
 */
fun SwiftForInStatement.isThrowingIteration(): Boolean {
  val iteratedType = iteratedExpression?.type ?: return false

  val forInContext = SwiftPlace.of(this)
  val iterator = if (isAsync) {
    SwiftTypeUtil.substituteAssociatedType(iteratedType, SwiftCommonClassNames.concurrencyAsyncSequence, "AsyncIterator", forInContext)
  }
  else {
    SwiftTypeUtil.substituteAssociatedType(iteratedType, SwiftCommonClassNames.swiftSequenceType, "Iterator", forInContext)
  }

  val iteratorType = SwiftTypeUtil.resolveClassTypeSymbol(iterator) ?: return false
  val nextSymbol = iteratorType.findMethod("next", forInContext) ?: return false
  // A next method that takes parameters is rejected even if it throws.
  return nextSymbol.swiftDeclaredType.domain.itemCount() == 0 && nextSymbol.getAsyncThrowsKind().isThrowing
}


/**
 * Calls processor for each parameter and argument pair in parameter order and returns false on the
 * first false it returns. Returns true when every pair passes, and also when the symbol, domain or
 * mapping can't be found, so a failed resolution reads to isThrowingCall as having no throwing
 * argument.
 */
private fun mapCallArguments(call: SwiftCall<*>,
                             processor: (parameter: SwiftFunctionDomainType.ParameterItem,
                                         argument: SwiftExpression?) -> Boolean): Boolean {
  val place = SwiftContext.of(call)
  val resolveResult = call.advancedResolve()
  val resolved = resolveResult.symbol as? SwiftCallableSymbol ?: return true
  // the parameters as the call resolved them: a generic callee's or a generic type's member's parameter types substituted
  // (Sequence.forEach's (Element) throws -> Void on [Int] takes the closure of (Int) throws -> ())
  val domain = resolved.swiftDeclaredType?.domain?.let { resolveResult.substitutor.substitute(it) } ?: return true

  val argumentTupleType = call.getArgumentType(-1, true)
  val inferenceHelper = SwiftSubstitutorInferenceHelper(place, SwiftCovariance.covariant)
  // The builder starts from the empty substitutor; the domain's generic types were already
  // substituted above.
  val substitutor = SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY, call.project)

  val mapping = domain.mapTupleArguments(argumentTupleType, place, inferenceHelper, substitutor, false) ?: return true

  // A parameter may map to several argument indices or none; each mapped argument is visited with
  // the same parameter.
  for (parameterIndex in 0 until domain.itemCount()) {
    val parameterMap = mapping.getMapping(parameterIndex)
    for (argumentIndex in parameterMap.arguments) {
      val parameter = domain.get(parameterIndex)
      if (!processor(parameter, call.getArgument(argumentIndex).expression)) return false
    }
  }

  return true
}


fun SwiftExpression.isThrowingFunctionExpression(): Boolean {
  val typeInfo = type
  return typeInfo.isThrowingFunctionType()
}

/**
 * Unwrapping lets an optional throwing closure count; types that are not function types give
 * false.
 */
private fun SwiftType.isThrowingFunctionType(): Boolean {
  return this.unwrapOptional().asFunctionType()?.isThrows ?: false
}

/**
 * The visitor reports every throwing subexpression and the flag only ever turns true. The
 * expression equal to ignoredExpression is skipped, but a throwing logical binary expression sets
 * the flag regardless of ignoredExpression.
 */
@JvmOverloads
fun SwiftExpression.isThrowingExpression(ignoredExpression: SwiftExpression? = null): Boolean {
  var isThrowing = false
  object : SwiftThrowingExpressionVisitor() {
    override fun visit(throwingExpression: SwiftExpression) {
      if (ignoredExpression != throwingExpression) isThrowing = true
    }

    override fun visit(throwingExpression: SwiftLogicalBinaryExpression) {
      isThrowing = true
    }
  }.process(this)
  return isThrowing
}


/**
 * Returns false when the processor rejected a statement and traversal was cut short.
 */
fun PsiElement.processThrowingStatements(processor: Processor<SwiftStatement>): Boolean {
  return object : SwiftRecursiveVisitorWithEarlyExit<Boolean>() {
    override fun visitElement(element: PsiElement) {
      //probably we will need to skip throwing expression inside inline calls too
      if (element != this@processThrowingStatements && element is SwiftControlFlowOwner) {
        return
      }
      super.visitElement(element)
    }

    override fun visitThrowStatement(o: SwiftThrowStatement) {
      process(o)
    }

    override fun visitTryExpression(o: SwiftTryExpression) {
      // Only try expressions whose operator reports isThrowing are passed on.
      if (o.tryOperator.isThrowing) {
        process(o)
      }
    }

    override fun visitDoCatchStatement(o: SwiftDoCatchStatement) {
      // With a default catch clause, the do body is not visited, because its errors never escape;
      // only the catch clauses are walked. Without one, the body and the clauses are all visited.
      if ((o).hasDefaultCatchClause()) {
        for (each in (o).catchClauseList) {
          super.visitCatchClause(each)
        }
      }
      else {
        super.visitDoCatchStatement(o)
      }
    }

    /**
     * exit(false) ends the whole traversal, making doRun return false.
     */
    private fun process(o: SwiftStatement) {
      if (!processor.process(o)) {
        exit(false)
      }
    }
  }.doRun(this, true)
}
