/*
 * Tests a CharSequence around an offset: whether given text lies just after or just before it,
 * where its line ends, and whether any listed char appears earlier on the same line. Line logic
 * treats only '\n' as a line break.
 */
@file:JvmName("SwiftCharSequenceUtils")

package com.jetbrains.swift.utils

import com.intellij.openapi.util.text.StringUtil

/**
 * Code for `CharSequence` utility class extensions.
 */

fun CharSequence.isLookingAt(offset: Int, text: String): Boolean =
  offset <= this.length - text.length && StringUtil.equals(text, this.subSequence(offset, offset + text.length))

fun CharSequence.isLookingBackAt(offset: Int, text: String): Boolean =
  offset >= text.length && StringUtil.equals(text, this.subSequence(offset - text.length, offset))

fun CharSequence.isLookingBackAtAnyOf(offset: Int, characters: List<Char>): Boolean =
  characters.any { this.isLookingBackAt(offset, it.toString()) }

/**
 * Returns the next newline's index, or length when the offset is on the last line.
 */
fun CharSequence.findEndOfLine(offset: Int): Int {
  val index = indexOf('\n', offset)
  return if (index != -1) index else length
}

fun CharSequence.isAtEndOfLine(offset: Int): Boolean =
  offset >= length || this[offset] == '\n'

/**
 * A newline at offset gives false straight away. Otherwise the loop scans backward from offset - 1
 * and stops at the previous newline or at index 0, so offset must be a valid index.
 */
fun CharSequence.isAnyCharacterOfOnLineBeforeOffset(offset: Int, characters: List<Char>): Boolean {
  if (this[offset] == '\n') return false
  for (currentIndex in offset - 1 downTo 0) {
    if (this[currentIndex] == '\n') return false
    if (characters.contains(this[currentIndex])) {
      return true
    }
  }
  return false
}
