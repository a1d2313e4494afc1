/*
 * Estimates how expensive it is to pass a call's arguments to a callable's parameters, or to
 * accept one type where another is expected, as a SwiftConversionCost. The mapper subclass reuses
 * the shared call mapper's argument matching. It adds penalties to the cost counter kept in the
 * mapper state as each argument is checked and as variadics are bound. The count method
 * substitutes the declared parameter domain, maps the call arguments and adds a generic-call
 * penalty. The countReturnType method instead runs a single inference check between the expected
 * type and the actual type.
 */
package com.jetbrains.swift.psi.impl.types.sequence

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.impl.types.isInout
import com.jetbrains.swift.psi.impl.types.substitution.SwiftConversionCost
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilder
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilderImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol
import kotlin.jvm.JvmStatic

/**
 * Each instance starts from an empty substitutor and a covariant inference helper, so the counter
 * only holds costs found during this one mapping.
 */
internal class SwiftTypeConversionCostCallMapper(
    functionDomain: SwiftFunctionDomainType,
    args: SwiftTupleType,
    context: SwiftContext,
    useForwardClosureScan: Boolean,
) : SwiftFunctionCallMapper<SwiftSubstitutorBuilder>(
    functionDomain,
    args.items,
    context,
    null,
    SwiftSubstitutorInferenceHelper(context, SwiftCovariance.covariant),
    SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY, context.project),
    true,
    useForwardClosureScan,
) {

    /**
     * Penalties are recorded before the superclass check runs, so they stay in the counter even
     * when that check returns false.
     */
    override fun checkTypes(type: SwiftType, other: SwiftSequencedType.Item, variadics: Int): Boolean {
        if (other is SwiftArgumentSymbol && other.isImplicitlyConvertedLiteral) {
            state.conversionCostCounter.addLiteralConversion()
        }
        // The label is compared as a literal string, so an argument carrying it that meets an
        // inout parameter counts as an upcast.
        if ((other.externalName == "<soft_operator_mutable_arg_label>") && type.isInout()) {
            state.conversionCostCounter.addUpcast()
        }

        // An inout argument passed to a non-inout parameter is charged as an implicit pointer
        // conversion.
        if (other.swiftType.isInout() && !type.isInout()) {
            state.conversionCostCounter.addImplicitPointerConversion()
        }

        return super.checkTypes(type, other, variadics)
    }

    override fun variadicsApplied(actualArguments: Int) {
        // A variadic bound to exactly one argument gets the lighter penalty; any other count,
        // including zero, gets the other one.
        if (actualArguments == 1) {
            state.conversionCostCounter.addVariadicUse()
        } else {
            state.conversionCostCounter.addVariadicUseWithDifferentArgumentCount()
        }
    }

    companion object {
        @JvmStatic
        fun count(
            callInfo: SwiftCallableReferenceInfo,
            symbol: SwiftCallableSymbol,
            substitutor: SwiftSubstitutor,
        ): SwiftConversionCost {
            val params = symbol.swiftDeclaredType.domain.let { substitutor.substitute(it) }
            // When no argument list can be obtained, the call costs NONE.
            val args = callInfo.getCallArguments(-1, true)
                ?: return SwiftConversionCost.NONE
            val context = SwiftContext.of(callInfo.getPlace())
            // The lambda receives the forward-closure-scan flag, and first takes the mapper out of
            // the returned pair.
            val mapper = SwiftFunctionCallMapper.mapWithSwift6Fallback {
                SwiftTypeConversionCostCallMapper(params, args, context, it)
            }.first
            // This is added after mapping, whether or not the arguments matched.
            if (symbol.genericParameters.isNotEmpty()) {
                mapper.state.conversionCostCounter.addGenericCall()
            }
            return mapper.state.conversionCostCounter
        }

        @JvmStatic
        fun countReturnType(expectedType: SwiftExpectedTypeInfo, type: SwiftType, context: SwiftContext): SwiftConversionCost {
            val binder = SwiftSubstitutorInferenceHelper(
                context,
                expectedType.covariance.invert()
            )
            val builder = SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY, context.project)
            binder.check(expectedType.type, type, builder)
            val cost = builder.conversionCostCounter
            val classType = expectedType.type.resolveType() as? SwiftClassType
            // For a non-generic expected class type, a cost below ANY counts as no conversion
            val isPartOfCollection = classType?.genericArguments?.size == 0
            // If the expected type does not resolve to a class, classType is null and null == 0 is
            // false, so the cost is returned unchanged.
            return if (isPartOfCollection && cost < SwiftConversionCost.ANY) SwiftConversionCost.NONE else cost
        }
    }
}
