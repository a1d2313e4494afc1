/*
 * Decides how a completion candidate symbol can satisfy the expected types at the completion
 * position. Only smart completion runs the type checks. Otherwise callables are offered as
 * function images and everything else as plain values. In smart mode, type symbols are tried as
 * metatypes and then through an initializer. Other symbols are tried as a call result or as a raw
 * value, with the order set by whether they are callable, and finally as a cast through equivalent
 * type names. The expected list and the called reference are fixed per instance and shared by
 * every call.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionType
import com.jetbrains.swift.codeinsight.SwiftEquivalentTypeNames
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftAssignabilityInferenceHelper(
    private val parameters: CompletionParameters,
    private val expected: List<SwiftExpectedTypeInfo>,
    private val calledReference: SwiftReferenceElement<*>
) {
    /**
     * Each variant describes how the candidate should be inserted; AssignableAsCast also carries
     * the expected types reachable by a cast.
     */
    sealed class AssignabilityType {
        object NotAssignable : AssignabilityType()
        object Assignable : AssignabilityType()
        object AssignableAsInit : AssignabilityType()
        object AssignableAsMetaType : AssignabilityType()
        object AssignableAsFunctionImage : AssignabilityType()
        class AssignableAsCast(val types: List<SwiftType>): AssignabilityType()
    }

    fun inferAssignability(symbolResult: SwiftSymbolResult<out SwiftSymbol>): AssignabilityType {
        val symbol = symbolResult.symbol
        val isSmart = parameters.completionType == CompletionType.SMART
        return when {
            isSmart -> inferAssignabilitySmart(symbolResult)
            symbol.isCallable -> AssignabilityType.AssignableAsFunctionImage
            else -> AssignabilityType.Assignable
        }
    }

    private fun inferAssignabilitySmart(symbolResult: SwiftSymbolResult<out SwiftSymbol>): AssignabilityType {
        // With no expected types nothing can match, and a symbol whose type cannot be prepared is
        // also NotAssignable.
        if (expected.isEmpty()) return AssignabilityType.NotAssignable

        val symbol = symbolResult.symbol
        val rawType = SwiftTypeUtil.prepareType(symbolResult, null, false, SwiftPlace.of(calledReference))
            ?: return AssignabilityType.NotAssignable
        val context = SwiftContext.of(calledReference)

        // The metatype check runs before the initializer check, so a type that passes both is
        // reported as AssignableAsMetaType.
        if (symbol is SwiftTypeSymbol) {
            val metaType = rawType.toMetaType()
            if (SwiftExpectedTypeInfo.isAssignable(expected, metaType, context)) return AssignabilityType.AssignableAsMetaType

            if (expected.any { e ->
                    e.inferTypeInitializerSubstitution(
                        rawType,
                        symbol,
                        context
                    ) != null
                }) return AssignabilityType.AssignableAsInit
        }
        else {
            // Callables are tested as a function result before their raw value, and non-callables
            // the other way round, so each kind prefers its natural use when both fit.
            val callableIsPreferredOverPlainType = symbol is SwiftCallableSymbol

            if (callableIsPreferredOverPlainType &&
                SwiftExpectedTypeInfo.isAssignableAsFunctionImage(expected, symbol, rawType, context)
            )
            {
                return AssignabilityType.AssignableAsFunctionImage
            }

            // For non-callable symbols the raw value is preferred over a function call
            if (SwiftExpectedTypeInfo.isAssignable(expected, rawType, context)) return AssignabilityType.Assignable

            if (!callableIsPreferredOverPlainType &&
                SwiftExpectedTypeInfo.isAssignableAsFunctionImage(expected, symbol, rawType, context)
            ) return AssignabilityType.AssignableAsFunctionImage

            val project = parameters.position.project
            // For a function type, the result type is compared rather than the function itself.
            // Each expected type is tested with its optional unwrapped but kept as written. For
            // example, an expected Foo? stays in the list when Foo is among the equivalents.
            val imageRawType = (rawType as? SwiftFunctionType)?.image ?: rawType
            val equivalentTypeNames = SwiftEquivalentTypeNames.findEquivalentTypes(imageRawType)
            val assignableWithCast =
                expected
                    .map { it.type }
                    .filter {
                        with(SwiftEquivalentTypeNames) { it.unwrapOptional().isInEquivalentTypes(equivalentTypeNames) }
                    }
            if (assignableWithCast.isNotEmpty()) return AssignabilityType.AssignableAsCast(assignableWithCast.toList())
        }

        return AssignabilityType.NotAssignable
    }

    /**
     * Protocols need a protocol metatype; every other type gets an implementation metatype.
     */
    private fun SwiftType.toMetaType(): SwiftMetaType =
        if (this.resolveClassTypeSymbol() is SwiftProtocolSymbol)
            SwiftTypeFactory.getInstance().createProtocolMetaType(this)
        else SwiftTypeFactory.getInstance().createImplementationMetaType(this)

}
