// Stand-in for the IDE platform: Kotlin helpers on strings.
@file:JvmName("StringsKt")
package com.intellij.util.text

/** Null for an empty string (or, with nullizeSpaces, for one made of white space only). */
fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this

/** The text cut to at most maxLength characters by an ellipsis in its middle. */
fun String.trimMiddle(maxLength: Int, useEllipsisSymbol: Boolean = true): String {
  if (length <= maxLength) return this
  val ellipsis = if (useEllipsisSymbol) "\u2026" else "..."
  if (maxLength <= ellipsis.length) return take(maxLength)
  val keep = maxLength - ellipsis.length
  val head = (keep + 1) / 2
  return substring(0, head) + ellipsis + substring(length - (keep - head))
}
