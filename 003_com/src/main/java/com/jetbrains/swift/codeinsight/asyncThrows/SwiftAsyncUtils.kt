/*
 * Decides whether Swift expressions are async and which global actor their code runs on. Each
 * isAsync extension resolves the expression's symbol. It is true when the symbol is marked async,
 * or when it is an actor-isolated member reached through a qualifier that is neither a plain self
 * nor an isolated parameter. isAsyncExpression and processAsyncStatements apply these checks over
 * a subtree. Neither of them looks inside nested closures or functions.
 */
@file:JvmName("SwiftAsyncUtils")

package com.jetbrains.swift.codeinsight.asyncThrows

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftAwaitExpression
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitorWithEarlyExit
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.SwiftReferenceElementBase
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftInvokableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftLocalParameterSymbol
import com.jetbrains.swift.psi.impl.types.unwrapOptional

/**
 * False when the argument has no expression, has no single expected type, or that type is not an
 * autoclosure function type.
 */
fun SwiftArgument.isAutoclosureArgument(): Boolean =
        (expression
                ?.let { SwiftExpectedTypeProvider.getSingleRawExpectedType(it) }
                ?.type as? SwiftFunctionType)
                ?.isAutoclosure == true

@JvmOverloads
fun SwiftExpression.isAsyncExpression(ignoredExpression: SwiftExpression? = null): Boolean {
    var isAsync = false

    object : SwiftAsyncExpressionVisitor() {
        override fun visit(asyncExpression: SwiftExpression) {
            // Only the exact ignored node is excluded, so async children of it still set the flag.
            // Logical binary expressions never consult ignoredExpression.
            if (ignoredExpression != asyncExpression) {
                isAsync = true
            }
        }

        override fun visit(asyncExpression: SwiftLogicalBinaryExpression) {
            isAsync = true
        }
    }.process(this)

    return isAsync
}

/**
 * Returns false as soon as processor rejects an await expression, and true otherwise. The receiver
 * is entered even if it is a control flow owner, but nested ones are skipped. An await's own
 * subtree is not walked, so an await nested inside another await is not reported.
 */
fun PsiElement.processAsyncStatements(processor: Processor<SwiftStatement>): Boolean {
    return object : SwiftRecursiveVisitorWithEarlyExit<Boolean>() {
        override fun visitElement(element: PsiElement) {
            if (element != this@processAsyncStatements && element is SwiftControlFlowOwner) {
                return
            }
            super.visitElement(element)
        }

        override fun visitAwaitExpression(o: SwiftAwaitExpression) {
            if (!processor.process(o)) {
                exit(false)
            }
        }
    }.doRun(this, true)
}

/**
 * An unresolved operator, or one that is not a callable symbol, counts as not async.
 */
val SwiftUnaryOperatorExpression.isAsync: Boolean
    get() = (operatorSign.resolveToSymbol() as? SwiftCallableSymbol)?.isAsync ?: false

val SwiftLogicalBinaryExpression.isAsync: Boolean
    get() = (operator.operatorSign.resolveToSymbol() as? SwiftCallableSymbol)?.isAsync ?: false

/**
 * Only variable symbols count here; any other resolved symbol gives false.
 */
val SwiftReferenceExpression.isAsync: Boolean
    get() = (resolveToSymbol() as? SwiftVariableSymbol)?.let {
        if (it.isAsync) {
            return@let true
        }

        // Accessing isolated actor state from outside the actor is implicitly async
        if (!hasIsolatedRootQualifier() && isNonSelfQualified()) {
            (it as? SwiftMemberSymbol)?.isIsolated()?.let { isIsolated ->
                if (isIsolated) {
                    return@let true
                }
            }
        }

        return@let false
    } ?: false

val SwiftCall<*>.isAsync: Boolean
    get() = when (val symbol = resolveToSymbol()) {
        is SwiftCallableSymbol -> {
            when {
                symbol.isAsync -> true
                // Applies the same isolation rule as for references, using the invoked
                // expression's qualifier.
                invokedExpression?.hasIsolatedRootQualifier() != true && invokedExpression?.isNonSelfQualified() == true -> {
                    (symbol as? SwiftMemberSymbol)?.isIsolated() ?: false
                }
                else -> false
            }
        }
        else -> {
            // For an unresolved or non-callable symbol, such as a closure value, the async flag
            // comes from the invoked expression's function type. An optional wrapper is unwrapped
            // first.
            if (invokedExpression?.isAsyncFunctionExpression() == true) {
                true
            } else {
                false
            }
        }
    }

fun SwiftExpression.isNonSelfQualified(): Boolean {
    val qualifier = (this as? SwiftReferenceExpression)?.qualifier
    // A qualifier counts as non-self when it is not a self expression, or when it is a self
    // expression that resolves to a symbol.
    return qualifier != null && (qualifier !is SwiftInstanceSelfExpression || qualifier.resolveToSymbol() != null)
}

private fun SwiftExpression.isAsyncFunctionExpression() = isAsyncFunctionType(type)

private fun isAsyncFunctionType(type: SwiftType) =
        type.unwrapOptional().asFunctionType()?.isAsync ?: false

/**
 * True for `a.member` where `a` resolves to a local parameter marked as an isolated parameter.
 */
private fun SwiftExpression.hasIsolatedRootQualifier(): Boolean {
    if (this !is SwiftQualifiedReferenceElement<*, *>) {
        return false
    }
    return (this.qualifier as? SwiftReferenceElementBase<*>)?.resolveToSymbol()
            ?.let { it as? SwiftLocalParameterSymbol }
            ?.isIsolatedParameter ?: false
}

/**
 * The strict lookup skips the receiver itself and uses the nearest enclosing closure or function.
 * The result is null when there is none or no global actor is inferred.
 */
fun PsiElement.inferCurrentGlobalActor() =
        PsiTreeUtil.getParentOfType(this, SwiftControlFlowOwner::class.java, true)?.inferExecutionContext()?.globalActor

fun SwiftUnaryOperatorExpression.inferInvokedGlobalActor() =
        (operatorSign.resolveToSymbol() as? SwiftInvokableSymbol)?.inferExecutionContext(project)?.globalActor

fun SwiftLogicalBinaryExpression.inferInvokedGlobalActor() =
        (operator.operatorSign.resolveToSymbol() as? SwiftInvokableSymbol)?.inferExecutionContext(project)?.globalActor

fun SwiftReferenceExpression.inferInvokedGlobalActor() =
        (resolveToSymbol() as? SwiftInvokableSymbol)?.inferExecutionContext(project)?.globalActor

fun SwiftCall<*>.inferInvokedGlobalActor() =
        (resolveToSymbol() as? SwiftInvokableSymbol)?.inferExecutionContext(project)?.globalActor

/**
 * A `var` declared in an actor or actor extension is isolated. A `let`, or any member marked
 * nonisolated, is not.
 */
fun SwiftMemberSymbol.isIsolated() =
        SwiftTypeUtil.isActorOrActorExtension(containingTypeSymbol) &&
        !swiftAttributes.contains(SwiftDeclarationSpecifiers.NONISOLATED) &&
        !((this as? SwiftVariableSymbol)?.isLet ?: false)
