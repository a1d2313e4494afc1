/*
 * Ranks Swift completion items by a pair of values: a priority, which sorts first, and a
 * proximity, which orders items that share a priority. Both are applied to lookup elements through
 * the IntelliJ PrioritizedLookupElement wrappers. Symbols are ranked by declaration kind through
 * the completionPriority mapping. Other callers pick a constant directly, and keywords go through
 * withKeywordPriority.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.editor.completion.OCCompletionPriority
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol

enum class SwiftCompletionPriority(val priority: Double, val proximity: Int = 0) {

    //mandatory keyword like case or override
    MANDATORY_KEYWORD_PRIORITY(2.0),

    /**
     * These four share priority 1.0, so proximity alone orders them: argument list (200), then
     * label (100), then resource (50), then closure argument (0).
     */
    ARGUMENT_LIST_PRIORITY(1.0, 200),

    ARGUMENT_LABEL_PRIORITY(1.0, 100),
    RESOURCE_PRIORITY(1.0, 50),
    CLOSURE_ARGUMENT_PRIORITY(1.0, 0),

    LOCAL_PRIORITY(0.8),
    SUPER_CALL_PRIORITY_QUALIFIED_WITH_PREFILLED_ARGS(0.72),
    SUPER_CALL_PRIORITY_QUALIFIED(0.71),
    SUPER_CALL_PRIORITY_QUALIFIED_SIBLING(0.7),
    META_TYPE_PRIORITY(0.5),
    LITERAL_KEYWORD_PRIORITY(0.5),  // true false etc
    ENUM_CASE_PRIORITY(0.4),
    INITIALIZER_PRIORITY(0.3),
    LIKELY_KEYWORD_PRIORITY(0.2),
    SWITCH_CASE_PRIORITY(0.1),

    /**
     * Constants from here down to NORMAL_PRIORITY share priority 0.0. A property (135) therefore
     * comes above a method (130), and both come above a plain symbol (100), yet all of them rank
     * below an initializer at 0.3.
     */
    PROPERTY_PRIORITY(0.0, 135),
    METHOD_PRIORITY(0.0, 130),


    GENERIC_TYPE_PRIORITY(0.0, 120),  //move generic types up more than usual
    GLOBAL_TYPE_PRIORITY(0.0, 120),
    GLOBAL_FUNCTION_PRIORITY(0.0, 115),
    GLOBAL_VARIABLE_PRIORITY(0.0, 110),

    NORMAL_PRIORITY(0.0, 100),

    SUPER_CALL_PRIORITY_UNQUALIFIED(0.0, 41),
    NORMAL_KEYWORD_PRIORITY(0.0, 40),
    ATTRIBUTE_PRIORITY(0.0, 30),
    LOW_KEYWORD_PRIORITY(0.0, 20),
    ATTRIBUTE_QUALIFIED_PRIORITY(-0.1),
    OPTIONAL_ENUM_CASE_PRIORITY(-0.1),
    OVERRIDE_IMPLEMENT_PRIORITY(-0.1),
    KEYWORD_PLUS_NAME_PRIORITY(-0.1),
    KEYWORD_PLUS_LOW_NAME_PRIORITY(-0.2),
    MODULE_PRIORITY(-0.5), //move modules down a bit
    DEFAULT_SOURCEKIT_PRIORITY(-10.0);

    init {
        // Checked for each constant as the enum loads: every priority must stay below the highest
        // priority value defined for OC completion.
        OCLog.LOG.assertTrue(priority < OCCompletionPriority.HIGHEST_PRIORITY.value)
    }

    companion object {

        @JvmStatic
        fun withPriority(lookupElement: LookupElement, symbol: SwiftSymbol): LookupElement {
            val kind = symbol.declarationKind
            val priority = kind.completionPriority
            // Symbols get a priority, a proximity and a grouping by declaration kind ordinal, so
            // items of the same kind are grouped together. The overload taking a constant adds no
            // grouping.
            return PrioritizedLookupElement.withGrouping(PrioritizedLookupElement.withExplicitProximity(
                PrioritizedLookupElement.withPriority(lookupElement, priority.priority),
                priority.proximity),
                                                         kind.ordinal)
        }

        @JvmStatic
        val SwiftDeclarationKind.completionPriority: SwiftCompletionPriority
            get() {
                val kind = this
                // The first matching branch wins, so a kind found in LOCALS gets LOCAL_PRIORITY
                // (0.8) even if it is also in another set. Any unlisted kind falls to
                // NORMAL_PRIORITY (0.0, 100).
                return when {
                    SwiftDeclarationKind.LOCALS.contains(kind) -> LOCAL_PRIORITY
                    SwiftDeclarationKind.DECLARATION_TYPES.contains(kind) -> GLOBAL_TYPE_PRIORITY
                    SwiftDeclarationKind.GENERICS.contains(kind) -> GENERIC_TYPE_PRIORITY
                    kind === SwiftDeclarationKind.property -> PROPERTY_PRIORITY
                    kind === SwiftDeclarationKind.method -> METHOD_PRIORITY
                    kind === SwiftDeclarationKind.globalFunction -> GLOBAL_FUNCTION_PRIORITY
                    kind === SwiftDeclarationKind.globalVariable -> GLOBAL_VARIABLE_PRIORITY
                    kind === SwiftDeclarationKind.typeAlias -> GLOBAL_TYPE_PRIORITY
                    kind === SwiftDeclarationKind.module -> MODULE_PRIORITY
                    else -> SwiftCompletionPriority.NORMAL_PRIORITY
                }
            }

        @JvmStatic
        fun withPriority(lookupElement: LookupElement, priority: SwiftCompletionPriority): LookupElement {
            val elementWithPriority = PrioritizedLookupElement.withPriority(lookupElement, priority.priority)
            return PrioritizedLookupElement.withExplicitProximity(elementWithPriority, priority.proximity)
        }

        /**
         * A distinct JVM name keeps this extension from clashing with the static
         * withPriority(LookupElement, SwiftCompletionPriority), which compiles to the same JVM
         * signature.
         */
        @JvmName("withPriorityOf")
        fun LookupElement.withPriority(priority: SwiftCompletionPriority): LookupElement = withPriority(this, priority)

        @JvmName("withKeywordPriorityOf")
        fun LookupElement.withKeywordPriority(): LookupElement = withKeywordPriority(this)

        @JvmStatic
        fun withKeywordPriority(lookupElement: LookupElement): LookupElement {
            // Keyword items are expected to wrap a String, but this Kotlin assert runs only when
            // assertions are enabled. The result has priority 0.0 and proximity 40.
            assert(lookupElement.`object` is String)
            return withPriority(lookupElement, NORMAL_KEYWORD_PRIORITY)
        }

    }


}
