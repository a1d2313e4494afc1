/*
 * Answers the error-handling questions for Swift code: whether a call, operator or expression can
 * throw, which error types a do-catch statement catches, and how a throwing site is handled.
 * getErrorHandlingKind walks outward through the scopes found by
 * findContainingDoCatchOrControlFlow, checking each do-catch, closure, function-like owner or
 * autoclosure argument until one of them decides the result. Catch sets are built from the types
 * that catch patterns match (matchedType). Throw kinds come from resolved symbols or control-flow
 * owners as NONE, THROWS or RETHROWS. findTryOperator and isUnnecessaryTryOperator tie try
 * expressions to the throwing checks made by SwiftThrowingExpressionVisitor.
 */
package com.jetbrains.swift.codeinsight.errors

import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.SwiftThrowingExpressionVisitor
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftAsPattern
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCatchClause
import com.jetbrains.swift.psi.SwiftCatchItem
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionCondition
import com.jetbrains.swift.psi.SwiftExpressionPattern
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftInterpolationExpression
import com.jetbrains.swift.psi.SwiftIsPattern
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftOperatorExpression
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSuperExpression
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftThrowStatement
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.SwiftTryOperator
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftWhereClause
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.search.SwiftSearchUtil
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.psi.impl.types.unwrapOptional

/**
 * Goes through createExplicitCatchSet, so a clause that only hasDefaultCatchClause reports does
 * not widen the result; a catch item flagged isDefaultCatch still makes the set accept every type.
 */
fun SwiftDoCatchStatement.catchesErrorTypeExplicitly(type: SwiftType): Boolean {
    return createExplicitCatchSet().accepts(type)
}

/**
 * Matches when a catch item resolves to an enum case with this name whose containing type is the
 * given enum or inherits from it; for example, `catch MyError.timeout` matches caseName "timeout"
 * for MyError.
 */
fun SwiftDoCatchStatement.catchesEnumCaseExplicitly(enumSymbol: SwiftSymbolResult<out SwiftTypeSymbol>, caseName: String): Boolean {
    return catchItems(this).any { catchItem ->
        val resolvedSymbol = catchItem.resolveMatchedEnumSymbol()
        resolvedSymbol != null
            && resolvedSymbol.name == caseName
            && resolvedSymbol.containingTypeSymbol?.let { SwiftTypeUtil.checkInheritorOrSelf(it, enumSymbol, SwiftContext.of(this)) } == true
    }
}

/**
 * Only enum-case patterns and plain reference expressions can name a case; is, as and binding
 * patterns give null and never count as an explicit case match.
 */
private fun SwiftCatchItem.resolveMatchedEnumSymbol(): SwiftEnumCaseSymbol? {
    return when (val pattern = this.pattern) {
        is SwiftEnumCasePattern -> pattern.referenceElement?.resolveToSymbol() as? SwiftEnumCaseSymbol
        is SwiftExpressionPattern -> (pattern.expression as? SwiftReferenceExpression)?.resolveToSymbol() as? SwiftEnumCaseSymbol
        else -> null
    }
}

/**
 * Resolved callables decide first: NONE gives false and THROWS gives true. For RETHROWS or any
 * other kind, the call throws only if an argument or the trailing closure has a throwing function
 * type. When the call does not resolve to a callable symbol, such as a call through a variable
 * holding a closure, the type of the invoked expression decides.
 */
fun isThrowingCall(o: SwiftCall<*>): Boolean {
    val resolvedCall = o.resolveToSymbol() as? SwiftSymbol
    if (resolvedCall is SwiftCallableSymbol) {
        when (resolvedCall.throwKind) {
            SwiftCallableSymbol.ThrowKind.NONE -> return false
            SwiftCallableSymbol.ThrowKind.THROWS -> return true
            else -> Unit
        }
        // For a rethrows callee, `apply(f)` throws when f has type `() throws -> Int`, and does
        // not throw when f is a non-throwing function.
        o.argumentList?.argumentList?.let { arguments ->
            arguments.any { it.expression?.isThrowingFunctionExpression == true }.let { argsThrow ->
                if (argsThrow) {
                    return true
                }
            }
        }
        o.tailClosure?.let {
            if (it.isThrowingFunctionExpression) return true
        }
    }
    else {
        // Falls back to the invoked expression's type, so calling a variable of type `(() throws
        // -> Void)?` counts as throwing.
        o.invokedExpression?.let {
            if (it.isThrowingFunctionExpression) return true
        }
    }

    return false
}

/**
 * Operator expressions resolve through their sign, not through the expression itself; any other
 * expression gives null.
 */
fun SwiftExpression.resolveCallable(): SwiftCallableSymbol? {
    return when (this) {
        is SwiftCall<*> -> this.resolveToSymbol() as? SwiftCallableSymbol
        is SwiftOperatorExpression -> (this.operatorSign.resolveToSymbol() as? SwiftCallableSymbol)
        else -> null
    }
}

val SwiftDoCatchStatement.catchSet: SwiftCatchSet
    get() {
        // A default catch clause catches everything whatever the other clauses say; without one,
        // only the explicit patterns count.
        return when (hasDefaultCatchClause()) {
            true -> SwiftCatchSet.catchAll(SwiftContext.of(this))
            else -> createExplicitCatchSet()
        }
    }

/**
 * A catch item flagged as a default catch short-circuits to catch-all. Otherwise each item's
 * matched type becomes an entry of the set.
 */
fun SwiftDoCatchStatement.createExplicitCatchSet(): SwiftCatchSet {
    val context = SwiftContext.of(this)
    val catchAll = catchItems(this).any { it.isDefaultCatch }
    if (catchAll) {
        return SwiftCatchSet.catchAll(context)
    }

    // Items whose pattern yields no matchedType are dropped. Each remaining type is wrapped as
    // contravariant expected-type info before the set is built.
    val catchItems = catchItems(this)
        .mapNotNull { it.pattern?.matchedType }
        .map { SwiftExpectedTypeInfo.contravariant(it) }.toList()

    return when {
        // When no item produces a type, the result is an empty catch set, not a catch-all one.
        catchItems.isEmpty() -> SwiftCatchSet.catchNone(context)
        else -> SwiftCatchSet(catchItems, context)
    }
}

private fun catchItems(statement: SwiftDoCatchStatement): Sequence<SwiftCatchItem> {
    // Flattens every clause, because one catch clause can list several comma-separated items.
    return statement.catchClauseList.asSequence().flatMap { it.catchItems.asSequence() }
}

private val SwiftExpression.isThrowingFunctionExpression: Boolean
    get() = type.isThrowingFunctionType

/**
 * The optional is unwrapped before the check, so an optional throwing function type also counts as
 * throwing.
 */
private val SwiftType.isThrowingFunctionType: Boolean
    get() = this.resolveType().unwrapOptional().let { it is SwiftFunctionType && it.isThrows }

/**
 * Symbols that are not callable are treated as NONE.
 */
private val SwiftSymbol.throwKind: SwiftCallableSymbol.ThrowKind
    get() = (this as? SwiftCallableSymbol)?.throwKind ?: SwiftCallableSymbol.ThrowKind.NONE

/**
 * A rethrows clause only matters once isThrowing is true; a non-throwing owner is NONE even if it
 * has a throws clause.
 */
private val SwiftControlFlowOwner.throwKind: SwiftCallableSymbol.ThrowKind
    get() = when {
        !isThrowing -> SwiftCallableSymbol.ThrowKind.NONE
        this.throwsClause?.isRethrows == true -> SwiftCallableSymbol.ThrowKind.RETHROWS
        else -> SwiftCallableSymbol.ThrowKind.THROWS
    }

/**
 * Expression patterns must have a metatype type, and the instance type inside it is used. A tuple
 * pattern with exactly one item recurses into that item; any other tuple size gives null. The as
 * and is patterns give the type written in them.
 */
internal val SwiftPattern.matchedType: SwiftType?
    get() = when (this) {
        is SwiftExpressionPattern -> (expression.type as? SwiftMetaType)?.component
        is SwiftTuplePattern -> {
            when (tuplePatternItemList.size) {
                1 -> tuplePatternItemList.firstOrNull()?.pattern?.matchedType
                else -> null
            }
        }
        is SwiftAsPattern -> typeElement?.type
        is SwiftIsPattern -> typeElement?.type
        else -> null
    }

/**
 * Each do-catch met without a default clause marks the result as possibly non-exhaustive. A
 * non-throwing control-flow owner stops the walk. Example: `do { try f() } catch MyError.a {}`
 * inside a non-throwing function sets the flag at the do-catch, then breaks at the function,
 * giving NOT_EXHAUSTIVE.
 */
fun PsiElement.getErrorHandlingKind(): ErrorHandlingKind {
    // Stored-property initializers are checked before any scope, so an enclosing do-catch cannot
    // turn them into HANDLED.
    if (this.isInPropertyInitializer) {
        return ErrorHandlingKind.UNHANDLED_IN_PROPERTY_INITIALIZER
    }

    var parentScope: PsiElement? = findContainingDoCatchOrControlFlow(this, true)
    var isNotExhaustive = false
    while (parentScope != null) {
        when (parentScope) {
            is SwiftDoCatchStatement -> {
                if (parentScope.hasDefaultCatchClause()) {
                    return ErrorHandlingKind.HANDLED
                }
                // Once set, the flag stays true. Do-catch statements without clauses are skipped
                // by the search with catchRequired true, so any do-catch that reaches here sets
                // it.
                if (!isNotExhaustive) {
                    isNotExhaustive = parentScope.catchClauseList.isNotEmpty()
                }
                else {
                    isNotExhaustive = true
                }
            }
            is SwiftClosureExpression -> {
                // throw statement inside closure not caught by outer catch
                if (parentScope.isThrowingFunctionExpression) {
                    // Only the closure's own type matters; a do-catch outside the closure never
                    // handles errors thrown inside it.
                    return ErrorHandlingKind.HANDLED
                }
                return ErrorHandlingKind.UNHANDLED_IN_CLOSURE
            }
            is SwiftControlFlowOwner -> {
                when (parentScope.throwKind) {
                    // This break leaves the while loop, so a non-throwing function ends the search
                    // with UNHANDLED or NOT_EXHAUSTIVE.
                    SwiftCallableSymbol.ThrowKind.NONE -> break
                    SwiftCallableSymbol.ThrowKind.RETHROWS -> {
                        // Inside a rethrows body, only calls that satisfy isRethrowingAllowed are
                        // handled; other throwing sites are reported.
                        if (!this.isRethrowingAllowed(parentScope)) {
                            return ErrorHandlingKind.RETHROW_NOT_ALLOWED
                        }
                        return ErrorHandlingKind.HANDLED
                    }
                    SwiftCallableSymbol.ThrowKind.THROWS -> return ErrorHandlingKind.HANDLED
                }
            }
            is SwiftArgument -> {
                // Only autoclosure arguments reach here, because the scope search passes through
                // other arguments. A throwing autoclosure parameter handles the error.
                if (parentScope.isNonThrowingAutoclosureArgument()) {
                    return ErrorHandlingKind.UNHANDLED_IN_AUTOCLOSURE_ARGUMENT
                }
                return ErrorHandlingKind.HANDLED
            }
        }
        // The search continues from the scope just examined, not from the original element, so
        // each enclosing scope is visited once.
        parentScope = findContainingDoCatchOrControlFlow(parentScope, true)
    }

    return if (!isNotExhaustive) ErrorHandlingKind.UNHANDLED else ErrorHandlingKind.NOT_EXHAUSTIVE
}

private val PsiElement.isInPropertyInitializer: Boolean
    get() {
        // Stops at the nearest control-flow owner, so code in a closure or function inside the
        // initializer gives false. A local variable also gives false, because its context is not a
        // type declaration.
        val property =
            PsiTreeUtil.getContextOfType(this, SwiftVariableDeclaration::class.java, SwiftControlFlowOwner::class.java)
        return (property as? SwiftVariableDeclaration)?.context is SwiftTypeDeclaration
    }

/**
 * PsiTreeUtil.getContextOfType starts above the given element. This lets the recursive calls below
 * skip past the scope they start from.
 */
fun findContainingDoCatchOrControlFlow(element: PsiElement, catchRequired: Boolean): PsiElement? {
    return when (val scope = PsiTreeUtil.getContextOfType(
        element,
        SwiftCatchClause::class.java,
        SwiftDoCatchStatement::class.java,
        SwiftControlFlowOwner::class.java,
        SwiftArgument::class.java
    )
    ) {
        is SwiftCatchClause -> {
            // An error thrown in a catch body is not caught by the same do-catch. The search
            // restarts from the do-catch statement, which excludes that statement's own clauses.
            findContainingDoCatchOrControlFlow(scope.parent ?: return null, catchRequired)
        }
        is SwiftArgument -> {
            if (!scope.isAutoclosureArgument())
                // Ordinary arguments are transparent; only autoclosure arguments are returned as a
                // scope.
                findContainingDoCatchOrControlFlow(scope, catchRequired)
            else
                scope
        }
        is SwiftDoCatchStatement -> {
            // With catchRequired set, a `do` block with no catch clauses is passed over because it
            // catches nothing.
            if (catchRequired && (scope as SwiftDoCatchStatement).catchClauseList.isEmpty())
                findContainingDoCatchOrControlFlow(scope, true)
            else
                scope
            
        }
        else -> {
            scope
        }
    }
}

/**
 * Unlike isNonThrowingAutoclosureArgument, this ignores whether the autoclosure throws.
 */
private fun SwiftArgument.isAutoclosureArgument(): Boolean {
    val argumentExpression = this.expression ?: return false
    val argExpectedType =
        SwiftExpectedTypeProvider.getSingleRawExpectedType(argumentExpression)?.type
    return SwiftTypeUtil.isAutoclosure(argExpectedType)
}

/**
 * True only when the expected type is a function type marked autoclosure and not throws. A missing
 * expression or an unresolved expected type gives false.
 */
fun SwiftArgument.isNonThrowingAutoclosureArgument(): Boolean {
    val expression = this.expression ?: return false
    val argExpectedType =
        (SwiftExpectedTypeProvider.getSingleRawExpectedType(expression)?.type as? SwiftFunctionType)
    return argExpectedType?.isAutoclosure == true && !argExpectedType.isThrows
}

/**
 * Only calls through a reference expression can be allowed. Calling a parameter symbol is allowed.
 * A call through super inside a function or initializer must also pass
 * SwiftSearchUtil.checkInheriting against the enclosing declaration's symbol. A callable is then
 * judged by its throw kind, and any other symbol by its function type.
 */
private fun PsiElement.isRethrowingAllowed(scope: SwiftControlFlowOwner): Boolean =
    if (this !is SwiftCallExpression) false
    else {
        when (val functionRef = this.invokedExpression) {
            is SwiftReferenceExpression -> {
                when (val resolved = functionRef.resolveToSymbol() as? SwiftSymbol) {
                    is SwiftParameterSymbol -> true
                    is SwiftCallableSymbol -> {
                        if ((scope is SwiftFunctionDeclaration || scope is SwiftInitializerDeclaration) &&
                            PsiTreeUtil.getChildOfType(
                                functionRef,
                                SwiftSuperExpression::class.java
                            ) != null) {
                            val baseSymbol = (scope as SwiftSymbolDeclarator).swiftSymbol as? SwiftCallableSymbol
                                ?: return false
                            if (!SwiftSearchUtil.checkInheriting(resolved, baseSymbol)) return false
                        }
                        // Just checking if function throws, not its params. So we need to check here all args for eligibility.
                        when (resolved.throwKind) {
                            SwiftCallableSymbol.ThrowKind.THROWS -> false
                            SwiftCallableSymbol.ThrowKind.RETHROWS ->
                                this.argumentList?.argumentList?.let { arguments ->
                                    for (arg in arguments) {
                                        // Only reference-expression arguments are examined;
                                        // closure literals and other expressions are skipped.
                                        val type = (arg.expression as? SwiftReferenceExpression)?.type ?: continue
                                        when (val resolvedType = type.resolveType()) {
                                            is SwiftFunctionType -> {
                                                if (resolvedType.isThrows) {
                                                    // A throwing function argument is allowed only if it
                                                    // is a parameter. `run(body)` with body a parameter
                                                    // passes, while passing a throwing top-level
                                                    // function makes the call disallowed.
                                                    if (arg.expression?.let { it as? SwiftReferenceExpression }
                                                            ?.resolveToSymbol() !is SwiftParameterSymbol) {
                                                        return false
                                                    }
                                                }
                                            }
                                            else -> continue

                                        }
                                    }
                                    true
                                }  ?: true
                            SwiftCallableSymbol.ThrowKind.NONE -> true
                            else -> true
                        }
                    }
                    else -> {
                        // Covers symbols such as local variables of function type, which are
                        // allowed only if that type does not throw; an unresolved type is allowed.
                        when (val type = resolved?.swiftType?.resolveType()) {
                            is SwiftFunctionType -> !type.isThrows
                            else -> true
                        }
                    }

                }
            }
            else -> false
        }
    }

/**
 * NONE and THROWS decide directly. For a rethrows operator, any operand of throwing function type
 * makes the call throw.
 */
fun SwiftOperatorSign.isThrowingOperatorCallExpression(operands: List<SwiftExpression>): Boolean {
    val resolvedSymbol = resolveToSymbol() as? SwiftSymbol ?: return false

    when (resolvedSymbol.throwKind) {
        SwiftCallableSymbol.ThrowKind.NONE -> return false
        SwiftCallableSymbol.ThrowKind.THROWS -> return true
        else -> Unit
    }

    return operands.any { it.isThrowingFunctionExpression }
}

/**
 * Same decision as the operand-list version, but only the left and right sides of the logical
 * expression are checked.
 */
fun SwiftOperatorSign.isThrowingOperatorCallExpression(expression: SwiftLogicalBinaryExpression): Boolean {
    val resolvedSymbol = resolveToSymbol() as? SwiftSymbol ?: return false

    when (resolvedSymbol.throwKind) {
        SwiftCallableSymbol.ThrowKind.NONE -> return false
        SwiftCallableSymbol.ThrowKind.THROWS -> return true
        else -> Unit
    }

    return expression.left.type.isThrowingFunctionType || expression.right.type.isThrowingFunctionType
}

/**
 * Walks up from the element itself and returns the first try operator found. It stops at
 * statement-level boundaries, so a try belonging to an enclosing statement is not attributed to
 * this element.
 */
@JvmOverloads
fun PsiElement?.findTryOperator(stopAtNonThrowingAutoclosure: Boolean = false): SwiftTryOperator? {
    var element = this
    while (element != null && !isTryOperatorBaseParent(element, stopAtNonThrowingAutoclosure)) {
        if (element is SwiftTryExpression) {
            return element.tryOperator
        }

        element = element.parent
    }

    return null
}

/**
 * Statements, conditions, where clauses, loops, throw, return and initializers always bound the
 * search. An argument bounds it only when it is a non-throwing autoclosure argument and the flag
 * is set, or when it sits inside a string interpolation.
 */
fun isTryOperatorBaseParent(element: PsiElement?, stopAtNonThrowingAutoclosure: Boolean): Boolean {
    if (element is SwiftStatementOwner || element is SwiftExpressionCondition || element is SwiftWhereClause ||
        element is SwiftLoopStatement || element is SwiftThrowStatement || element is SwiftReturnStatement || element is SwiftInitializer) {
        return true
    }

    if (element is SwiftArgument) {
        if (stopAtNonThrowingAutoclosure && element.isNonThrowingAutoclosureArgument()) {
            return true
        }
        else if (element.parent.parent is SwiftInterpolationExpression) {
            return true
        }
    }

    return false
}

/**
 * Ref holds the result because the anonymous visitor sets it from its callbacks. The ignored
 * expression is compared by identity and applies only to the plain-expression callback; any
 * logical binary expression reported by the visitor makes the result true.
 */
@JvmOverloads
fun SwiftExpression.isThrowingExpression(ignoredExpression: SwiftExpression? = null): Boolean {
    val ref = Ref.create<Boolean>(false)
    
    val visitor = object : SwiftThrowingExpressionVisitor() {
        override fun visit(throwingExpression: SwiftExpression) {
            if (ignoredExpression === throwingExpression) return 
            ref.set(true)
        }

        override fun visit(throwingExpression: SwiftLogicalBinaryExpression) {
            ref.set(true)
        }
    }
    
    visitor.process(this)
    return ref.get()
}

@JvmOverloads
fun SwiftTryOperator.isUnnecessaryTryOperator(ignoredExpression: SwiftExpression? = null): Boolean {
    // A try counts as unnecessary only when its operand exists and contains no throwing expression
    // other than the ignored one. A missing try expression or operand gives false.
    val tryExpression = parent as? SwiftTryExpression
    val expression = tryExpression?.expression
    if (expression != null && !expression.isThrowingExpression(ignoredExpression)) {
        return true
    }
    return false
}
