/*
 * Builds one relevance sorter for every completion request and hands it to the base contributor,
 * which runs the providers that subclasses register. The sorter chains built-in weighers and
 * classifiers with Swift-specific weighers, each location-aware one wrapped by addWeigher. The
 * protected extend helpers let subclasses register plain lambdas as providers, for one completion
 * type or for both BASIC and SMART at once. The companion's reportTime logs elapsed milliseconds,
 * only when debug logging is on.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.CompletionWeigher
import com.intellij.codeInsight.completion.ExplicitProximityWeigher
import com.intellij.codeInsight.completion.GroupingWeigher
import com.intellij.codeInsight.completion.PriorityWeigher
import com.intellij.codeInsight.completion.StatisticsWeigher
import com.intellij.codeInsight.completion.impl.CompletionSorterImpl
import com.intellij.codeInsight.completion.impl.LiftShorterItemsClassifier
import com.intellij.codeInsight.completion.impl.LiveTemplateWeigher
import com.intellij.codeInsight.completion.impl.PreferStartMatching
import com.intellij.codeInsight.completion.impl.RealPrefixMatchingWeigher
import com.intellij.codeInsight.completion.ml.MLWeigherUtil
import com.intellij.codeInsight.lookup.Classifier
import com.intellij.codeInsight.lookup.ClassifierFactory
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementWeigher
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.completion.proximity.LookupElementCompletionWeigher
import com.jetbrains.swift.completion.proximity.SwiftParameterWeigher
import com.jetbrains.swift.completion.proximity.SwiftSymbolOffsetWeigher
import java.util.concurrent.TimeUnit
import org.jetbrains.annotations.NonNls

abstract class SwiftCompletionContributor : CompletionContributor() {

    /**
     * The sorter is rebuilt on every call because the wrapped weighers capture this request's
     * CompletionLocation.
     */
    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        val location = CompletionLocation(parameters)
        // Starts from an empty weigher list, so ranking comes only from what is chained below, in
        // the order added.
        var sorter = CompletionSorterImpl(emptyList())
                .weigh(LiveTemplateWeigher())
                .weigh(PreferStartMatching())

        // The factory builds a fresh LiftShorterItemsClassifier linked to the next classifier in
        // the chain, so each sort gets its own instance.
        sorter = sorter.withClassifier(object : ClassifierFactory<LookupElement>("liftShorter") {
            override fun createClassifier(next: Classifier<LookupElement>?): Classifier<LookupElement> {
                return LiftShorterItemsClassifier("liftShorter", next, LiftShorterItemsClassifier.LiftingCondition(), false)
            }
        })
        // Explicit element priority is consulted before real-prefix matching and usage statistics.
        sorter = addWeigher(sorter, location, "priority", PriorityWeigher())
        sorter = sorter.weigh(RealPrefixMatchingWeigher())
        // The statistics classifier needs the same location as the wrapped weighers so statistics
        // are read for this completion place.
        sorter = sorter.withClassifier(object : ClassifierFactory<LookupElement>("stats") {
            override fun createClassifier(next: Classifier<LookupElement>?): Classifier<LookupElement> {
                return StatisticsWeigher.LookupStatisticsWeigher(location, next)
            }
        })
        // The three Swift weighers run after statistics, so they only order elements that the
        // earlier criteria leave tied.
        sorter = addWeigher(sorter, location, "swiftSymbolProximity", LookupElementCompletionWeigher())
        sorter = addWeigher(sorter, location, "swiftSymbolOffsetWeigher", SwiftSymbolOffsetWeigher())
        sorter = addWeigher(sorter, location, "swiftParameterCountWeigher", SwiftParameterWeigher)

        sorter = addWeigher(sorter, location, "explicitProximity", ExplicitProximityWeigher())

        // Under unit tests the randomizing weigher stands in for grouping, so the two never both
        // apply in one session.
        if (ApplicationManager.getApplication().isUnitTestMode) {
            sorter = addWeigher(sorter, location, "swiftUnitTestRandomize", SwiftRandomizeWeigher)
        } else {
            sorter = addWeigher(sorter, location, "grouping", GroupingWeigher())
        }

        // The ML weigher is appended last and only when one is found for this location; if none is
        // found, the sorter stays as built above.
        val mlGrouper = MLWeigherUtil.findMLWeigher(location)
        if (mlGrouper != null) {
            sorter = sorter.weigh(mlGrouper)
        }

        // Every result added by the registered providers goes through this sorter, because they
        // receive the wrapped result set.
        super.fillCompletionVariants(parameters, result.withRelevanceSorter(sorter))
    }

    /**
     * Registers the same provider instance for both completion types, so it runs in basic as well
     * as smart completion.
     */
    protected fun extendSmartAndBasic(place: ElementPattern<out PsiElement>,
                                      provider: CompletionProvider<CompletionParameters>) {
        extend(CompletionType.BASIC, place, provider)
        extend(CompletionType.SMART, place, provider)
    }

    /**
     * Lambda overload: wraps the function in a provider, then registers it for both types through
     * the overload above.
     */
    protected fun extendSmartAndBasic(place: ElementPattern<out PsiElement>,
                                      provider: (CompletionParameters, ProcessingContext, CompletionResultSet) -> Unit) {
        extendSmartAndBasic(place, asResolvingProvider(provider))
    }

    protected fun extendWithResolve(type: CompletionType,
                                    place: ElementPattern<out PsiElement>,
                                    provider: (CompletionParameters, ProcessingContext, CompletionResultSet) -> Unit) {
        extend(type, place, asResolvingProvider(provider))
    }

    /**
     * Adapts a plain function to CompletionProvider so subclasses can register lambdas without
     * writing an anonymous class.
     */
    protected fun extend(type: CompletionType,
                         place: ElementPattern<out PsiElement>,
                         provider: (CompletionParameters, ProcessingContext, CompletionResultSet) -> Unit) {
        extend(type, place, object : CompletionProvider<CompletionParameters>() {
            override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext,
                                        result: CompletionResultSet) {
                provider(parameters, context, result)
            }
        })
    }

    /**
     * Forwards every call to the given function unchanged, with the same parameters, context and
     * result set.
     */
    private fun asResolvingProvider(provider: (CompletionParameters, ProcessingContext, CompletionResultSet) -> Unit): CompletionProvider<CompletionParameters> =
            object : CompletionProvider<CompletionParameters>() {
                override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext,
                                            result: CompletionResultSet) {
                    provider(parameters, context, result)
                }
            }

    // Wraps a location-aware CompletionWeigher into a lookup element weigher with the given id
    private fun addWeigher(sorter: CompletionSorterImpl, location: CompletionLocation, @NonNls id: String,
                           weigher: CompletionWeigher): CompletionSorterImpl {
        // Constructed with negated set to true and prefix dependence set to false, so higher
        // weights rank first and weights are not recomputed as the prefix grows.
        return sorter.weigh(object : LookupElementWeigher(id, true, false) {
            override fun weigh(element: LookupElement): Comparable<*>? {
                return weigher.weigh(element, location)
            }
        })
    }

    companion object {
        private val LOG = Logger.getInstance(SwiftCompletionContributor::class.java)

        @JvmStatic
        fun reportTime(start: Long, @NonNls message: String) {
            // Checking the level first skips the time arithmetic and string building when debug
            // logging is off.
            if (LOG.isDebugEnabled) {
                val duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
                LOG.debug("SwiftCompletionContributor ($message) after: ${duration}ms", null)
            }
        }
    }
}
