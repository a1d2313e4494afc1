package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.SwiftBundle

/**
 * Possible forms of `techBook.description` property in the form of:
 * ```SWIFT
 *   override var description: String {
 *       return "price: \(price), released: \(released), reference: \(reference)"
 *   }
 * ```
 */
enum class SwiftGenerateDescriptionTemplate(val separator: String, val prefix: String, val suffix: String, private val description: String) {
    SINGLE_LINE(", ", "\"", "\"", SwiftBundle.message("generate.description.single.string.template")),
    /**
     * The trailing backslash is a Swift line continuation, so the result has no line breaks.
     */
    MULTI_LINE_STRING(", \\\n", "\"\"\"\n", "\n\"\"\"", SwiftBundle.message("generate.description.multi.string.template")),
    /**
     * Closes the literal and adds + before the next line.
     */
    STRING_CONCATENATION(", \" +\n \"", "\"", "\"", SwiftBundle.message("generate.description.string.concatenation.template"));

    override fun toString(): String = description
}
