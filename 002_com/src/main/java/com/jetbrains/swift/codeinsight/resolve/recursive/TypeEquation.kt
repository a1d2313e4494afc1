/*
 * Gives default behaviour to equations that relate a declared type to an actual type under a
 * Relation. resolve infers bindings for GenericVariable symbols and throws InferenceFail when none
 * fit. applySubstitutor yields a ConcreteTypeEquation with the actual type substituted, and check
 * verifies that a finished substitutor satisfies the relation.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.util.Condition
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericSymbol

internal interface TypeEquation : Equation {
    val declaration: SwiftType
    val kind: Relation

    override fun resolve(): SwiftSubstitutor {
        // The flag is false only for conforms, and only symbols that are GenericVariable count as
        // inferable.
        val helper = SwiftSubstitutorInferenceHelper(context, kind != Relation.conforms,
                Condition<SwiftGenericSymbol> { it is GenericVariable })
        val inferred = actualType
        return helper.check(declaration, inferred, SwiftSubstitutor.EMPTY)
               ?: throw InferenceFail("decl: " + declaration.canonicalText + " actual: " + inferred.canonicalText)
    }

    override fun applySubstitutor(substitutor: SwiftSubstitutor, partialSubstitutions: MultiMap<GenericVariable,
            Substitution>): Equation {
        val inferred = actualType
        checkTypeIsNotUnknown(inferred)
        // Only the actual type is substituted and the partial map is unused; the declaration keeps
        // its variables so resolve can still solve them.
        val type = substitutor.substitute(inferred)
        return ConcreteTypeEquation(declaration, type, kind, context)
    }

    override fun check(substitutor: SwiftSubstitutor) {
        val inferred = actualType
        checkTypeIsNotUnknown(inferred)
        val a = substitutor.substitute(inferred)
        val d = substitutor.substitute(declaration)
        val accepted = when (kind) {
            // For conforms, the actual type must be assignable from the declaration, the reverse
            // of assignable.
            Relation.conforms -> a.isAssignableFrom(d, context)
            Relation.equal -> d == a
            Relation.assignable -> d.isAssignableFrom(a, context)
        }
        if (!accepted) {
            throw InferenceFail("decl: " + d.canonicalText + ", actual: " + a.canonicalText)
        }
    }

    /**
     * Only the declaration's variables count, and ResolveSession compares a resolve's binding
     * count to this size.
     */
    override val variables: Set<GenericVariable>
        get() = SwiftSubstitutionUtil.collectUsedGenericVariables(declaration)
}
