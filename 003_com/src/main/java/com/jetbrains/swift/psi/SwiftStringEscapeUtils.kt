package com.jetbrains.swift.psi

val swiftStringUnescapeSequences: Map<Char, Char> = mapOf(
  'n' to '\n',
  '0' to '\u0000',
  'r' to '\r',
  't' to '\t',
  '\\' to '\\',
  '"' to '"',
  '\'' to '\'',
)

/**
 * Multiline strings keep line breaks as they are, so '\n' is escaped only in single-line strings.
 */
private val escapeSequencesMultiline = mapOf(
  '\u0000' to '0',
  '\r' to 'r',
  '\t' to 't'
)
private val escapeSequencesLineBreaks = mapOf(
  '\n' to 'n'
)
private val escapeSequences = escapeSequencesMultiline + escapeSequencesLineBreaks

/**
 *  @param isMultiline Multiline strings keep line breaks as they are, so line breaks are not escaped in them. Be sure to indicate the correct value of this parameter for the string escaping rules to be applied properly.
 */
fun escapeSwiftString(string: CharSequence, escapeLevel: Int, isMultiline: Boolean): String = buildString(string.length) {
  var i: Int = 0
  val escapeString = swiftEscapeString(escapeLevel)
  val closingQuote = swiftClosingQuote(isMultiline, escapeLevel)
  val escapeSequences = if (isMultiline) escapeSequencesMultiline else com.jetbrains.swift.psi.escapeSequences

  while (i < string.length) {
    val c = string[i]
    val rest = string.subSequence(i, string.length)

    // This is checked before the closing quote and the map, so at level 1 a literal "\#" becomes
    // "\#\#".
    if (rest.startsWith(escapeString)) {
      append(escapeString + escapeString)
      i += escapeString.length
    }
    else if (rest.startsWith(closingQuote)) {
      append(escapeString + closingQuote)
      i += closingQuote.length
    }
    else {
      val escapeSequence = escapeSequences[c]
      append(escapeSequence?.let { escapeString + escapeSequence } ?: c)
      i++
    }
  }
}

/**
 * At level 1, "\#n" yields a newline, "\#\#" yields "\#", and a plain "\n" stays unchanged.
 */
fun unescapeSwiftString(string: CharSequence, escapeLevel: Int): String = buildString(string.length) {
  val escapeString = swiftEscapeString(escapeLevel)

  var isEscape = false
  var i: Int = 0
  while (i < string.length) {
    val rest = string.subSequence(i, string.length)
    if (rest.startsWith(escapeString)) {
      if (isEscape) {
        append(escapeString)
      }
      isEscape = !isEscape
      i += escapeString.length
      continue
    }

    val c = string[i]
    if (!isEscape) {
      append(c)
      i++
      continue
    }

    val unescapedChar = swiftStringUnescapeSequences[c]
    if (unescapedChar != null) {
      append(unescapedChar)
    }
    else {
      // Letters not in the map, such as 'u', are kept with their escape prefix.
      append(escapeString + c)
    }

    isEscape = false
    i++
  }
}

/**
 * Level 2 gives "\##". The quotes below carry the same number of '#' on their outer side.
 */
fun swiftEscapeString(escapeLevel: Int): String {
  return '\\' + "#".repeat(escapeLevel)
}

fun swiftOpeningQuote(isMultiline: Boolean, escapeLevel: Int): String {
  return "#".repeat(escapeLevel) + if (isMultiline) "\"\"\"" else "\""
}

fun swiftClosingQuote(isMultiline: Boolean, escapeLevel: Int): String {
  return (if (isMultiline) "\"\"\"" else "\"") + "#".repeat(escapeLevel)
}

/**
 * The helpers of this file under the name their callers use: Java and Kotlin alike call `SwiftStringEscapeUtils.name(...)`. Each member
 * hands on to the top-level function or property of the same name.
 */
object SwiftStringEscapeUtils {
  @JvmStatic
  fun escapeSwiftString(string: CharSequence, escapeLevel: Int, isMultiline: Boolean): String = com.jetbrains.swift.psi.escapeSwiftString(string, escapeLevel, isMultiline)

  @JvmStatic
  fun unescapeSwiftString(string: CharSequence, escapeLevel: Int): String = com.jetbrains.swift.psi.unescapeSwiftString(string, escapeLevel)

  @JvmStatic
  fun swiftEscapeString(escapeLevel: Int): String = com.jetbrains.swift.psi.swiftEscapeString(escapeLevel)

  @JvmStatic
  fun swiftOpeningQuote(isMultiline: Boolean, escapeLevel: Int): String = com.jetbrains.swift.psi.swiftOpeningQuote(isMultiline, escapeLevel)

  @JvmStatic
  fun swiftClosingQuote(isMultiline: Boolean, escapeLevel: Int): String = com.jetbrains.swift.psi.swiftClosingQuote(isMultiline, escapeLevel)
}
