/*
 * Adds Swift completion items taken from SourceKit, either combined with or in place of the
 * results of the other completion contributors. Unless the registry mode makes it the only
 * contributor, each request first runs the remaining contributors and records their lookups in a
 * collector. If the collector is not at its limit and the mode, dumb state, completion type and
 * file allow it, SourceKit is then asked for items at the request offset. Those items are filtered
 * by every PSI-pattern filter list matching the caret element and by uniqueness against the
 * recorded lookups, then wrapped as prioritised lookup elements. The companion holds the mode
 * logic and the test hooks.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.SwiftSourceKitCompileArgumentsCollector
import com.jetbrains.swift.psi.impl.SwiftCodeFragment
import com.jetbrains.swift.sourcekitd.Completion
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import com.jetbrains.swift.sourcekitd.SourceKitSymbolKind
import com.jetbrains.swift.sourcekitd.handlers.SourceKitCompletionOptionInTest
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.TestOnly

/**
 * isEnabled uses this check to refuse SourceKit completion in code fragments.
 */
fun isSwiftCodeFragment(file: PsiFile): Boolean = file is SwiftCodeFragment

class SwiftSourceKitCompletionContributor : SwiftCompletionContributor(), DumbAware {

    /**
     * Carried into the filter context. The subscript filter keeps subscript items exactly when a
     * state is present.
     */
    enum class BracketsState {
        OPEN, CLOSED
    }

    /**
     * @see [MODE_KEY]
     */
    companion object {
        /**
         * [SwiftSourceKitCompletionContributor] doesn't work at all,
         * except for running the remaining completion contributors.
         */
        const val MODE_DISABLED = 0

        /**
         * When [DumbMode][DumbService.isDumb] the [SwiftSourceKitCompletionContributor]
         * works as a major completion provider,
         * otherwise it only runs the remaining completion contributors.
         *
         * @see [SwiftCompletionContributor]
         */
        const val MODE_DUMB_ONLY = 1

        /**
         * The [SwiftSourceKitCompletionContributor] works in all modes,
         * as a major completion provider only in [DumbMode][DumbService.isDumb].
         */
        const val MODE_EVERYWHERE = 2

        /**
         * Other completion contributors aren't called at all,
         * which guarantees not adding
         * the same completion lookups twice.
         */
        const val MODE_SK_ONLY = 3

        /**
         * Outside unit tests this is read as an integer on each request. Values other than the
         * MODE_ constants disable SourceKit completion in isEnabled.
         */
        private val MODE_KEY: RegistryValue = Registry.get("swift.sourcekit.completion.mode")

        /**
         * Runs the other contributors and can only be replaced through setDelegate and
         * resetDelegate.
         */
        private var delegate: SwiftSourceKitCompletionContributorDelegate = SwiftSourceKitCompletionContributorDelegateImpl()

        /**
         * In unit tests the mode comes from testMode, as set by setTestMode, never from the
         * registry.
         */
        private val completionMode: Int
            get() = if (ApplicationManager.getApplication().isUnitTestMode) {
                testMode
            } else {
                MODE_KEY.asInteger()
            }

        /**
         * An invocation count above zero counts as explicitly initiated, and zero counts as an
         * automatic popup.
         */
        private fun isEnabled(completionMode: Int, isDumbMode: Boolean, parameters: CompletionParameters): Boolean {
            val completionType = parameters.completionType
            val originalFile = parameters.originalFile
            return isEnabled(completionMode,
                    isDumbMode,
                    completionType,
                    isSwiftCodeFragment(originalFile),
                    isExplicitlyInitiated = parameters.invocationCount > 0)
        }

        private fun isEnabled(completionMode: Int,
                              isDumbMode: Boolean,
                              completionType: CompletionType,
                              isCodeFragment: Boolean,
                              isExplicitlyInitiated: Boolean): Boolean {
            // Code fragments are always refused. A non-basic request is refused unless this
            // contributor is major and the request is automatic. For example, MODE_EVERYWHERE
            // outside dumb mode with a smart request gives false here, while basic requests go on
            // to the mode switch.
            if (isCodeFragment ||
                    (completionType != CompletionType.BASIC
                            && (!isMajorContributor(completionMode, isDumbMode) || isExplicitlyInitiated))) {
                return false
            }
            // Disabled never runs, dumb-only runs just while dumb, and everywhere and
            // SourceKit-only always run.
            return when (completionMode) {
                MODE_DISABLED -> false

                MODE_DUMB_ONLY -> isDumbMode

                MODE_EVERYWHERE, MODE_SK_ONLY -> true

                else -> false
            }
        }

        /**
         * True only for MODE_SK_ONLY. In that mode the other contributors are not run, and the
         * general filter keeps keyword items.
         */
        private fun isOnlyContributor(completionMode: Int): Boolean =
                completionMode == MODE_SK_ONLY

        /**
         * Major means SourceKit supplies the main results: always in MODE_SK_ONLY, never in
         * MODE_DISABLED, and otherwise only while dumb.
         */
        private fun isMajorContributor(completionMode: Int, isDumbMode: Boolean): Boolean =
                when (completionMode) {
                    MODE_DISABLED -> false

                    MODE_SK_ONLY -> true

                    else -> isDumbMode
                }

        /**
         * Whether a synchronous completion invocation can be served
         * without [SwiftSourceKitCompletionContributor] being the only contributor.
         */
        fun isSynchronousInvocationCompatible(isDumbMode: Boolean,
                                              completionType: CompletionType,
                                              isCodeFragment: Boolean): Boolean {
            // Evaluated as an explicit invocation. The result is false only when SourceKit would
            // run as the only contributor, i.e. an enabled MODE_SK_ONLY.
            val mode = completionMode
            return isSynchronousInvocationCompatible(isEnabled(mode,
                    isDumbMode,
                    completionType,
                    isCodeFragment,
                    isExplicitlyInitiated = true),
                    isOnlyContributor = isOnlyContributor(mode))
        }

        private fun isSynchronousInvocationCompatible(isEnabled: Boolean,
                                                      isOnlyContributor: Boolean): Boolean =
                !isEnabled || !isOnlyContributor

        @JvmStatic
        @TestOnly
        fun setTestMode(mode: Int?, testSourceKitOption: SourceKitCompletionOptionInTest?) {
            // A null mode falls back to MODE_DISABLED.
            testMode = mode ?: MODE_DISABLED
            this.testSourceKitOption = testSourceKitOption
        }

        @TestOnly
        fun setDelegate(newDelegate: SwiftSourceKitCompletionContributorDelegate) {
            delegate = newDelegate
        }

        @JvmStatic
        @TestOnly
        fun resetDelegate() {
            delegate = SwiftSourceKitCompletionContributorDelegateImpl()
        }

        @Volatile
        private var testMode: Int = MODE_DISABLED

        @TestOnly
        fun isEnabled(isDumbMode: Boolean,
                      completionType: CompletionType,
                      isCodeFragment: Boolean,
                      isExplicitlyInitiated: Boolean): Boolean {
            return isEnabled(completionMode,
                    isDumbMode,
                    completionType,
                    isCodeFragment,
                    isExplicitlyInitiated)
        }

        @Volatile
        private var testSourceKitOption: SourceKitCompletionOptionInTest? = null
    }

    /**
     * Each entry pairs a PSI pattern with its filters. filterSourceKitItems applies the filters of
     * every pattern that accepts the caret element, so several entries can apply at once.
     */
    private val psiPatternFiltersMap: List<Pair<ElementPattern<PsiElement>, List<SwiftSourceKitCompletionItemFilter>>>

    private object Patterns {

        // Matches an element whose parent is a raw enum case, inside an enum case clause, inside
        // an enum declaration: a name written in a case declaration.
        val ENUM_DECLARATION_CASE_IDENTIFIER: PsiElementPattern.Capture<PsiElement> = psiElement()
                .withParent(psiElement(SwiftParserTypes.RAW_ENUM_CASE)
                        .withParent(psiElement(SwiftParserTypes.ENUM_CASE_CLAUSE)
                                .withParent(psiElement(SwiftParserTypes.ENUM_DECLARATION))))

        // Matches an element inside the import path of a canImport directive.
        val MODULE_IN_CAN_IMPORT_DIRECTIVE: PsiElementPattern.Capture<PsiElement> = psiElement()
                .withParent(psiElement(SwiftParserTypes.IMPORT_PATH)
                        .withParent(psiElement(SwiftParserTypes.DIRECTIVE_CAN_IMPORT)))
    }

    init {
        // Registers addCompletions for basic and smart completion at any element. The actual
        // gating happens inside addCompletions.
        extendSmartAndBasic(psiElement()) { parameters, context, result ->
            addCompletions(parameters, context, result)
        }

        // The general filters apply at every position. Later entries add restrictions for enum
        // case names, for positions outside directive call names and for canImport. In the listed
        // directive calls, NOTHING drops every item.
        psiPatternFiltersMap = listOf(
                // general filters
                psiElement() to listOf(
                        // exclude `SourceKitSymbolKind.literalKinds` and operators:
                        SwiftSourceKitCompletionItemKindAndContextFilter.exclude(
                                SourceKitSymbolKind.literalKinds + SourceKitSymbolKind.operatorKinds
                        ),

                        // keywords can appear only with this contributor as the only contributor
                        // or they are used as an argument label
                        SwiftSourceKitCompletionItemFilter.create { it ->
                            it.isOnlyContributor
                                    || !it.itemKind.isKeyword
                                    || SwiftSourceKitCompletionLookupElement.isArgumentLabel(it.item,
                                    it.itemKind,
                                    it.itemContext)
                        },

                        // is subscript <=> a brackets state is set
                        SwiftSourceKitCompletionItemFilter.create { it ->
                            (it.bracketsState == null) == !it.itemKind.isSubscript
                        },

                        // in smart completion only argument lists can be completed
                        // or the symbol kind&context is allowed
                        SwiftSourceKitCompletionItemFilter.create { it ->
                            it.parameters.completionType != CompletionType.SMART
                                    || SwiftSourceKitCompletionLookupElement.isArgumentList(it.item, it.itemKind)
                                    || isAllowedPattern(it.item, it.itemKind, it.itemContext)
                        }
                ),

                // enum case identifiers
                Patterns.ENUM_DECLARATION_CASE_IDENTIFIER to listOf(
                        SwiftSourceKitCompletionItemKindAndContextFilter.exclude(
                                SourceKitSymbolKind.functionKinds + SourceKitSymbolKind.variableKinds
                        )
                ),

                // outside directive call names exclude a pattern
                // unless it is allowed (argument labels are kept):
                StandardPatterns.not(DIRECTIVE_CALL_NAME) to listOf(
                        SwiftSourceKitCompletionItemFilter.create { it ->
                            !it.itemKind.isPattern
                                    || isAllowedPattern(it.item, it.itemKind, it.itemContext)
                        }
                ),

                // only modules inside `canImport(...)`
                Patterns.MODULE_IN_CAN_IMPORT_DIRECTIVE to listOf(
                        SwiftSourceKitCompletionItemKindAndContextFilter.only(SourceKitSymbolKind.DECL_MODULE)
                )
        ) + inDirectiveCall("targetEnvironment", "os", "arch", "swift", "compiler")
                .let {
                    // nothing inside these directive calls
                    (it to listOf(SwiftSourceKitCompletionItemFilter.NOTHING))
                }
    }

    /**
     * Native results reach the result set first, and SourceKit items are deduplicated against
     * them. stopHere runs on every Mac request, so contributors after this one are not invoked
     * separately.
     */
    private fun addCompletions(parameters: CompletionParameters,
                               context: ProcessingContext,
                               result: CompletionResultSet) {
        // On non-Mac systems this returns before doing anything, leaving the other contributors to
        // run as usual.
        if(!SystemInfo.isMac) return

        val isDumbMode = DumbService.getInstance(parameters.position.project).isDumb
        val completionMode = completionMode
        val isOnlyContributor = isOnlyContributor(completionMode)
        val nativeResults = SwiftUniqueCompletionResultsCollector()
        // In MODE_SK_ONLY the remaining contributors are skipped, so the collector stays empty.
        if (!isOnlyContributor) {
            delegate.runRemainingContributors(parameters, result, nativeResults)
        }
        // SourceKit is not asked at all once native results have filled the collector's limit.
        if (!nativeResults.isAtLimit() && isEnabled(completionMode, isDumbMode, parameters)) {
            addSourceKitCompletions(parameters, context, result, isOnlyContributor, nativeResults)
            // As the major contributor, any prefix change restarts completion and therefore makes
            // a new SourceKit request.
            if (isMajorContributor(completionMode, isDumbMode)) {
                result.restartCompletionOnAnyPrefixChange()
            }
        }
        // The remaining contributors were either already run through the delegate or skipped by
        // the mode.
        result.stopHere()
    }

    private fun addSourceKitCompletions(parameters: CompletionParameters,
                                        context: ProcessingContext,
                                        result: CompletionResultSet,
                                        isOnlyContributor: Boolean,
                                        uniqueResultsCollector: SwiftUniqueCompletionResultsCollector) {
        // Cancellation is checked before the SourceKit request and again before its items are
        // filtered.
        ProgressManager.checkCanceled()
        // Without request parameters the method returns, and SourceKit is not called.
        val requestParameters = SwiftSourceKitCompletionRequestParameters.createInstance(parameters) ?: return
        val completions = getSourceKitCompletions(requestParameters.prefix, requestParameters.offsetForRequest, parameters)
        ProgressManager.checkCanceled()
        val filteredCompletions = filterSourceKitItems(completions,
                                                                parameters,
                                                                context,
                                                                uniqueResultsCollector,
                                                                requestParameters.bracketsState,
                                                                isOnlyContributor)
        // never autocomplete when this is the only contributor
        val policy = AutoCompletionPolicy.NEVER_AUTOCOMPLETE.takeUnless {
            // With isEnabled fixed to true, this reduces to !isOnlyContributor, so the policy is
            // null whenever other contributors also ran.
            isSynchronousInvocationCompatible(isEnabled = true,
                    isOnlyContributor = isOnlyContributor)
        }
        // Each item becomes a lookup that carries the request parameters and the policy, with a
        // priority computed from that lookup.
        filteredCompletions
                .asSequence()
                .map { it ->
                    SwiftSourceKitCompletionLookupElement(requestParameters, it, policy)
                            .let {
                                SwiftCompletionPriority.withPriority(it,
                                        SwiftSourceKitCompletionPriorities.priorityForItem(it))
                            }
                }.asIterable().let {
                    // These elements are added under a SourceKit-specific matcher built from the
                    // current prefix. The default matcher stays in place for other results.
                    val prefix = result.prefixMatcher.prefix
                    result.withPrefixMatcher(SwiftSourceKitCompletionPrefixMatcher(prefix))
                            .addAllElements(it)
                }
    }

    private fun filterSourceKitItems(sourceKitItems: Iterable<Completion.CompletionItem>,
                                     parameters: CompletionParameters,
                                     context: ProcessingContext,
                                     uniqueResultsCollector: SwiftUniqueCompletionResultsCollector,
                                     bracketsState: BracketsState?,
                                     isOnlyContributor: Boolean): Iterable<Completion.CompletionItem> {
        // Gathers, in list order, the filters of every pattern that accepts the caret element,
        // flattened into one list.
        val filters = psiPatternFiltersMap.mapNotNull { (pattern, filter) ->
            filter.takeIf { pattern.accepts(parameters.position, context) }
        }.flatten()
        // An item survives only if every gathered filter passes it. Uniqueness against native
        // lookups is checked last, only for items the filters kept.
        return sourceKitItems.filter { item ->
            SwiftSourceKitCompletionItemFilter.Context(item,
                    parameters,
                    bracketsState,
                    isOnlyContributor).let { filterContext ->
                filters.all { it.shouldPass(filterContext) }
            } && uniqueResultsCollector.isUnique(item)
        }
    }

    /**
     * Argument labels are always allowed. Pattern kinds are allowed unless the context is
     * EXPR_SPECIFIC or NONE. Any other kind is refused.
     */
    private fun isAllowedPattern(item: Completion.CompletionItem,
                                 kind: SourceKitSymbolKind,
                                 context: SourceKitCompletionContext): Boolean =
            SwiftSourceKitCompletionLookupElement.isArgumentLabel(item, kind, context) ||
                    (kind.isPattern && context != SourceKitCompletionContext.EXPR_SPECIFIC && context != SourceKitCompletionContext.NONE)

    private fun getSourceKitCompletions(prefix: String,
                                        startOffset: Int,
                                        parameters: CompletionParameters): Iterable<Completion.CompletionItem> {
        val originalFile = parameters.originalFile
        // Each step can yield null: no compile-arguments collector for the file, no arguments, or
        // no SourceKit instance. Any of these gives an empty list. The test SourceKit option is
        // passed only in unit-test mode.
        return SwiftSourceKitCompileArgumentsCollector.findInstance(originalFile)?.let {
            it.getArgumentsForFile(originalFile, false)
        }?.let { arguments ->
            SourceKitServiceManager.getInstance().sourceKit?.let { sourceKit ->
                sourceKit.getCompletions(arguments,
                        originalFile,
                        startOffset,
                        prefix,
                        if (ApplicationManager.getApplication().isUnitTestMode) {
                            testSourceKitOption
                        } else {
                            null
                        })
            }
        } ?: emptyList()
    }

}
