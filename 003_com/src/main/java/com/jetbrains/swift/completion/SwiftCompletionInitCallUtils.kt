/*
 * Builds the initializer-call completion items for a type. createTypeInitializers infers the
 * type's generic arguments from the expected types at the caret and passes the substituted type
 * result to getTypeInitializersForCompletion. That function runs an initializer resolver over the
 * type and filters the results by access. Every initializer it returns is then wrapped as an
 * init-call lookup element ranked with INITIALIZER_PRIORITY. inferTypeInitializerSubstitution is
 * the inference step run for each expected type.
 */
@file:JvmName("SwiftCompletionInitCallUtils")

package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFromReference
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

fun createTypeInitializers(
    typeResult: SwiftSymbolResult<out SwiftTypeSymbol>,
    parameters: CompletionParameters,
    reference: SwiftReferenceElement<*>,
    expected: List<SwiftExpectedTypeInfo>,
): List<LookupElement> {

    val typeSymbol = typeResult.symbol
    // Optional types yield no initializer items at all, whatever the expected types are.
    if (typeSymbol.hasQualifiedName(SwiftCommonClassNames.swiftOptional, reference.project)) return emptyList()

    val type = SwiftTypeUtil.prepareType(typeResult, null, false, SwiftPlace.of(reference)) ?: return emptyList()
    val context = SwiftContext.of(parameters.position)
    // Takes the substitution from the first expected type that yields one, and later expected
    // types are not tried after a match. With no match, the generic parameters stay unsubstituted
    // through SwiftSubstitutor.EMPTY.
    val typeSubstitutor = expected.asSequence()
        .mapNotNull {
            it.inferTypeInitializerSubstitution(type,
                                                typeSymbol,
                                                context)
        }
        .firstOrNull() ?: SwiftSubstitutor.EMPTY
    val typeResultWithSubstitutions = typeResult.withSubstitutor(typeSubstitutor)
    return getTypeInitializersForCompletion(typeResultWithSubstitutions, parameters)
        .map {
            SwiftCompletionPriority.withPriority(SwiftInitCallLookupElement(it, reference),
                                                 SwiftCompletionPriority.INITIALIZER_PRIORITY)
        }
        .toList()
}

fun SwiftExpectedTypeInfo.inferTypeInitializerSubstitution(
    preparedType: SwiftType,
    typeSymbol: SwiftTypeSymbol,
    context: SwiftContext,
): SwiftSubstitutor? {
    // Only generic parameters declared by typeSymbol itself may be inferred, so parameters of an
    // enclosing type are left alone. The check matches the prepared type against this expected
    // type, starting from an empty substitution.
    return SwiftSubstitutorInferenceHelper(context, covariance, false) {
        it is SwiftGenericParameterSymbol && it.context == typeSymbol
    }.check(preparedType, type, SwiftSubstitutor.EMPTY)
}

fun getTypeInitializersForCompletion(
    typeResult: SwiftSymbolResult<out SwiftTypeSymbol>,
    parameters: CompletionParameters,
): Sequence<SwiftSymbolResult<out SwiftInitializerSymbol>> {

    val typeSymbol = typeResult.symbol

    val position = parameters.position
    val callInfo = SwiftCompletionCallInfo(position)
    val context = SwiftPlace.of(position)
    // The processor collects every initializer handed to it by processTypeInitializers below, and
    // its results are read only after that call returns.
    val processor = SwiftInitializerResolverProcessor(context, callInfo, 0, false)

    // Carries the caller's substitution, such as one inferred from expected types, into
    // initializer resolution.
    val state = typeResult.substitutor.asResolveState()

    SwiftInitializers.getInstance(parameters.originalFile.project)
        .processTypeInitializers(typeSymbol, state, processor, true)

    val results = processor.results.asSequence()
        .map {
            // Binds Self in each initializer's substitution to the type being completed. The
            // sequence is lazy, so this mapping and the access filter below run only as the caller
            // consumes it.
            it.withSubstitutor(it.substitutor.withSelves(typeResult.symbol))
        }
    return if (parameters.invocationCount > 1) {
        // inaccessible initializers are included when completion is invoked more than once
        results
    }
    else {
        results.filter { isAccessibleFromReference(it.symbol, parameters.position) }
    }
}
