/*
 * Keeps member symbols grouped by name and answers whether the set already holds a symbol, an
 * implementation of it, or something it implements. Every query looks only at stored symbols with
 * the same name, then applies checkCouldInherit with the arguments in a set order. Callables are
 * compared through SwiftSearchUtil using their substitutors from substitutorCache. Properties
 * match when they agree on being static.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.util.Processor
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.search.SwiftSearchUtil
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol

class SwiftMemberSymbolSet(val substitutorCache: Map<SwiftMemberSymbol, SwiftSubstitutor>) {
    /**
     * Keyed by name, so each lookup scans only same-named candidates.
     */
    private val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()

    fun add(memberSymbol: SwiftMemberSymbol): Boolean {
        if (contains(memberSymbol)) {
            return false
        }
        members.add(memberSymbol.name, memberSymbol)
        return true
    }

    /**
     * Unlike add, this rejects the symbol when a stored one could implement it, not only when an
     * equal symbol is stored.
     */
    fun addUnlessContainsImplementation(memberSymbol: SwiftMemberSymbol): Boolean {
        if (containsImplementationOf(memberSymbol)) {
            return false
        }
        members.add(memberSymbol.name, memberSymbol)
        return true
    }

    fun contains(memberSymbol: SwiftMemberSymbol): Boolean {
        return members[memberSymbol.name].contains(memberSymbol)
    }

    /**
     * Here the stored symbol is the base and memberSymbol the implementation, which is the reverse
     * of containsImplementationOf.
     */
    fun containsSymbolImplementedBy(memberSymbol: SwiftMemberSymbol): Boolean {
        return members[memberSymbol.name].any { checkCouldInherit(it, memberSymbol) }
    }

    fun containsImplementationOf(memberSymbol: SwiftMemberSymbol): Boolean {
        return members[memberSymbol.name].any { checkCouldInherit(memberSymbol, it) }
    }

    fun implementationsOf(memberSymbol: SwiftMemberSymbol): List<SwiftMemberSymbol> {
        return members[memberSymbol.name].filter { checkCouldInherit(memberSymbol, it) }
    }

    fun containsNonSyntheticImplementationOf(memberSymbol: SwiftMemberSymbol): Boolean {
        return members[memberSymbol.name].any { !it.isSynthetic && checkCouldInherit(memberSymbol, it) }
    }

    /**
     * A duplicate is a different stored symbol that could inherit in both directions.
     */
    fun containsDuplicateOf(memberSymbol: SwiftMemberSymbol): Boolean {
        return members[memberSymbol.name].any {
            it != memberSymbol && checkCouldInherit(memberSymbol, it) && checkCouldInherit(it, memberSymbol)
        }
    }

    fun checkCouldInherit(base: SwiftMemberSymbol, impl: SwiftMemberSymbol): Boolean {
        if (base.name != impl.name) {
            return false
        }
        if (base is SwiftCallableSymbol && impl is SwiftCallableSymbol) {
            // A callable with no cached substitutor makes this throw, so the cache must cover
            // every callable that is added or queried.
            val baseSubst = substitutorCache[base]!!
            val implSubst = substitutorCache[impl]!!
            return SwiftSearchUtil.checkCouldInherit(base, impl, baseSubst, implSubst)
        }
        if (base is SwiftPropertySymbol && impl is SwiftPropertySymbol) {
            return base.isStatic == impl.isStatic
        }
        // Mixed kinds, such as a callable against a property, never match.
        return false
    }

    fun process(processor: Processor<SwiftMemberSymbol>) {
        members.processAllValues(processor)
    }
}
