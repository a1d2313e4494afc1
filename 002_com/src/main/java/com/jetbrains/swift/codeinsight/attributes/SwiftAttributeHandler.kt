/*
 * Checks Swift attribute names, and the arguments written for them, against fixed tables of known
 * attributes. Each table entry pairs an attribute name with the argument words it accepts. The
 * companion combines the entries for each declaration context into one lookup, `ALL`. An instance
 * is bound to one name and answers from `ALL` alone, so the context an attribute is written in
 * plays no part in the check.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.jetbrains.swift.completion.SwiftKeywordCompletionContributor
import com.jetbrains.swift.psi.SwiftAttributeArgument

import java.util.Collections

class SwiftAttributeHandler(private val attributeName: String) {
    companion object {
        // Separate wrapper instances so that the kind of an attribute can be told apart by identity
        private val NO_ARGS = Collections.unmodifiableSet(setOf<String>())
        private val ANY_OR_NO_ARGS = Collections.unmodifiableSet(setOf<String>())
        private val STRING_PARAM = Collections.unmodifiableSet(setOf<String>())
        private val INT_PARAM = Collections.unmodifiableSet(setOf<String>())

        private fun noArgs(attribute: String) = Pair(attribute, NO_ARGS)
        private fun anyOrNoParams(attribute: String) = Pair(attribute, ANY_OR_NO_ARGS)
        private fun withStringParam(attribute: String) = Pair(attribute, STRING_PARAM)
        private fun withIntParam(attribute: String) = Pair(attribute, INT_PARAM)
        /**
         * `withParams` and `withOptionalParams` build the same pair, so the argument check treats
         * the listed words the same way for both.
         */
        private fun withParams(attribute: String, vararg parameters: String) = Pair(attribute, setOf(*parameters))
        private fun withOptionalParams(attribute: String, vararg parameters: String) = Pair(attribute, setOf(*parameters))

        /**
         * This is a plain set union of the platform names from the completion contributor and the
         * extra keywords, so any of these words is accepted as the first token of an argument.
         */
        private val available = Pair("available",
                SwiftKeywordCompletionContributor.PLATFORMS_FOR_AVAILABILITY_CONDITION +
                        setOf("unavailable", "introduced", "deprecated", "obsoleted", "message", "renamed", "swift"))
        private val objc = anyOrNoParams("objc")
        private val nonObjc = noArgs("nonobjc")

        private val IMPORT_ATTRIBUTES = mapOf(
            noArgs("testable"),
            noArgs("_exported"))

        private val TYPE_ATTRIBUTES = mapOf(
            noArgs("noescape"),
            withParams("convention", "swift", "block", "c"),
            noArgs("_fixed_layout"))

        /**
         * Map `+` keeps the right-hand value when a key is repeated, so an entry here would
         * replace a `TYPE_ATTRIBUTES` entry of the same name.
         */
        private val CLOSURE_PARAMETER_TYPE_ATTRIBUTES = TYPE_ATTRIBUTES + mapOf(
                withOptionalParams("autoclosure", "escaping"),
                noArgs("escaping"))

        private val TYPE_DECLARATION_ATTRIBUTES = mapOf(
                available,
                objc,
                noArgs("IBDesignable"),
                noArgs("UIApplicationMain"),
                noArgs("NSApplicationMain"),
                noArgs("objc_non_lazy_realization"),
                noArgs("requires_stored_property_inits"))

        private val PROTOCOL_DECLARATION_ATTRIBUTES = TYPE_DECLARATION_ATTRIBUTES + mapOf(
                noArgs("_show_in_interface"),
                noArgs("unsafe_no_objc_tagged_pointer"))

        private val STRUCT_DECLARATION_ATTRIBUTES = TYPE_DECLARATION_ATTRIBUTES + mapOf(
                withIntParam("_alignment"))

        private val PROPERTY_DECLARATION_ATTRIBUTES = mapOf(
                available,
                objc,
                nonObjc,
                noArgs("GKInspectable"),
                noArgs("IBInspectable"),
                noArgs("NSManaged"),
                noArgs("NSCopying"),
                noArgs("IBOutlet"),
                noArgs("_versioned"))

        // It is assumed these are only used on methods and functions
        private val CALLABLE_DECLARATION_ATTRIBUTES = mapOf(
                available,
                noArgs("discardableResult"),
                withOptionalParams("warn_unused_result", "message", "mutable_variant"),
                withParams("inline", "__always", "never"),
                withStringParam("_semantics"),
                anyOrNoParams("_specialize"),
                noArgs("_versioned"))

        private val FUNCTION_DECLARATION_ATTRIBUTES = CALLABLE_DECLARATION_ATTRIBUTES + mapOf(
                withStringParam("_cdecl"),
                withStringParam("_silgen_name"),
                noArgs("_transparent"),
                noArgs("_inlineable"))

        private val METHOD_DECLARATION_ATTRIBUTES = CALLABLE_DECLARATION_ATTRIBUTES + mapOf(
                objc,
                nonObjc,
                noArgs("warn_unqualified_access"),
                noArgs("NSManaged"),
                noArgs("IBAction"),
                noArgs("warn_unqualified_access"))

        /**
         * Later maps win on duplicate keys. Names shared by several contexts, such as `_versioned`
         * and `NSManaged`, map to `NO_ARGS` in each of them, so the order does not change their
         * result.
         */
        private val ALL =
            IMPORT_ATTRIBUTES +
            CLOSURE_PARAMETER_TYPE_ATTRIBUTES +
            TYPE_DECLARATION_ATTRIBUTES +
            PROTOCOL_DECLARATION_ATTRIBUTES +
            STRUCT_DECLARATION_ATTRIBUTES +
            PROPERTY_DECLARATION_ATTRIBUTES +
            FUNCTION_DECLARATION_ATTRIBUTES +
            METHOD_DECLARATION_ATTRIBUTES
    }

    /**
     * This is evaluated once, when the instance is built. It is separate from the
     * `isValid(argument)` overload below.
     */
    var isValid = ALL[attributeName] != null

    /**
     * An unknown name yields a new empty set that is none of the markers, so every argument is
     * rejected.
     */
    fun validArguments(): Set<String> = ALL[attributeName] ?: emptySet()

    fun isValid(argument: SwiftAttributeArgument): Boolean {
        // The label is used if present, otherwise the value. For text "swift 3", the split gives
        // ["swift", "3"], and "swift" is looked up. Text that starts with whitespace yields an
        // empty first token, which matches nothing.
        val whichOne = argument.attributeArgumentLabel ?: argument.attributeArgumentValue
        val validArguments = validArguments()
        // The three accepting markers are tested by identity before any lookup, so their
        // attributes accept any argument text.
        return validArguments === ANY_OR_NO_ARGS || validArguments === STRING_PARAM || validArguments === INT_PARAM ||
                validArguments.contains(whichOne.text.split("""\s""".toRegex()).first())
    }
}
