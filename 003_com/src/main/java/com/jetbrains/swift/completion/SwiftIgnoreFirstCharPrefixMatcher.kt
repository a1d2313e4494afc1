/*
 * Matches completion names while ignoring their first character and hands the rest to a
 * CamelHumpMatcher built on the prefix. For example, name xfoo matches prefix fo by testing foo.
 * cloneWithPrefix also drops the first character of the new prefix.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher

class SwiftIgnoreFirstCharPrefixMatcher(prefix: String) : PrefixMatcher(prefix) {
  private val parent: CamelHumpMatcher = CamelHumpMatcher(myPrefix)

  override fun prefixMatches(name: String) = parent.prefixMatches(name.drop(1))

  override fun cloneWithPrefix(prefix: String): PrefixMatcher = SwiftIgnoreFirstCharPrefixMatcher(prefix.drop(1))

  /**
   * Empty strings rank lowest; all others lose 5000 from the camel-hump degree of their remainder.
   */
  override fun matchingDegree(string: String): Int {
    if (string.isEmpty()) return Int.MIN_VALUE
    val matchingDegreePenalty = 5000
    return parent.matchingDegree(string.drop(1)) - matchingDegreePenalty
  }
}
