/*
 * Wraps a string as an iterable of camel-case words: begin sits at offset 0 and end at the length,
 * so for an empty string they compare equal.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.jetbrains.swift.symbols.swiftoc.CppLikeIterable

class CamelCaseWords(var String: String) : CppLikeIterable<String, CamelCaseWordIterator> {
    fun empty(): Boolean {
        return String.isEmpty()
    }
    override fun begin(): CamelCaseWordIterator {
        return CamelCaseWordIterator(String, 0)
    }

    override fun end(): CamelCaseWordIterator {
        return CamelCaseWordIterator(String, String.length)
    }

}
