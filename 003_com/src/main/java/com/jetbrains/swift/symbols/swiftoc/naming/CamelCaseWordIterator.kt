package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.swift.symbols.swiftoc.CppLikeBidirectionalIterator
import com.jetbrains.swift.symbols.swiftoc.IteratorOutOfBoundsException

/**
 * position is the start of the current word. The next and previous word boundaries are computed
 * lazily and kept valid by their flags until the position moves.
 */
internal class CamelCaseWordIterator(@NlsSafe var string: String, @NlsSafe var position: Int) :
  CppLikeBidirectionalIterator<String, CamelCaseWordIterator>() {
  var nextPosition: Int = 0
  var nextPositionValid = false
  var prevPosition: Int = 0
  var prevPositionValid = false

  fun computeNextPosition() {
    if (position >= string.length) throw IteratorOutOfBoundsException("Already at end of string")

    var i = position
    val n = string.length
    // An underscore forms a one-character word of its own.
    if (string[i] == '_') {
      nextPosition = i + 1
      nextPositionValid = true
      return
    }

    while (i < n && isUpperCase_clang(string[i])) {
      i++
    }

    // Two or more leading capitals. For "URLString" the capital run stops at index 4 ('t'), so the
    // word is "URL" and the next boundary is 3.
    if (i - position > 1) {
      // An abbreviation.

      // Skip forward through the lowercase letters, including any plural 's', except for "Is".
      var endOfNext = i
      while (endOfNext < n && isLowerCase_clang(string[endOfNext])) {
        endOfNext++
      }
      // i == n means the string ends in capitals, so they form one word.
      if (i != n) {
        val suffix = string.substring(i, endOfNext)
        if (isPluralSuffix(suffix)
            && (string.substring(i - 1, endOfNext) != "Is")) {
          nextPosition = endOfNext
          nextPositionValid = true
          return
        }

        // It is ambiguous whether the prefix is followed by one plural 's', or that plus a single
        // lower-case letter. Undo the last assumption if necessary.
        if (isLowerCase_clang(string[i])) {
          nextPosition = i - 1
        } else {
          nextPosition = i
        }
      } else {
        // Eat it all to the end.
        nextPosition = endOfNext
      }
      nextPositionValid = true
      return
    }

    // Skip forward through the remaining lower case characters.
    while (i < n && !isUpperCase_clang(string[i]) && string[i] != '_') {
      i++
    }

    nextPosition = i
    nextPositionValid = true
  }

  fun computePrevPosition() {
    if (position <= 0) {
      throw IteratorOutOfBoundsException("Already at beginning of string")
    }

    var i = position

    // Back over lowercase letters and digits to the nearest capital or underscore.
    while (i > 0 && !isUpperCase_clang(string[i - 1]) && string[i - 1] != '_') i--

    var skippedPluladSuffix = false
    var effectiveEndPosition = position

    // Skip a plural 's', if one exists
    if (i > 0) {
      val potentialPluralSuffix = string.substring(i, position)
      if (isPluralSuffix(potentialPluralSuffix)) {
        skippedPluladSuffix = true
        val beforePluralSuffix = i
        effectiveEndPosition = beforePluralSuffix

        // We may not have actually passed any interesting transition yet, so move backwards again.
        while (i > 0 && !isUpperCase_clang(string[i - 1]) && string[i - 1] != '_') i--
      }
    }

    if (i < effectiveEndPosition) {
      prevPosition = i

      // If the non-uppercase character was preceded by a '_', make sure we
      // divide on that boundary.  Otherwise, if the character was mid-word,
      // it is actually part of the previous uppercase, so move it to that word.
      if (i != 0 && isLowerCase_clang(string[i]) && string[i - 1] != '_') {
        prevPosition--
      }
      prevPositionValid = true
      return
    }

    // What, we stopped immediately?
    // It's probably because we hit a '_'.
    if (string[i - 1] == '_') {
      prevPosition = i - 1
      prevPositionValid = true
      return
    }
    // Move backwards through any uppercase letters.
    while (i > 0 && isUpperCase_clang(string[i - 1])) i--
    prevPosition = i
    prevPositionValid = true
  }

  /**
   * Current word, from position to the next boundary. This throws at the end of the string.
   */
  override fun invoke(): String {
    if (!nextPositionValid) computeNextPosition()
    return string.substring(position until nextPosition)
  }

  /**
   * Returns a moved copy and leaves this iterator unchanged. The old start becomes the known
   * previous boundary, so a dec() after inc() needs no recomputation.
   */
  override fun inc(): CamelCaseWordIterator {
    val iterator = clone()
    if (!iterator.nextPositionValid) iterator.computeNextPosition()
    iterator.prevPosition = iterator.position
    iterator.prevPositionValid = true
    iterator.position = iterator.nextPosition
    iterator.nextPositionValid = false
    return iterator
  }

  /**
   * This mirrors inc(): the old start becomes the cached next boundary of the copy.
   */
  override fun dec(): CamelCaseWordIterator {
    val iterator = clone()
    if (!iterator.prevPositionValid) iterator.computePrevPosition()
    iterator.nextPosition = iterator.position
    iterator.nextPositionValid = true
    iterator.position = iterator.prevPosition
    iterator.prevPositionValid = false
    return iterator
  }

  override fun clone(): CamelCaseWordIterator {
    val iterator = CamelCaseWordIterator(string, position)
    iterator.nextPosition = nextPosition
    iterator.nextPositionValid = nextPositionValid
    iterator.prevPosition = prevPosition
    iterator.prevPositionValid = prevPositionValid
    return iterator
  }

  @NlsSafe
  val priorStr: String
    get() {
      return string.substring(startIndex = 0, endIndex = position)
    }

  @NlsSafe
  val restOfStr: String
    get() {
      return string.substring(position)
    }

  override fun toString(): String {
    // Brackets mark the current word. At the end, empty brackets follow the whole string.
    if (position >= string.length) {
      return string + "[]"
    }

    return "$priorStr[${invoke()}]${string.substring(nextPosition)}"
  }

  override fun printBeforeBegin(): String {
    return "[]$string"
  }

  /**
   * Compares only position. Both iterators are expected to walk the same string.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false
    other as CamelCaseWordIterator

    assert(string == other.string)
    if (position != other.position) return false

    return true
  }

  override fun hashCode(): Int {
    var result = string.hashCode()
    result = 31 * result + position
    return result
  }
}
