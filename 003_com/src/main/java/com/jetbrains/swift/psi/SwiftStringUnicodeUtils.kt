@file:JvmName("SwiftStringUnicodeUtils")

package com.jetbrains.swift.psi

import kotlin.text.MatchResult
import kotlin.text.Regex

private val unicodeEscapeRegex = Regex(""".*\{([0-9a-fA-F]{1,8})}$""")

private fun matchUnicodeEscapeRegex(string: String): MatchResult? {
  return unicodeEscapeRegex.matchEntire(string)
}

fun parseUnicodeEscapeSequence(string: String): Int? {
  val match = matchUnicodeEscapeRegex(string) ?: return null
  val hex = match.groups[1]?.value ?: return null
  return hex.toInt(16)
}

fun validateUnicodeEscapeSequence(string: String): Boolean {
  return matchUnicodeEscapeRegex(string) != null
}
