/*
 * Gives a substring view of a String content equality, so views over different strings or offsets
 * are equal when their characters match.
 */
package com.jetbrains.swift.completion

import com.intellij.util.text.CharArrayUtil
import com.intellij.util.text.CharSequenceSubSequence

class EquatableCharSequenceSubSequence(original: String, start: Int, end: Int)
    : CharSequenceSubSequence(original, start, end) {

    /**
     * Equal only to instances of the same class with the same length and characters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing exact classes makes null and subclasses unequal and guarantees that the cast
        // below succeeds.
        if (this::class.java != other?.let { it::class.java }) {
            return false
        }
        other as EquatableCharSequenceSubSequence
        if (length != other.length) {
            return false
        }
        // Checks characters from 0 to length; the length check above means the other sequence
        // cannot be shorter.
        return CharArrayUtil.regionMatches(this, 0, length, other)
    }
}
