/*
 * Binds a symbol's generic parameters during resolution. When the reference carries explicit
 * generic arguments, the parameters are bound to those arguments. When the symbol is one of the
 * types enclosing the reference place, each parameter is bound to its own type.
 * substituteExplicitGenerics adds these bindings straight to a substitutor, while
 * createExplicitGenericEquation builds an equation that pairs a tuple of variable types with a
 * tuple of arguments. Both check for explicit arguments first and only then for a context type.
 * containingClasses is worked out once per helper, by walking outward from the place's containing
 * member.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.isPlainReference

class SwiftGenericHelper<T : SwiftSymbol>(private val genericReferenceInfo: SwiftGenericReferenceInfo,
                                          private val place: SwiftPlace) {


    /**
     * A symbol that matches neither case gets the partial substitutor back unchanged. So does a
     * symbol with explicit arguments that is not a generic owner, unless it is a context type.
     */
    fun substituteExplicitGenerics(symbol: T, partialSubstitutor: SwiftSubstitutor): SwiftSubstitutor {
        when {
            symbol is SwiftGenericOwnerSymbol && genericReferenceInfo.hasExplicitGenerics -> {
                return addExplicitGenerics(partialSubstitutor, symbol)
            }
            symbol is SwiftTypeSymbol && isContextType(symbol) -> {
                return addImplicitGenerics(partialSubstitutor, symbol)
            }
            else -> {
                return partialSubstitutor
            }
        }
    }

    /**
     * Unlike substituteExplicitGenerics, the explicit branch here does not check the symbol's
     * type. It returns null when there are no explicit arguments and the symbol is not a context
     * type.
     */
    fun createExplicitGenericEquation(context: SwiftContext,
                                      variables: LinkedHashSet<GenericVariable>,
                                      symbol: T): Equation? {
        when {
            genericReferenceInfo.hasExplicitGenerics -> {
                return LazyTypeEquation(declaration = buildGenericParameters(variables),
                        lazyActualType = { buildGenericArguments() },
                        variables = variables,
                        context = context,
                        comment = "explicit generic arguments")
            }
            symbol is SwiftTypeSymbol && isContextType(symbol) -> {
                return ConcreteTypeEquation(declaration = buildGenericParameters(variables),
                        actualType = buildImplicitGenericArguments(variables),
                        variables = variables,
                        context = context,
                        comment = "implicit generic arguments")
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Inside its own declaration a type's parameters stand for themselves: for Box<T>, the
     * variable for T is matched with T's original type.
     */
    private fun buildImplicitGenericArguments(variables: LinkedHashSet<GenericVariable>): SwiftExpectedTypeInfo {
        val swiftType = SwiftTypeFactory.getInstance()
                .createTupleType(variables.map { it.originalGenericParameter.swiftType })

        return SwiftExpectedTypeInfo.invariant(swiftType)
    }

    /**
     * Because LinkedHashSet keeps insertion order, element i of this tuple lines up with element i
     * of the argument tuple.
     */
    private fun buildGenericParameters(variables: LinkedHashSet<GenericVariable>): SwiftTupleType {
        return SwiftTypeFactory.getInstance().createTupleType(variables.map { it.swiftType })
    }

    private fun buildGenericArguments(): SwiftExpectedTypeInfo {
        val generics = genericReferenceInfo.explicitGenericArguments
        val swiftType = SwiftTypeFactory.getInstance().createTupleType(generics)
        return SwiftExpectedTypeInfo.invariant(swiftType)
    }

    /**
     * Binds each parameter to its own type. Any binding already in the partial substitutor for
     * that parameter is passed through withSubstitution again.
     */
    private fun addImplicitGenerics(partialSubstitutor: SwiftSubstitutor,
                                    symbol: SwiftTypeSymbol): SwiftSubstitutor {
        val genericParams = symbol.genericParameters
        if (genericParams.isEmpty()) {
            return partialSubstitutor
        }

        var substitutor = partialSubstitutor
        for (genericParam in genericParams) {
            substitutor = substitutor.withSubstitution(genericParam, genericParam.swiftType)
        }
        return substitutor
    }

    /**
     * Parameters and arguments are paired by position, up to the shorter list. With parameters [K,
     * V] and the single argument Int, only K := Int is added, and V keeps whatever the partial
     * substitutor had. Extra arguments are ignored.
     */
    private fun addExplicitGenerics(partialSubstitutor: SwiftSubstitutor,
                                    symbol: SwiftGenericOwnerSymbol): SwiftSubstitutor {
        var substitutor = partialSubstitutor
        val genericParams = symbol.effectiveGenericParameters
        val generics = genericReferenceInfo.explicitGenericArguments
        val size = minOf(genericParams.size, generics.size)

        // When either list is empty, size is 0 and the range 0..-1 has no elements, so nothing is
        // added.
        for (index in 0..size - 1) {
            val genericParam = genericParams[index]
            substitutor = substitutor.withSubstitution(genericParam, generics[index])
        }
        return substitutor
    }

    private fun isContextType(symbol: SwiftTypeSymbol) = containingClasses.contains(symbol)

    /**
     * Computed at most once per helper, on first use. It holds every type that encloses the place,
     * including the types extended by enclosing extensions.
     */
    private val containingClasses: Set<SwiftTypeSymbol> by lazy {
        // Do not bother searching symbol hierarchy for type-like accesses
        val place = this.place.place
        if (place == null || isPlainReferenceTypeElement(place)) {
            return@lazy setOf<SwiftTypeSymbol>()
        }
        val project = place.project
        // Search in symbol scope
        val resolveService = SwiftResolveService.getInstance(project)
        // Without a containing member symbol there is no hierarchy to walk, so no type counts as a
        // context type.
        val baseSymbol = resolveService.getContainingMemberSymbol(place)
                ?: return@lazy setOf<SwiftTypeSymbol>()

        val set = HashSet<SwiftTypeSymbol>()
        // The walk runs from the innermost member outward and stops when a symbol has no
        // containing type.
        var entry: SwiftMemberSymbol? = baseSymbol
        while (entry != null) {
            when (entry) {
                is SwiftExtensionSymbol -> {
                    // Code inside an extension of Foo treats Foo as a context type. If the base
                    // type cannot be resolved, nothing is added.
                    entry.resolveBaseTypeSymbol()?.apply {
                        set.add(this)
                    }
                }
                is SwiftTypeSymbol -> set.add(entry)
            }

            entry = entry.containingTypeSymbol as SwiftMemberSymbol?
        }
        set
    }

    /**
     * A plain reference type element is a type-like access, so the lazy set skips the hierarchy
     * search for it.
     */
    private fun isPlainReferenceTypeElement(psi: PsiElement): Boolean {
        return psi is SwiftReferenceTypeElement && psi.isPlainReference()
    }
}
