/*
 * Pulls the hex code point out of a braced escape at the end of a string, and returns null when
 * the shape or the value does not fit.
 */
@file:JvmName("SwiftStringUnicodeUtils")

package com.jetbrains.swift.lang

import kotlin.text.MatchResult

private val unicodeEscapeRegex = """.*\{([0-9a-fA-F]{1,8})}$""".toRegex()
private fun matchUnicodeEscapeRegex(string: String): MatchResult? {
  return unicodeEscapeRegex.matchEntire(string)
}

fun parseUnicodeEscapeSequence(string: String): Int? {
  val matchResult = matchUnicodeEscapeRegex(string) ?: return null
  return matchResult.groups[1]?.value?.toIntOrNull(16)
}

fun validateUnicodeEscapeSequence(string: String): Boolean {
  return parseUnicodeEscapeSequence(string) != null
}
