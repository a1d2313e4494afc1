package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftFilteringStrategy.ResolveState
import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import it.unimi.dsi.fastutil.ints.IntSet

/**
 * Base class for [SwiftFilteringStrategy]s that decide between overloads with the same name
 * using a dominance ordering.
 *
 * The default [filterResults] separates results by name and then runs a pairwise comparison
 * ([compare]) within each group, keeping the dominating symbols.
 *
 * In addition to that, [filterResults] verifies the consistency of [compare] in test mode:
 * comparing in the opposite order has to give the [Dominance.inverted] result, otherwise an
 * [AssertionError] is thrown.
 */
abstract class SwiftComparingFilteringStrategy<Symbol : SwiftSymbol> : SwiftFilteringStrategy<Symbol> {
    companion object {
        /**
         * Read once when the class is loaded; the consistency check below runs only in unit test
         * mode because it doubles the number of compare calls.
         */
        private val isUnitTest = ApplicationManager.getApplication().isUnitTestMode
    }

    override fun <Result : SwiftSymbolResult<out Symbol>> filterResults(
        results: List<Result>, resolveState: ResolveState
    ): List<Result> {
        val size = results.size
        // With fewer than two results there is no pair to compare, so the same list is returned.
        if (size < 2) {
            return results
        }
        /** map from symbol name to indices of results with that name */
        val nameIndices = LinkedHashMap<String, IntOpenHashSet>()
        for (index in results.indices) {
            nameIndices.computeIfAbsent(results[index].symbol.name) { IntOpenHashSet() }.add(index)
        }
        // Removed results are set to null rather than deleted, so the indices stored in
        // nameIndices stay valid; filterNotNull keeps the original order of the survivors.
        val workingCopy = ArrayList<Result?>(results)
        for (indices in nameIndices.values) {
            if (indices.size > 1) {
                ProgressManager.checkCanceled()
                filterGroupWithSameName(workingCopy, indices, resolveState)
            }
        }
        return workingCopy.filterNotNull()
    }

    /** Runs pairwise [compare] comparisons inside a group of [indices] of results with the same name */
    private fun <Result : SwiftSymbolResult<out Symbol>> filterGroupWithSameName(
        results: MutableList<Result?>, indices: IntSet, resolveState: ResolveState,
    ) {
        val isValid = resolveState.isValid
        loop@for (i1 in indices) {
            val result1 = results[i1] ?: continue
            for (i2 in indices) {
                // Each unordered pair is compared once, whatever order the set iterates in.
                if (i1 >= i2) continue
                val result2 = results[i2] ?: continue
                // For duplicates of the same symbol, the first index is kept and the later one
                // dropped.
                if (result1.symbol == result2.symbol) {
                    remove(results, i2)
                    continue
                }
                val dominance = compare(result1, result2, resolveState)

                // compare(b, a) must equal compare(a, b).inverted, e.g. Overrides one way and
                // IsOverridden the other; otherwise the test fails.
                if (isUnitTest) {
                    val invertedDominance = compare(result2, result1, resolveState)
                    if (invertedDominance.inverted != dominance) {
                        throw AssertionError("""
              Inconsistent compare ($dominance, $invertedDominance) between:
              - ${result1.symbol.presentableText}
              - ${result2.symbol.presentableText}
            """.trimIndent())
                    }
                }

                when (dominance) {
                    // first is overridden or shadowed by second
                    Dominance.IsOverridden, Dominance.IsShadowed -> {
                        remove(results, i1)
                        // result1 is gone, so it is not compared with the rest of the group.
                        continue@loop
                    }
                    // second is overridden or shadowed by first, or they are equal
                    Dominance.Overrides, Dominance.Shadows, Dominance.Equal -> {
                        // For Equal, only the lower index survives.
                        remove(results, i2)
                    }
                    // first is better: remove second if the results are valid
                    Dominance.More -> if (isValid)
                        remove(results, i2)
                    // second is better: remove first if the results are valid
                    Dominance.Less -> if (isValid) {
                        remove(results, i1)
                        continue@loop
                    }
                    // Unrelated symbols are both kept.
                    Dominance.Incompatible -> continue
                }
            }
        }
    }

    /**
     * Compares two symbol results with the same name ([symbolResult1] with [symbolResult2]).
     * The returned [Dominance] must be [Dominance.inverted] when swapping the arguments.
     */
    protected abstract fun compare(
        symbolResult1: SwiftSymbolResult<out Symbol>, symbolResult2: SwiftSymbolResult<out Symbol>, resolveState: ResolveState
    ): Dominance

    private fun <Result> remove(results: MutableList<Result?>, index: Int) {
        results[index] = null
    }

    /**
     * Dominance relation of symbolResult1 with symbolResult2.
     */
    protected enum class Dominance {
        More,

        Less,

        Overrides,

        IsOverridden,

        Shadows,

        IsShadowed,

        Equal,

        /** Any not related symbols */
        Incompatible;

        /**
         * @return dominance of symbolResult2 with symbolResult1
         */
        val inverted
            get() = when (this) {
                // Every value maps to its mirror, so inverting twice gives the original value.
                More -> Less
                Less -> More
                Overrides -> IsOverridden
                IsOverridden -> Overrides
                Shadows -> IsShadowed
                IsShadowed -> Shadows
                Equal -> Equal
                Incompatible -> Incompatible
            }
    }
}
