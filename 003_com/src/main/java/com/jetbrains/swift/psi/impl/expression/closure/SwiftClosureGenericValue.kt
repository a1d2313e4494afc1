/*
 * Models a Swift closure expression as a generic value for the recursive type-inference engine.
 * The constructor builds the closure's function type from an optional declared type. Each unknown
 * parameter type, and an unknown return type of a non-empty body, becomes a fresh inference
 * variable. It then emits an expected-type equation and, while the return type is still open, a
 * closure signature equation. inferResult applies the engine's substitutor and copies attributes
 * from a single expected type. inferFallbackType is a separate path: it picks or merges expected
 * function types, matches the closure against them, tries body-based return inference and erases
 * any leftover variables to UNKNOWN.
 */
package com.jetbrains.swift.psi.impl.expression.closure

import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftScopeFactory
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftExpectedTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.impl.statementSequence
import com.jetbrains.swift.psi.impl.types.SwiftClosureParameterDomainItem
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftAttributedParameterFunctionType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.parameter.SwiftAnonymousClosureParameterSymbol
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureExpressionImpl
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureGeneric
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureSignatureEquation
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureParameterTypeInfo

/**
 * declaredType may be null, for a closure with no written signature, or may contain UNKNOWN
 * parameter or return types that the constructor turns into inference variables.
 */
class SwiftClosureGenericValue(
    private val closure: SwiftClosureExpressionImpl,
    declaredType: SwiftFunctionType?
) : GenericValue<SwiftType, SwiftType> {
    /**
     * Function type with every implicit generic already replaced by its GenericVariable's type;
     * both value and the fallback inference start from it.
     */
    private val type: SwiftFunctionType
    override val genericVariables: Set<GenericVariable>
    override val equations: List<Equation>

    /**
     * buildDomain must run before buildImage, because the line that takes genericVariables.last()
     * as the return variable relies on that order.
     */
    init {
        val implicitGenerics = ArrayList<SwiftGenericParameterSymbol>()
        val genericVariables = LinkedHashSet<GenericVariable>()
        val domain = buildDomain(declaredType, implicitGenerics)
        val image = buildImage(declaredType, implicitGenerics)
        // A flag is set if the declared type has it or the closure body is inferred to need it, so
        // a body inference never clears a declared async or throws.
        val asyncThrowsKind = SwiftAsyncThrowsKind.create(
            declaredType?.isAsync ?: false || closure.inferAsync(),
            declaredType?.isThrows ?: false || closure.inferThrowing()
        )
        val initialType = SwiftTypeFactory.getInstance().createFunctionType(
            domain, image, asyncThrowsKind, declaredType?.attributes ?: SwiftAttributesInfo.EMPTY)
        val originalToVariableMap = mutableMapOf<SwiftGenericParameterSymbol, SwiftType>()
        for (g in implicitGenerics) {
            val genericVariable = GenericVariable(g)
            originalToVariableMap[g] = genericVariable.swiftType
            genericVariables.add(genericVariable)
        }
        // Swaps each implicit generic symbol for its GenericVariable's type, so the equations
        // refer to solver variables rather than to the raw closure generics.
        type = SwiftSubstitutorImpl.create(originalToVariableMap).substitute(initialType) as SwiftFunctionType
        this.genericVariables = genericVariables
        val equation = SwiftExpectedTypeEquation(type, genericVariables, closure, comment = "closure expected type")
        val substitutedImage = type.image
        // The image stays unsubstituted only when it still contains a variable, normally the "R"
        // generic that buildImage adds last; the insertion order of the LinkedHashSet makes it the
        // last element.
        if (!SwiftSubstitutionUtil.isFullySubstitutedType(substitutedImage)) {
            val imageVariable = genericVariables.last()
            val signatureEquation = SwiftClosureSignatureEquation(closure, genericVariables,  imageVariable)
            equations = listOf(equation, signatureEquation)
        } else {
            equations = listOf(equation)
        }
    }

    override val value: SwiftType
        get() = type

    override val additionalEquations: List<Equation>
        get() = ArrayList()

    /**
     * Without exactly one expected type, the substituted type is returned as is; the same happens
     * if substitution yields a non-function type.
     */
    override fun inferResult(substitutor: SwiftSubstitutor): SwiftType {
        val type = substitutor.substitute(this.type)
        if (type is SwiftFunctionType) {
            val expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(closure, false)
            val expectedType = expectedTypes.singleOrNull()?.type
            if (expectedType !== null) {
                val expectedAttr = expectedType.resolveType() as? SwiftAttributedParameterFunctionType
                // A parameter attribute is carried over only when the expected type resolves to an
                // attributed-parameter function type and the closure allows result-builder
                // transformation; otherwise null is passed.
                val parameterAttribute = if (expectedAttr != null && closure.isAllowsResultBuilderTransformation()) {
                    expectedAttr.parameterAttribute
                } else {
                    null
                }
                return SwiftTypeFactory.getInstance().createFunctionType(type.domain,
                    type.image, type.asyncThrowsKind, expectedType.attributes, parameterAttribute)
            }
        }
        return type
    }

    /**
     * Peels wrappers repeatedly, so an expected ((Int) -> Void)? yields (Int) -> Void. Optional
     * components are resolved at each step, while inout/isolated components are taken as written.
     * Anything that is not a function after unwrapping gives null.
     */
    private fun unwrapExpectedFunction(info: SwiftExpectedTypeInfo): SwiftFunctionType? {
        var expectedType: SwiftType? = info.type.resolveType()
        while (true) {
            when (expectedType) {
                is SwiftOptionalType -> expectedType = expectedType.component.resolveType()
                is SwiftInoutIsolatedType -> expectedType = expectedType.component
                else -> break
            }
        }
        return if (expectedType is SwiftFunctionType) {
            expectedType
        } else {
            null
        }
    }


    /**
     * Only parameters whose type is exactly UNKNOWN get a generic. When none do, the declared
     * domain object itself is returned instead of a rebuilt copy.
     */
    private fun buildDomain(declaredType: SwiftFunctionType? , generics: MutableList<SwiftGenericParameterSymbol>): SwiftFunctionDomainType {
        if (declaredType == null) {
            return buildAnonymousDomain(generics, closure.inferAnonymousParametersAmount())
        } else {
            val builder = SwiftTypeFactory.getInstance()
            var isAnyUnknown = false
            val originalDomain = declaredType.domain
            val parameters = Array(originalDomain.itemCount()) {
                // Assumes every item of a declared closure domain is a ParameterItem whose
                // resolved symbol is a SwiftParameterSymbol; any other item makes the cast throw.
                val item = originalDomain[it] as SwiftFunctionDomainType.ParameterItem
                val type: SwiftType = item.swiftType
                if (type === SwiftType.UNKNOWN) {
                    isAnyUnknown = true
                    val parameter = item.resolveResult.symbol as SwiftParameterSymbol
                    // The hint joins "P", the index and the parameter name; for example, parameter
                    // 1 named x gives "P1x".
                    val hint = "P$it${parameter.name}"
                    val g = addGeneric(generics, SwiftClosureGeneric(closure, hint))
                    SwiftClosureParameterDomainItem(g, parameter)
                } else {
                    item
                }
            }
            return if (isAnyUnknown) {
                builder.createDomainTypeOfItems(parameters)
            } else {
                originalDomain
            }
        }
    }

    /**
     * Records the generic in the caller's collection so it is later substituted or erased, and
     * returns a class type that refers to it.
     */
    private fun addGeneric(collection: MutableCollection<in SwiftGenericParameterSymbol>, generic: SwiftClosureGeneric): SwiftClassType {
        collection.add(generic)
        return SwiftTypeFactory.getInstance().createClassType(generic)
    }

    private fun buildImage(declaredType: SwiftFunctionType?, generics: MutableList<SwiftGenericParameterSymbol>): SwiftType {
        val declaredImage = declaredType?.image
        // A closure with no statements is given a VOID return rather than a variable, so it adds
        // no "R" generic and no signature equation.
        if (declaredImage == null || declaredImage === SwiftType.UNKNOWN) {
            if (closure.statementSequence().none()) {
                return SwiftType.VOID
            }
            val image = SwiftClosureGeneric(closure, "R")
            return addGeneric(generics, image)
        } else {
            return declaredImage
        }
    }

    /**
     * Creates one generic per position, hinted P0, P1 and so on, each with a synthesized $-named
     * parameter symbol; a count of zero yields an empty domain.
     */
    private fun buildAnonymousDomain(generics: MutableCollection<in SwiftGenericParameterSymbol>, amountOfParameters: Int): SwiftFunctionDomainType {
        val params = Array(amountOfParameters) { i ->
            val hint = "P$i"
            val g = addGeneric(generics, SwiftClosureGeneric(closure, hint))
            SwiftClosureParameterDomainItem(g, createAnonymousParameterSymbol(i))
        }
        return SwiftTypeFactory.getInstance().createDomainTypeOfItems(params)
    }

    private fun createAnonymousParameterSymbol(index: Int): SwiftParameterSymbol {
        // The escaped dollar yields names such as "$0" and "$2", matching Swift's anonymous
        // closure arguments. The symbol is placed at the closure's start offset.
        val name = "\$$index"
        val props = SymbolProps(
            SwiftContext.of(closure),
            name,
            closure.startOffset,
            SwiftAttributesInfo.EMPTY,
            null
        )
        val typeInfo: SwiftVariableTypeInfo = SwiftClosureParameterTypeInfo(closure, index)
        return SwiftAnonymousClosureParameterSymbol(props, typeInfo, SwiftScopeFactory.toScope(closure))
    }

    /**
     * The candidate set is narrowed step by step. Zero or one expected type is used directly.
     * Among several, non-function types are dropped first, and then functions with fewer
     * parameters than this closure. For example, a one-parameter closure with candidates (Int) ->
     * Void, (Int, Int) -> Void and () -> Void keeps the first two and merges their results.
     */
    fun inferFallbackType(): SwiftType {
        val expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(closure, true)
        val returnType = if (expectedTypes.size <= 1) {
            inferFallbackType(expectedTypes.firstOrNull()?.let { unwrapExpectedFunction(it) })
        } else {
            val functions = expectedTypes.mapNotNull { unwrapExpectedFunction(it) }
            if (functions.size <= 1) {
                inferFallbackType(functions.firstOrNull())
            } else {
                val thisAmount = this.type.domain.itemCount()
                // Keeps candidates with at least thisAmount parameters, so merge can index
                // positions 0 to thisAmount - 1 in every inferred candidate.
                val matchingAmount = functions.filter { thisAmount <= it.domain.itemCount() }
                if (matchingAmount.size <= 1) {
                    inferFallbackType(matchingAmount.firstOrNull())
                } else {
                    merge(matchingAmount.map { inferFallbackType(it) }, thisAmount)
                }
            }
        }
        return returnType
    }

    /**
     * Each parameter position below upToParameter keeps its type only if every candidate agrees:
     * Int and Int gives Int, while Int and String gives UNKNOWN. The image is merged in the same
     * way. throws and async are set only when all candidates have them.
     */
    private fun merge(list: List<SwiftFunctionType>, upToParameter: Int): SwiftFunctionType {
        val domain = SwiftTypeFactory.getInstance().createDomainTypeOfItems(
            Array(upToParameter) {
                SwiftClosureParameterDomainItem(
                    list.asSequence().map { func -> func.domain[it].swiftType }.mergeIfEqual(),
                    createAnonymousParameterSymbol(it))
            }
        )
        val image = list.asSequence().map { it.image }.mergeIfEqual()
        val isThrows = list.all { it.isThrows }
        val isAsync = list.all { it.isAsync }
        return SwiftTypeFactory.getInstance().createFunctionType(domain, image, isThrows, isAsync)
    }

    private fun Sequence<SwiftType>.mergeIfEqual(): SwiftType {
        // An empty sequence or any disagreement gives UNKNOWN.
        return distinct().singleOrNull() ?: SwiftType.UNKNOWN
    }

    private fun inferFallbackType(expectedType: SwiftFunctionType?): SwiftFunctionType {
        var type = this.type
        // A copy is made, so anonymous generics added here for a different parameter count become
        // inference targets too, and are erased at the end without touching genericVariables.
        val variables = LinkedHashSet<SwiftGenericParameterSymbol>(genericVariables)
        if (expectedType != null) {
            // Only a closure without a written signature is re-shaped to the expected parameter
            // count, since its arity comes from inference and may differ.
            if (closure.closureSignature == null && expectedType.domain.itemCount() != type.domain.itemCount()) {
                val domain = buildAnonymousDomain(variables, expectedType.domain.itemCount())
                type = SwiftTypeFactory.getInstance().createFunctionType(
                    domain, type.image, type.asyncThrowsKind, type.attributes)
            }
            // The predicate limits inference to this closure's own variables. If the check fails
            // with null, the type stays unchanged and its variables are erased later.
            val helper = SwiftSubstitutorInferenceHelper(SwiftPlace.of(closure), SwiftCovariance.contravariant, false) {
                it in variables
            }
            val substitutor = helper.check(type, expectedType, SwiftSubstitutor.EMPTY)
            if (substitutor != null) {
                type = substitutor.substitute(type) as SwiftFunctionType
            }
        }
        val context = closure.symbolsManager.resolveContext
        try {
            if (closure.shouldInferReturnTypeFromBody()) {
                // The body inference goes through the resolve context's recursion guard with
                // CacheKind.Type. A null, SOFT or UNKNOWN result leaves the current image in
                // place.
                val restored = context.tryRecursiveInference(closure, type, CacheKind.Type, closure.project) {
                    closure.inferReturnTypeFromBody()
                }
                if (restored != null && restored !== SwiftType.SOFT && restored !== SwiftType.UNKNOWN) {
                    type = SwiftTypeFactory.getInstance().createFunctionType(
                        type.domain, restored, type.asyncThrowsKind, type.attributes)
                }
            } else if (SwiftReturnUtil.hasActiveVoidReturn(closure)) {
                // With no body-based inference, an active void return fixes the image to VOID
                // while the domain is kept.
                type = type.substitute(type.domain, SwiftType.VOID)
            }
        } catch (_: TooComplexInferenceException) {
        }
        return eraseInitialType(type, variables)
    }

    // Replaces every remaining inference variable with UNKNOWN
    private fun eraseInitialType(type: SwiftFunctionType, variables: Collection<SwiftGenericParameterSymbol>): SwiftFunctionType {
        // Variables already substituted no longer occur in the type, so only those still unsolved
        // become UNKNOWN.
        val associateWith = variables.associateWith { SwiftType.UNKNOWN }
        return SwiftSubstitutorImpl.create(associateWith).substitute(type) as SwiftFunctionType
    }
}
