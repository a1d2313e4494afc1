/*
 * Defers an equation on the expected type at a PSI place until a partial substitutor is available,
 * then turns it into a ConcreteTypeEquation. applySubstitutor asks the expected-type provider for
 * the place's types under that substitutor and reduces them to a single info. It then substitutes
 * that info fully and checks it. When unwrapOptional is set and the result is contravariant, it
 * also unwraps an optional.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTypeObject
import org.jetbrains.annotations.NonNls

open class SwiftExpectedTypeEquation @JvmOverloads constructor(private val declaration: SwiftTypeObject, override val variables: Set<GenericVariable>, private val place: PsiElement, private val unwrapOptional: Boolean = false, @NonNls override val comment: String)
    : Equation {

    override fun applySubstitutor(partialSubstitutor: SwiftPartialSubstitutor): SubstitutedEquation {
        val elementExpectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(place, false, partialSubstitutor)
        
        val expectedType = SwiftExpectedTypeInfo.extractSingleInfo(elementExpectedTypes)

        var subsTuple = partialSubstitutor.substituteFull(expectedType)

        // The result is discarded; checkType matters only through any exception it throws, which
        // is how an override such as the additional equation rejects an unknown type.
        checkType(subsTuple)

        // Only contravariant results are unwrapped, and the replacement is rebuilt as
        // contravariant, so the covariance is kept.
        if (unwrapOptional && subsTuple.covariance == SwiftCovariance.contravariant) {
            subsTuple = SwiftExpectedTypeInfo.contravariant(subsTuple.type.unwrapOptional())
        }
        
        return ConcreteTypeEquation(declaration, subsTuple, variables, SwiftPlace.of(place), comment);
    }

    protected open fun checkType(value: SwiftExpectedTypeInfo) = checkTypeIsNotUnknown(value.type)

    override fun toString(): String = "LazyExpectedTypeEquation(${declaration.presentableText}, ${StringUtil.trimMiddle(place.text, 20)}, $comment)"
}
