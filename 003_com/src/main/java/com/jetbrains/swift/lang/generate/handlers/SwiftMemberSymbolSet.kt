/*
 * Holds member symbols in buckets keyed by name and answers inheritance questions about them.
 * Every query looks only at stored members sharing the given symbol's name. It delegates the
 * comparisons to the inheritance service, always relative to the inheritor type given at
 * construction.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.util.Processor
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftMemberSymbolSet(private val inheritorTypeSymbol: SwiftTypeSymbol,
                         private val inheritanceService: SwiftInheritanceService) {

    /**
     * Each name maps to its bucket of same-named symbols.
     */
    private val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()

    fun add(memberSymbol: SwiftMemberSymbol): Boolean {
        // A symbol already in its name's bucket is rejected, which returns false and leaves the
        // set unchanged.
        if (contains(memberSymbol)) return false

        members.add(memberSymbol.name, memberSymbol)
        return true
    }

    operator fun contains(memberSymbol: SwiftMemberSymbol) = memberSymbol in members[memberSymbol.name]

    /**
     * Here the stored member plays the base and the argument plays the implementation, the reverse
     * of the next two queries.
     */
    fun containsSymbolImplementedBy(implSymbol: SwiftMemberSymbol) = members[implSymbol.name].any { checkCouldInherit(it, implSymbol) }

    fun containsImplementationOf(baseSymbol: SwiftMemberSymbol) = members[baseSymbol.name].any { checkCouldInherit(baseSymbol, it) }

    fun implementationsOf(baseSymbol: SwiftMemberSymbol) = members[baseSymbol.name].filter { checkCouldInherit(baseSymbol, it) }

    fun containsNonSyntheticImplementationOf(baseSymbol: SwiftMemberSymbol) =
            members[baseSymbol.name].any { !it.isSynthetic && checkCouldInherit(baseSymbol, it) }

    /** True if another member with the same name could inherit this one and vice versa. */
    fun containsDuplicateOf(memberSymbol: SwiftMemberSymbol) =
            members[memberSymbol.name].any { it !== memberSymbol && checkCouldInherit(memberSymbol, it) && checkCouldInherit(it, memberSymbol) }

    /** Like [containsDuplicateOf], but only where neither member actually inherits the other. */
    fun containsAmbiguousDuplicateOf(memberSymbol: SwiftMemberSymbol) =
            members[memberSymbol.name].any {
                // Both inheritance directions are checked and excluded, so only pairs that are
                // interchangeable yet unrelated count.
                it !== memberSymbol && !inheritanceService.checkInheriting(memberSymbol, it, inheritorTypeSymbol) &&
                    !inheritanceService.checkInheriting(it, memberSymbol, inheritorTypeSymbol) &&
                    checkCouldInherit(memberSymbol, it) && checkCouldInherit(it, memberSymbol)
            }

    private fun checkCouldInherit(base: SwiftMemberSymbol, impl: SwiftMemberSymbol)
            = inheritanceService.checkCouldInherit(base, impl, inheritorTypeSymbol)

    /**
     * Passes every stored symbol, across all names, to the processor.
     */
    fun process(processor: Processor<SwiftMemberSymbol>) {
        members.processAllValues(processor)
    }

    /**
     * True when at least one symbol is stored under this name.
     */
    fun hasMembersWithName(name: String) = members[name].any()
}
