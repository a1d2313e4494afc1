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
  return hex.toIntOrNull(16)
}

fun validateUnicodeEscapeSequence(string: String): Boolean {
  return matchUnicodeEscapeRegex(string) != null
}

/**
 * The helpers of this file under the name their callers use: Java and Kotlin alike call `SwiftStringUnicodeUtils.name(...)`. Each member
 * hands on to the top-level function or property of the same name.
 */
object SwiftStringUnicodeUtils {
  @JvmStatic
  fun validateUnicodeEscapeSequence(string: String): Boolean = com.jetbrains.swift.psi.validateUnicodeEscapeSequence(string)
}
