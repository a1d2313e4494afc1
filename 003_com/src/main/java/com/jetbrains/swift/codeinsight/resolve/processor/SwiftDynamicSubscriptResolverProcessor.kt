/*
 * Resolves Swift `subscript(dynamicMember:)` candidates for dynamic member lookup and turns the
 * ones that survive into dynamic property symbols. The processor presents the reference as a call
 * with one `dynamicMember` argument. It ranks key-path subscripts above string-convertible ones.
 * It rejects key-path candidates whose root lacks a property named `propertyName` or whose value
 * type fits neither that property nor a generic value. It also adds inference equations for
 * generic value types and, after mutation inference, checks that writes are allowed.
 * `dynamicMemberResults` builds its output from the processor's collected `results`, so it only
 * means something once resolution has filled them.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.openapi.util.Ref
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.InferenceFail
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftDelegatingCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.resolvesToGenericValue
import com.jetbrains.swift.psi.impl.types.substitution.SwiftConversionCost
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSettableVariableSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftDynamicPropertySymbol
import com.jetbrains.swift.codeinsight.resolve.processClassTypeMembers
import com.jetbrains.swift.codeinsight.resolve.recursive.createGenericValue
import com.jetbrains.swift.psi.impl.types.extractKeyPathParameters
import com.jetbrains.swift.psi.impl.types.isWritableKeyPath
import com.jetbrains.swift.codeinsight.resolve.reference.accessControlContext

/**
 * A resolving processor for `subscript(dynamicMember:)` candidates used by
 * dynamic member lookup.
 *
 * The subscript parameter is either string-convertible or a key path. For
 * key-path subscripts the underlying property of the key path root is looked up
 * by [propertyName].
 */
class SwiftDynamicSubscriptResolverProcessor(
    ref: SwiftReferenceExpression, callInfo: SwiftCallableReferenceInfo,
    private val propertyName: String?
) : SwiftSubscriptResolverProcessor(SwiftPlace.of(ref), SwiftDynamicCallInfo(callInfo), -1, propertyName != null) {

    /**
     * The `ExpressibleByStringLiteral` class type, created in the reference's context;
     * `isAssignableFrom` against it is how every check here tells string-based subscripts from
     * key-path ones.
     */
    private val stringConvertible: SwiftClassType =
        SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftExpressibleByStringLiteral, SwiftContext.of(ref))

    /**
     * Ranks candidates using the same single-`dynamicMember` call info as the processor, so the
     * comparison sees the same argument list that candidate checking does.
     */
    override val filteringStrategy: SwiftFilteringStrategy<SwiftSubscriptSymbol> =
        object : SwiftCallableFilteringStrategy<SwiftSubscriptSymbol>(place, SwiftDynamicCallInfo(callInfo)) {

            override fun compareAccessibleResults(symbolResult1: SwiftSymbolResult<out SwiftSubscriptSymbol>,
                                                  symbolResult2: SwiftSymbolResult<out SwiftSubscriptSymbol>,
                                                  resolveState: SwiftFilteringStrategy.ResolveState): SwiftComparingFilteringStrategy.Dominance {
                val symbol1 = symbolResult1.symbol
                val symbol2 = symbolResult2.symbol

                // Either type is null when a subscript does not take exactly one `dynamicMember`
                // parameter; the string and key-path rule is then skipped.
                val paramType1 = getDynamicMemberParameterType(symbol1.swiftDeclaredType)
                val paramType2 = getDynamicMemberParameterType(symbol2.swiftDeclaredType)

                // String-based subscripts lose to key-path subscripts
                if (paramType1 != null && paramType2 != null) {
                    val isStringLiteralSubscript1 = stringConvertible.isAssignableFrom(paramType1, context)
                    val isStringLiteralSubscript2 = stringConvertible.isAssignableFrom(paramType2, context)
                    // For example, `subscript(dynamicMember: String)` compared with
                    // `subscript(dynamicMember: KeyPath<T, V>)` gives Less for the first, and More
                    // when the order is reversed.
                    if (isStringLiteralSubscript1 && !isStringLiteralSubscript2) {
                        return SwiftComparingFilteringStrategy.Dominance.Less
                    }
                    if (!isStringLiteralSubscript1 && isStringLiteralSubscript2) {
                        return SwiftComparingFilteringStrategy.Dominance.More
                    }
                }

                // Reached when both parameters are string-convertible, both are not, or either is
                // missing; the general callable ranking decides.
                return super.compareAccessibleResults(symbolResult1, symbolResult2, resolveState)
            }
        }

    override fun checkSubstitutedCandidate(symbol: SwiftSubscriptSymbol, substitutor: SwiftSubstitutor,
                                           expectedType: SwiftExpectedTypeInfo?, arguments: SwiftTupleType?,
                                           expectedTypeConversionCost: Ref<SwiftConversionCost>?,
                                           isInStaticContext: Boolean): SwiftResolveResult.Validity {
        // First, find the `dynamicMember` parameter type
        val paramType = getDynamicMemberParameterType(symbol.swiftDeclaredType) ?: return SwiftResolveResult.Validity.INVALID

        // For key-path subscripts, make sure the key path root has the property and the value type fits it
        if (checkTypes && !isStringConvertible(paramType)) {
            // A parameter that is not string-convertible must be a key path; when no root and
            // value can be extracted from it, the candidate is INVALID.
            val (root, value) = extractKeyPathParameters(paramType, project) ?: return SwiftResolveResult.Validity.INVALID

            // The root is substituted before the member lookup, so a generic root is looked up on
            // its inferred type; a missing root or property makes the candidate INVALID.
            val property = root?.let { findUnderlyingProperty(substitutor.substitute(it)) } ?: return SwiftResolveResult.Validity.INVALID

            val substitutedValue = value?.let { substitutor.substitute(it) } ?: return SwiftResolveResult.Validity.INVALID

            // The value type is accepted when it equals the property's type in this place, or when
            // it is still a generic value that the equation from `addEquations` will infer. Both
            // branches report an inaccessible property as a separate validity rather than INVALID.
            when {
                substitutedValue.equalsInContext(property.swiftType, place) -> {
                    if (!isAccessible(property)) {
                        return SwiftResolveResult.Validity.INACCESSIBLE_DYNAMIC_PROPERTY
                    }
                }
                substitutedValue.resolvesToGenericValue() -> {
                    if (!isAccessible(property)) {
                        return SwiftResolveResult.Validity.INACCESSIBLE_DYNAMIC_PROPERTY
                    }
                }
                else -> return SwiftResolveResult.Validity.INVALID
            }
        }

        // Once the key-path checks pass, or are skipped, the usual subscript checks decide the
        // result.
        return super.checkSubstitutedCandidate(symbol, substitutor, expectedType, arguments, expectedTypeConversionCost, isInStaticContext)
    }

    /**
     * Gets the parameter type for a `dynamicMember` parameter, if there is one.
     */
    private fun getDynamicMemberParameterType(functionType: SwiftFunctionType): SwiftType? {
        // Only a domain with exactly one item qualifies; a subscript with two parameters returns
        // null even if one of them is labelled `dynamicMember`.
        val domain = functionType.domain
        if (domain.itemCount() != 1) {
            return null
        }

        // The external label must be exactly `dynamicMember`; an unlabelled parameter or a
        // parameter with any other label yields null.
        val identifier = (domain[0] as SwiftFunctionDomainType.ParameterItem).externalName
        if (identifier != "dynamicMember") {
            return null
        }

        // The declared type is resolved before it is returned, so callers compare and extract from
        // the resolved form.
        return domain[0].swiftType.resolveType()
    }

    /**
     * Same string-literal test as in the comparator, but evaluated against this processor's place.
     */
    private fun isStringConvertible(type: SwiftType): Boolean = stringConvertible.isAssignableFrom(type, place)

    /**
     * Finds the property for which this dynamic subscript was created. If there
     * is more than 1 property of the same name, selects the first one.
     */
    private fun findUnderlyingProperty(containingType: SwiftType): SwiftVariableSymbol? =
        findUnderlyingProperties(containingType).firstOrNull()

    /**
     * Finds all properties to which this dynamic subscript could
     * resolve.
     */
    private fun findUnderlyingProperties(containingType: SwiftType): List<SwiftVariableSymbol> {
        // Only a class type can supply properties; a root that resolves to any other kind of type
        // yields an empty list.
        val fullContainingType = containingType.resolveType() as? SwiftClassType ?: return emptyList()

        // Collects property declarations that match `propertyName`; other declaration kinds are
        // excluded.
        val properties = CollectingSymbolProcessor<SwiftVariableSymbol>(propertyName, place,
            SwiftDeclarationKind.property.asEnumSet())
        // Members are walked from an initial resolve state, and the order of `collectedSymbols`
        // decides which property `findUnderlyingProperty` picks as the first.
        processClassTypeMembers(fullContainingType, properties, ResolveState.initial())

        return properties.collectedSymbols
    }

    override fun <K : SwiftSubscriptSymbol> inferMutabilityAndCheck(originalResult: SwiftSymbolResult<K>,
                                                               resolveContext: RecursiveResolveContext): SwiftSymbolResult<K> {
        // The base mutability inference runs first; the checks below only make its result stricter
        // for writes.
        var result = super.inferMutabilityAndCheck(originalResult, resolveContext)

        // INVALID results and runs without `checkTypes` are returned unchanged.
        if (result.validity == SwiftResolveResult.Validity.INVALID || !checkTypes) {
            return result
        }

        // Only mutated results, such as an assignment through the dynamic member, need write
        // checks; reads pass through.
        if (result.mutatingState?.isMutated == true) {
            val paramType = getDynamicMemberParameterType(result.symbol.swiftDeclaredType)
            // String-based subscripts have no key path or underlying property to check, so they
            // skip these rules.
            if (paramType != null && !stringConvertible.isAssignableFrom(paramType, place)) {

                // Key path must be writable
                if (!paramType.isWritableKeyPath(project)) {
                    // A key path that is not writable invalidates the result, but the checks go
                    // on, so the property rules below can still change the validity.
                    result = result.invalidate()
                }

                // The root is substituted with this result's substitutor before the lookup, as in
                // `checkSubstitutedCandidate`.
                val property = extractKeyPathParameters(paramType, project)?.root
                    ?.let { findUnderlyingProperty(result.substitutor.substitute(it)) }

                if (property != null) {

                    // Property must be settable
                    if (property is SwiftSettableVariableSymbol && property.isReadOnly) {
                        // Only a settable-variable symbol carries `isReadOnly`; other variable
                        // symbols are not rejected by this rule.
                        result = result.invalidate()
                    }

                    // And accessible
                    if (result.validity != SwiftResolveResult.Validity.INACCESSIBLE_DYNAMIC_PROPERTY &&
                        !callInfo.accessControlContext.canAccess(property, true)) {
                        // Skipped when the property was already reported as inaccessible;
                        // otherwise the setter problem is merged into the existing validity
                        // instead of replacing it.
                        result = result.withValidity(result.validity
                            .merge(SwiftResolveResult.Validity.INACCESSIBLE_DYNAMIC_PROPERTY_SETTER))
                    }
                }
            }
        }

        return result
    }

    /**
     * Call info that treats the reference as a call with a single
     * `dynamicMember` argument.
     */
    class SwiftDynamicCallInfo(callInfo: SwiftCallableReferenceInfo) : SwiftDelegatingCallableReferenceInfo(callInfo) {
        /**
         * Always a call, so the subscript machinery matches candidates against an argument list
         * even though the source has none.
         */
        override fun isCall(): Boolean = true

        /**
         * Ignores `upToArgument` and `inferTypes` and always returns a one-item tuple.
         */
        override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType {
            // The only argument is the `dynamicMember` one, with a soft type
            val wrappedItem = object : SwiftSequencedType.Item {
                // The item has the SOFT type, no initializer and an empty resolve result; its
                // `dynamicMember` label is what pairs it with the parameter that
                // `getDynamicMemberParameterType` looks for.
                override fun getSwiftType(): SwiftType = SwiftType.SOFT

                override fun getExternalName(): String = "dynamicMember"

                override fun getInitializer(): SwiftExpression? = null

                override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> = SwiftResolveResult.empty()
            }
            return SwiftTypeFactory.getInstance().createTupleTypeOfItems(listOf(wrappedItem))
        }
    }

    /**
     * Uses `addEquations` as the hook that adds equations to each generic value, and wraps a
     * single result as a one-element list.
     */
    override fun <K : SwiftSubscriptSymbol> createGenericValue(result: SwiftSymbolResult<K>): GenericValue<List<SwiftSymbolResult<K>>, SwiftSymbolResult<K>>
        = createGenericValue(result, callInfo, place, { listOf(it) }, genericHelper, this::addEquations)

    /**
     * Adds an equation that infers the value type of a key path parameter
     * from the type of the underlying property of the key path root.
     */
    private fun addEquations(equations: MutableList<Equation>, type: SwiftType) {
        // Non-function types, and function types without a `dynamicMember` parameter, add no
        // equation.
        val paramType = if (type is SwiftFunctionType) {
            getDynamicMemberParameterType(type)
        } else {
            return
        } ?: return

        // A string-based subscript has no value type to infer.
        if (stringConvertible.isAssignableFrom(paramType, place)) {
            return
        }

        val (root, value) = extractKeyPathParameters(paramType, project) ?: return
        if (root == null || value == null) {
            return
        }

        // A value type that is already fully substituted, such as the `Int` in `KeyPath<Root,
        // Int>`, needs no equation.
        if (SwiftSubstitutionUtil.isFullySubstitutedType(value)) {
            return
        }

        // The property is looked up only when the solver evaluates this equation. A missing
        // property throws InferenceFail, and the invariant expected type requires the value to be
        // exactly the property's type.
        val equation = LazyTypeEquation(value as SwiftTypeObject, { _: SwiftPartialSubstitutor ->
            val property = findUnderlyingProperty(root) ?: throw InferenceFail("KeyPath Root does not have property")
            SwiftExpectedTypeInfo.invariant(property.swiftType)
        }, context = place, comment = "dynamic key-path property underlying property type")
        equations.add(equation)
    }

    /**
     * Rebuilt from `results` on each access, giving one symbol per result when `propertyName` is
     * set, or one per matching root property when it is not.
     */
    val dynamicMemberResults: List<SwiftSymbolResult<SwiftDynamicPropertySymbol>>
        get() {
            val result = ArrayList<SwiftSymbolResult<SwiftDynamicPropertySymbol>>()

            for (symbolResult in results) {
                val substitutor = symbolResult.substitutor
                // Asserted non-null, so a result without a `dynamicMember` parameter throws here.
                val paramType = getDynamicMemberParameterType(symbolResult.symbol.swiftDeclaredType)!!
                val isStringLiteralSubscript = stringConvertible.isAssignableFrom(paramType, place)

                // With a name there is one symbol per result: string subscripts get no underlying
                // property, and key-path subscripts get the first matching property of the
                // substituted root.
                if (propertyName != null) {
                    // Property name given, so just find the single property
                    val property = if (isStringLiteralSubscript) {
                        null
                    } else {
                        val kpParams = extractKeyPathParameters(paramType, project)
                        kpParams?.root?.let {
                            // Throws if the substituted root has no property with that name.
                            findUnderlyingProperty(substitutor.substitute(it))!!
                        }
                    }

                    addResult(result, propertyName, property, symbolResult)
                    continue
                }

                // Without a name, string-based subscripts contribute nothing, because they have no
                // root whose properties could be listed.
                if (isStringLiteralSubscript) {
                    continue
                }

                val kpParams = extractKeyPathParameters(paramType, project) ?: continue
                val (kpRoot, kpValue) = kpParams
                if (kpValue == null) {
                    continue
                }

                val substitutedValue = substitutor.substitute(kpValue)

                // For example, `KeyPath<Root, Int>` keeps only the root's properties equal to
                // `Int`, while a value that is still generic keeps every property of the root.
                val filterByValue = !substitutedValue.resolvesToGenericValue()

                if (kpRoot == null) {
                    continue
                }

                // Each property that passes the filter becomes its own symbol, named after that
                // property.
                val properties = findUnderlyingProperties(substitutor.substitute(kpRoot))
                for (property in properties) {

                    // Check the value of the key path corresponds to the desired type
                    if (!filterByValue || substitutedValue.equalsInContext(property.swiftType, place)) {
                        addResult(result, property.name, property, symbolResult)
                    }
                }
            }

            return result
        }

    /**
     * Copies the subscript result's substitutor, mutating state and validity into the new symbol,
     * so write and access checks carry over. `property` is null for string subscripts.
     */
    private fun addResult(target: MutableList<SwiftSymbolResult<SwiftDynamicPropertySymbol>>,
                          name: String, property: SwiftVariableSymbol?,
                          result: SwiftSymbolResult<out SwiftSubscriptSymbol>) {
        val symbol = SwiftDynamicPropertySymbol(name, result.symbol, property)
        val symbolResult = SwiftSymbolResult.create(
            symbol, result.substitutor, result.mutatingState, result.validity)
        target.add(symbolResult)
    }
}
