/*
 * Implements the update operations of a substitutor without changing the receiver. Each
 * with-method returns this when nothing changes; otherwise it builds a new SwiftSubstitutorImpl
 * from the two substitution maps and the two self symbols. Substitution dispatches on the kind of
 * type. The place-aware variant first decides whether protocol Self must stay unsubstituted.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

abstract class SwiftAbstractSubstitutor : SwiftSubstitutor {
    override fun withSubstitution(symbol: SwiftGenericSymbol, mapping: SwiftType): SwiftSubstitutor {
        // A SOFT mapping is dropped, and this substitutor is returned unchanged.
        if (mapping === SwiftType.SOFT) return this
        // Generic parameters are keyed by symbol. Any other generic symbol goes into the
        // associated-type map keyed by its name, which must be non-null or the call throws.
        if (symbol is SwiftGenericParameterSymbol) {
            // The map is copied before the put so the receiver's map stays unchanged when it is
            // handed to createWithoutCopying.
            val map = genericParameterSubstitutionMap.toMutableMap()
            map[symbol] = mapping
            return SwiftSubstitutorImpl.createWithoutCopying(map, associatedTypeSubstitutionMap, self, parameterSelf)
        }
        val map = associatedTypeSubstitutionMap.toMutableMap()
        map[symbol.name!!] = mapping
        return SwiftSubstitutorImpl.createWithoutCopying(genericParameterSubstitutionMap, map, self, parameterSelf)
    }

    override fun withSelf(selfSymbol: SwiftTypeSymbol?): SwiftSubstitutor {
        return if (selfSymbol === self) this
        else SwiftSubstitutorImpl.createWithoutCopying(genericParameterSubstitutionMap, associatedTypeSubstitutionMap, selfSymbol, parameterSelf)
    }

    override fun withParameterSelf(parameterSelf: SwiftTypeSymbol?): SwiftSubstitutor {
        return if (parameterSelf === this.parameterSelf) this
        else SwiftSubstitutorImpl.createWithoutCopying(genericParameterSubstitutionMap, associatedTypeSubstitutionMap, self, parameterSelf)
    }

    /**
     * Sets self and parameterSelf to the same symbol; passing null clears both.
     */
    override fun withSelves(self: SwiftTypeSymbol?): SwiftSubstitutor = withSelf(self).withParameterSelf(self)

    override fun substitute(type: SwiftTypeObject): SwiftTypeObject {
        return when (type) {
            is SwiftFunctionDomainType -> substitute(type)
            else -> substitute(type as SwiftType)
        }
    }

    override fun substitute(type: SwiftFunctionType, place: SwiftPlace): SwiftFunctionType =
        substitute(type as SwiftType, place) as SwiftFunctionType

    override fun substitute(type: SwiftType, place: SwiftPlace): SwiftType {
        // inside an extension, Self of a protocol is left unsubstituted
        val selfSymbol = if (self is SwiftProtocolSymbol || parameterSelf is SwiftProtocolSymbol)
            // The lookup is strict, so it starts above place and finds the nearest enclosing type
            // declaration. When that declaration is an extension, both selves are cleared before
            // substituting.
            place.place?.let { PsiTreeUtil.getParentOfType(it, SwiftTypeDeclaration::class.java, true) }
        else
            null
        return if (selfSymbol is SwiftExtensionDeclaration)
            withSelves(null).substitute(type)
        else
            substitute(type)
    }
}
