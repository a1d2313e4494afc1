/*
 * Gathers resolve candidates in three tiers: valid, accessible invalid and inaccessible invalid.
 * The first result of a higher tier clears everything collected below it, and lower-tier results
 * that arrive later are dropped. The filtered list is computed lazily by collectResults and
 * cached. Every processImpl or addResult call clears that cache, so results always reflects the
 * latest candidates. Subclasses implement doProcess and add candidates through addResult.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity.VALID
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.substitutor

abstract class SwiftCachingResolverProcessor<T : SwiftSymbol>(
    name: String?,
    context: SwiftPlace,
    kinds: EnumSet<SwiftDeclarationKind>
) : SwiftAbstractResolverProcessor<T>(name, context, kinds) {

    /**
     * A null value means stale; the next read of results recomputes the list from
     * unfilteredResults.
     */
    private var cachedResults: List<SwiftSymbolResult<T>>? = null

    private val unfilteredResults = mutableListOf<SwiftSymbolResult<T>>()
    private var hasValidResults = false
    /**
     * Its meaning depends on the tier. Once valid results exist, it is true only if one of them is
     * exactly VALID. Before that, it marks that an accessible invalid result was seen.
     */
    private var hasAccessibleResults = false

    private fun invalidateCache() {
        cachedResults = null
    }

    override fun processImpl(symbol: T, state: ResolveState): Boolean {
        invalidateCache()
        return doProcess(symbol, state)
    }

    override val results: List<SwiftSymbolResult<out T>>
        get() = cachedResults ?: collectResults(unfilteredResults).also { cachedResults = it }

    protected abstract fun doProcess(symbol: T, state: ResolveState): Boolean
    protected abstract fun collectResults(unfilteredResults: List<SwiftSymbolResult<T>>): List<SwiftSymbolResult<T>>

    protected fun addResult(symbol: T, state: ResolveState, validity: Validity) {
        invalidateCache()
        // isValid can hold for validities other than VALID, which is why addValidResult compares
        // against VALID separately.
        if (validity.isValid) {
            addValidResult(symbol, state, validity)
        }
        else if (validity.isInaccessible) {
            addInaccessibleInvalidResult(symbol, state, validity)
        }
        else {
            addAccessibleInvalidResult(symbol, state, validity)
        }
    }

    private fun addValidResult(symbol: T, state: ResolveState, validity: Validity) {
        // The first valid result discards all invalid ones and resets the accessible flag so it
        // now tracks only VALID among valid results. Example: inaccessible A, then
        // accessible-invalid B (clears A), then valid C (clears B) leaves [C].
        if (!hasValidResults) {
            hasAccessibleResults = false
            hasValidResults = true
            unfilteredResults.clear()
        }
        hasAccessibleResults = hasAccessibleResults || validity == VALID
        unfilteredResults.add(createResult(symbol, state, validity))
    }

    private fun addAccessibleInvalidResult(symbol: T, state: ResolveState, validity: Validity) {
        // Invalid results are ignored once any valid result exists.
        if (hasValidResults) {
            return
        }
        // The first accessible invalid result drops any inaccessible ones collected before it.
        if (!hasAccessibleResults) {
            hasAccessibleResults = true
            unfilteredResults.clear()
        }
        hasAccessibleResults = true
        unfilteredResults.add(createResult(symbol, state, validity))
    }

    private fun addInaccessibleInvalidResult(symbol: T, state: ResolveState, validity: Validity) {
        // Kept only while nothing better has been seen; otherwise the result is silently dropped.
        if (hasValidResults || hasAccessibleResults) {
            return
        }
        unfilteredResults.add(createResult(symbol, state, validity))
    }

    /**
     * Open so subclasses can build results differently; the default attaches the state's
     * substitutor and the given validity.
     */
    protected open fun createResult(symbol: T, state: ResolveState, validity: Validity): SwiftSymbolResult<T> {
        return SwiftSymbolResult.create(symbol, state.substitutor, validity)
    }

    override fun hasValidResults(): Boolean = hasValidResults
    /**
     * Meaningful only within the valid tier; false whenever no valid result has been added.
     */
    override fun hasAccessibleResults(): Boolean = hasValidResults && hasAccessibleResults
    override fun hasInaccessibleResults(): Boolean = hasValidResults && !hasAccessibleResults

    /**
     * True only when the list holds invalid results, since the valid tier would have cleared them.
     */
    override fun hasInvalidResults(): Boolean = !hasValidResults && unfilteredResults.isNotEmpty()
    override fun hasAnyResults(): Boolean = hasValidResults() || hasInvalidResults()
    /**
     * True for either a VALID result or an accessible invalid one, unlike hasAccessibleResults,
     * which also requires a valid result.
     */
    override fun hasAnyAccessibleResults(): Boolean = hasAccessibleResults
}
