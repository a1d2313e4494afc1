/*
 * Treats a string as a range of camel-case words, giving iterators at offset zero and at the
 * string's length.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.jetbrains.swift.symbols.swiftoc.CppLikeIterable

internal class CamelCaseWords(var string: String) : CppLikeIterable<String, CamelCaseWordIterator> {
  fun empty() = string.isEmpty()

  override fun begin(): CamelCaseWordIterator {
    return CamelCaseWordIterator(string, 0)
  }

  override fun end(): CamelCaseWordIterator {
    return CamelCaseWordIterator(string, string.length)
  }
}
