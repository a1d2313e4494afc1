/*
 * Resolves a Swift string interpolation segment to the appendInterpolation methods it calls.
 * doMultiResolve walks up from the segment to the enclosing string literal and takes the
 * StringInterpolation associated type that the literal's type gets through
 * ExpressibleByStringInterpolation. It then collects that type's methods through a callable
 * resolver. The inner call info describes the segment to that resolver as an unqualified call that
 * has no labels or explicit generics.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftInterpolationExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.asyncThrows.isInAsyncContext
import com.jetbrains.swift.codeinsight.resolve.processClassSymbolMembers

class SwiftInterpolationExpressionReference(private val interpolationExpression: SwiftInterpolationExpression)
    : SwiftCallableReference<SwiftSymbol> {

    /**
     * Presents the interpolation segment as a call site, so the resolver can match it against
     * candidate methods by argument types and expected types.
     */
    inner class SwiftInterpolationCallInfo : SwiftAbstractCallInfo() {

        override fun getMutatingContext(): SwiftMutatingContext = SwiftMutatingContext.IGNORE

        override val hasExplicitGenerics: Boolean
            get() = false

        override fun getPlace(): PsiElement = interpolationExpression

        override fun getCacheKey(): SwiftReference<SwiftSymbol> = this@SwiftInterpolationExpressionReference

        override val explicitGenericArguments: List<SwiftType>
            get() = emptyList()

        /**
         * A null here means the segment supplies no argument labels to match against.
         */
        override fun getArgumentLabels(): List<String>? = null

        override fun isQualified(): Boolean = false

        /**
         * Argument types come from the segment itself, limited to the first upToArgument
         * arguments.
         */
        override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType =
            interpolationExpression.getArgumentType(upToArgument, inferTypes)

        override fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo> =
            SwiftExpectedTypeProvider.getExpectedTypes(interpolationExpression, incomplete, partialSubstitutor)

        override fun isCall(): Boolean = true

        override fun isInAsyncContext(): Boolean = interpolationExpression.isInAsyncContext()
    }

    /**
     * Returns true without passing any result on if the segment is not inside a string literal, or
     * if the interpolation type does not resolve to a symbol.
     */
    override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
        PsiUtilCore.ensureValid(interpolationExpression)

        /*
            Hierarchy is: SwiftInterpolationExpression -> SwiftString -> SwiftLiteralExpression
         */
        val literalExpression = (interpolationExpression.parent as? SwiftString)?.parent as? SwiftLiteralExpression ?: return true
        val place = SwiftPlace.of(interpolationExpression)
        // Swaps the literal's type for its StringInterpolation associated type, which is the type
        // that declares the append methods.
        val type = SwiftTypeUtil.substituteAssociatedType(
            literalExpression.type,
            SwiftCommonClassNames.swiftExpressibleByStringInterpolation,
            stringInterpolationAssociatedType,
            place
        )

        val symbolResult = SwiftTypeUtil.resolveSymbolResult(type).asSymbolResult() ?: return true
        // The cast assumes the resolved symbol is a type symbol, and it throws otherwise.
        val symbol = symbolResult.symbol as SwiftTypeSymbol

        val callInfo = SwiftInterpolationCallInfo()

        // Only method declarations named appendInterpolation are considered, and the caller's
        // argument and type checks are passed through unchanged.
        val processor = SwiftCallableResolverProcessor<SwiftSymbol>(
            appendInterpolationMethod,
            place,
            SwiftDeclarationKind.method.asEnumSet(),
            callInfo,
            resultProcessor.checkUpToArgument,
            resultProcessor.checkTypes
        )
        // The substitutor gets Self bound to the interpolation type, so that Self in member
        // signatures resolves to that type.
        processClassSymbolMembers(symbol, symbolResult.substitutor.withSelves(symbol), processor)
        return resultProcessor.process(processor.results)
    }

    override fun getText(): String = interpolationExpression.text

    override fun getProject(): Project = interpolationExpression.project

    override fun getContext(): PsiElement = interpolationExpression

    /**
     * Visibility of candidate methods is judged from the context of the segment.
     */
    override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.create(interpolationExpression.context)

    companion object {
        // These names are used for lookup: the associated type required by
        // ExpressibleByStringInterpolation and the method each segment resolves to.
        private const val stringInterpolationAssociatedType = "StringInterpolation"
        private const val appendInterpolationMethod = "appendInterpolation"
    }
}
