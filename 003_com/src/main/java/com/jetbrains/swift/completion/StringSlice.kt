/*
 * Represents a range of a string by its source string and offsets, without building a substring.
 * Equality and hash depend only on the characters, so equal text taken from different strings
 * matches.
 */
package com.jetbrains.swift.completion

import org.jetbrains.annotations.TestOnly

class StringSlice(val original: String, val firstIndex: Int, lastExcluded: Int) {
  val length = lastExcluded - firstIndex

  private val myHashCode: Int

  /**
   * The hash is computed eagerly, once, from the length and then each character with base 31,
   * which keeps it consistent with equals.
   */
  init {
    var result = length.hashCode()

    for (i in 0 until length) {
      result = 31 * result + get(i).hashCode()
    }
    myHashCode = result
  }

  override fun hashCode(): Int {
    return myHashCode
  }

  private operator fun get(index: Int): Char {
    return original[firstIndex + index]
  }

  @TestOnly
  fun stringValue(): String {
    return original.substring(firstIndex, firstIndex + length)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires an exact class match, so a subclass instance never equals a StringSlice.
    if (javaClass != other?.javaClass) return false

    other as StringSlice

    if (length != other.length) return false
    for (i in 0 until length) {
      if (get(i) != other[i]) return false
    }

    return true
  }
}
