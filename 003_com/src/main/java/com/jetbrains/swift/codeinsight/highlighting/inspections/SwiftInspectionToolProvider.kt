/*
 * Supplies a fixed list of Swift inspection classes through NotNullProducer, so a caller gets all
 * seven inspection types from one produce() call.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.util.NotNullProducer

class SwiftInspectionToolProvider : NotNullProducer<List<Class<out Any>>> {
    /**
     * The narrower return type is a valid override because Kotlin's List is covariant, so
     * Class<out SwiftInspection> satisfies Class<out Any>.
     */
    override fun produce(): List<Class<out SwiftInspection>> {
        return listOf(SwiftRedundantAttributeInspection::class.java,
                SwiftRedundantReturnInspection::class.java,
                SwiftUnnecessarySelfQualifierInspection::class.java,
                SwiftUnnecessaryParenthesesInspection::class.java,
                SwiftUnnecessaryTupleWrapInspection::class.java,
                SwiftUnnecessaryArgumentListInspection::class.java,
                SwiftMissingLocalizationInspection::class.java)
    }
}
