/*
 * Resolves an operator sign in an expression, such as the plus in a + b or a prefix minus, to the
 * operator functions that could implement it. doMultiResolve builds a
 * SwiftCallableResolverProcessor fed by the inner SwiftOperatorFunctionCallInfo, which turns the
 * operands around the sign into a tuple of argument symbols. With full type checking the search
 * runs in this order: static members of each operand's type, then free global functions, then
 * static members of Optional if nothing accessible was found. Otherwise a plain global search is
 * used. getDependencies walks the same operands as the call info, so cached results track the
 * operand expressions.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftDependencyCollectingVisitor
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionLeaf
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPostfixExpression
import com.jetbrains.swift.psi.SwiftPrefixExpression
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.expression.SwiftOperatorSignImpl
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol
import com.jetbrains.swift.symbols.impl.SymbolProps
import java.util.EnumSet
import java.util.LinkedHashSet
import com.jetbrains.swift.codeinsight.asyncThrows.isInAsyncContext
import com.jetbrains.swift.codeinsight.resolve.processStaticClassSymbolMembers

class SwiftOperatorFunctionReference(private val operatorSign: SwiftOperatorSignImpl,
                                     private val kind: SwiftDeclarationKind) : SwiftCallableReference<SwiftSymbol> {

    override fun getText(): String = operatorSign.text

    override fun getContext(): PsiElement {
        return operatorSign
    }

    override fun getProject(): Project = operatorSign.project

    override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
        val name = resultProcessor.getName(this)
        val callInfo = SwiftOperatorFunctionCallInfo()
        val functionProcessor = SwiftCallableResolverProcessor<SwiftFunctionSymbol>(
          name,
          SwiftPlace.of(operatorSign),
          functionKinds,
          callInfo,
          resultProcessor.checkUpToArgument,
          resultProcessor.checkTypes)
        // The staged search needs argument types, so it runs only when types are checked and no
        // cut-off argument index is set; -1 means all operands are considered.
        if (resultProcessor.checkTypes && resultProcessor.checkUpToArgument == -1) {
            val arguments = callInfo.getCallArguments(-1, true)
            if (arguments == null) {
                OCLog.LOG.error("""
          | Unknown arguments.
          | parent0 = ${operatorSign.parent}
          | parent1 = ${operatorSign.parent.parent}
        """.trimMargin())
            }
            // Null arguments are logged above but still go on to the global search.
            // processArguments returns false when a type's member walk asked to stop, and that
            // also skips the global functions.
            if (arguments == null || processArguments(functionProcessor, arguments)) {
                processGlobalFunctions(functionProcessor)
            }
            // Optional's static members are a fallback, used only when the earlier steps left no
            // accessible candidate.
            if (!functionProcessor.hasAccessibleResults()) {
                processOptionalMethods(functionProcessor)
            }
        }
        else {
            // Without type checking, or with a partial argument cut-off, all global candidates of
            // the matching kind are collected without the member-first order.
            processGlobal(functionProcessor, true)
        }
        return resultProcessor.process(functionProcessor.results)
    }

    private val functionKinds: EnumSet<SwiftDeclarationKind>
        get() = when {
            kind === SwiftDeclarationKind.prefixOperator -> SwiftDeclarationKind.prefixOperatorFunction.asEnumSet()
            kind === SwiftDeclarationKind.infixOperator -> SwiftDeclarationKind.infixOperatorFunction.asEnumSet()
            kind === SwiftDeclarationKind.postfixOperator -> SwiftDeclarationKind.postfixOperatorFunction.asEnumSet()
            else -> throw AssertionError("invalid operator kind")
        }

    // Looks for operator functions among the static members of each distinct argument type
    private fun processArguments(processor: SwiftCallableResolverProcessor<SwiftFunctionSymbol>, arguments: SwiftTupleType): Boolean {
        // Each type symbol is visited once. For a + b with both operands of the same class type,
        // the second item's add returns false, so that item is skipped. firstOrNull stops at the
        // first type whose member walk returns false, so the method returns true only when every
        // walk ran to the end. Operands with no class symbol are ignored.
        val processed: MutableSet<SwiftTypeSymbol> = LinkedHashSet()
        return arguments.items.firstOrNull {
            val symbol = SwiftTypeUtil.resolveClassTypeSymbol(it.swiftType)
            symbol != null && processed.add(symbol) && !processStaticClassSymbolMembers(symbol, processor)
        } == null
    }

    private fun processOptionalMethods(processor: SwiftCallableResolverProcessor<SwiftFunctionSymbol>): Boolean {
        val symbol = SwiftResolveUtil.findClass(SwiftCommonClassNames.swiftOptional, processor.place)
        // A missing Optional class counts as finished processing, so the caller is not told to
        // stop.
        return symbol == null || processStaticClassSymbolMembers(symbol, processor)
    }

    // Only free functions are passed on; members of types are skipped
    private fun processGlobalFunctions(processor: SwiftCallableResolverProcessor<SwiftFunctionSymbol>): Boolean {
        return processGlobal(object : SwiftDelegatingResolverProcessor<SwiftFunctionSymbol>(processor) {
            override fun processImpl(symbol: SwiftFunctionSymbol, state: ResolveState): Boolean {
                // Returning true for a type member skips it while keeping the walk going.
                return symbol.containingTypeSymbol != null || super.processImpl(symbol, state)
            }
        }, true)
    }

    override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.create(operatorSign)

    override fun getDependencies(): List<Pair<Any, CacheKind<*>>> {
        // Mirrors getCallArguments: for a binary operator it collects the left and right operands
        // of its logical expression, for a unary one its operand, and anything else has no
        // dependencies.
        val parent = operatorSign.parent
        if (parent is SwiftBinaryOperator) {
            val expression = parent.parent
            if (expression is SwiftComplexOperatorExpression) {
                val exp = expression.resolveLogicalExpression().findParentLogicalExpression(parent)
                if (exp is SwiftLogicalBinaryExpression) {
                    val dependencyCollector = SwiftDependencyCollectingVisitor()
                    exp.left.accept(dependencyCollector)
                    exp.right.accept(dependencyCollector)
                    return dependencyCollector.dependencies
                }
            }
        }
        else if (parent is SwiftUnaryOperatorExpression) {
            val dependencyCollector = SwiftDependencyCollectingVisitor()
            parent.expression?.accept(dependencyCollector)
            return dependencyCollector.dependencies
        }
        return emptyList()
    }

    /**
     * Answers call-site questions for an operator, which has no argument list, labels or explicit
     * generics of its own, so everything is derived from operatorSign and its parents.
     */
    private inner class SwiftOperatorFunctionCallInfo : SwiftAbstractCallInfo() {
        override fun getPlace(): PsiElement = operatorSign

        override val hasExplicitGenerics: Boolean
            get() = false

        override fun getCacheKey(): SwiftReference<SwiftSymbol> = this@SwiftOperatorFunctionReference

        override fun getArgumentLabels(): List<String>? = null

        override fun isQualified(): Boolean = false

        override val explicitGenericArguments: List<SwiftType>
            get() = emptyList()

        override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType? {
            // Without type inference there is nothing to derive from the operands, so no arguments
            // are reported.
            if (!inferTypes) {
                return null
            }
            val parent = operatorSign.parent
            if (parent is SwiftBinaryOperator) {
                // An infix call has two operands, so only index 0, 1 or -1 (all) is valid.
                assert(upToArgument == -1 || upToArgument == 0 || upToArgument == 1)
                val expression = parent.parent
                if (expression is SwiftComplexOperatorExpression) {
                    val exp = expression.resolveLogicalExpression().findParentLogicalExpression(parent)
                    if (exp is SwiftLogicalBinaryExpression) {
                        return buildInfixArgImpl(exp.left, exp.right, upToArgument)
                    }
                }
                // After logging, control reaches the unary check, which cannot match a binary
                // parent, so the result is null.
                OCLog.LOG.error("Binary operator not in operator expression")
            }
            if (parent is SwiftUnaryOperatorExpression) {
                // A unary call has one operand, so only 0 or -1 is valid.
                assert(upToArgument == -1 || upToArgument == 0)
                return buildUnaryArgImpl(parent.expression, upToArgument)
            }
            return null
        }

        private fun buildInfixArgImpl(l: SwiftLogicalExpression?, r: SwiftLogicalExpression?, upToArgument: Int): SwiftTupleType {
            // Soft marks arguments at or after the cut-off. With upToArgument 0 both operands are
            // soft, with 1 only the right one is, and with -1 neither is.
            val arg1 = buildArgument(l, upToArgument == 0)
            val arg2 = buildArgument(r, upToArgument == 0 || upToArgument == 1)
            return SwiftTypeFactory.getInstance().createTupleTypeOfItems(listOf(arg1, arg2))
        }

        private fun buildUnaryArgImpl(expr: SwiftExpression?, upToArgument: Int): SwiftTupleType {
            val arg1 = buildArgument(expr, upToArgument == 0)
            return SwiftTypeFactory.getInstance().createTupleTypeOfItems(listOf(arg1))
        }

        private fun buildArgument(expression: SwiftLogicalExpression?, isSoft: Boolean): SwiftArgumentSymbol {
            // Only a leaf wraps a concrete expression whose mutability can be checked, so
            // composite logical expressions always get the immutable label.
            val mutable = expression is SwiftLogicalExpressionLeaf && expression.expression.isMutable
            // The label records only whether the operand is mutable; it is not taken from the
            // source.
            val label = if (mutable) "<soft_operator_mutable_arg_label>" else "<soft_operator_immutable_arg_label>"
            val props: SymbolProps = SwiftResolveUtil.props(label, expression!!.containingPsiElement)
            return SwiftArgumentSymbol(props, label, expression, if (isSoft) SwiftType.SOFT else null)
        }

        private fun buildArgument(expression: SwiftExpression?, isSoft: Boolean): SwiftArgumentSymbol {
            val mutable = expression != null && expression.isMutable
            val label = if (mutable) "<soft_operator_mutable_arg_label>" else "<soft_operator_immutable_arg_label>"
            // A missing operand is anchored at the operator sign, so the props still point at an
            // element.
            val props = SwiftResolveUtil.props(label, expression ?: operatorSign)
            return SwiftArgumentSymbol(props, label, expression, if (isSoft) SwiftType.SOFT else null)
        }

        override fun isCall(): Boolean {
                // Only a sign whose parent is a binary operator, prefix or postfix expression
                // counts as a call.
                val parent = operatorSign.parent
                return parent is SwiftBinaryOperator || parent is SwiftPostfixExpression
                        || parent is SwiftPrefixExpression
            }

        override fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo> {
            // Expected types come from the context of the whole operator construct, which is the
            // sign's parent, not from the sign itself.
            return SwiftExpectedTypeProvider.getExpectedTypes(operatorSign.parent, incomplete, partialSubstitutor)
        }

        /**
         * Whether the code is in an async context is judged at the operator sign's position.
         */
        override fun isInAsyncContext(): Boolean = operatorSign.isInAsyncContext()
    }
}
