/*
 * Splits a string into camel-case words through a bidirectional cursor. Position is the start of
 * the current word, and NextPosition and PrevPosition cache the neighbouring boundaries, each
 * guarded by a validity flag. The compute methods find a boundary on demand. inc and dec return
 * moved clones that keep the boundary just crossed, so stepping back does not rescan.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.jetbrains.swift.symbols.swiftoc.CppLikeBidirectionalIterator
import com.jetbrains.swift.symbols.swiftoc.IteratorOutOfBoundsException

class CamelCaseWordIterator(var String: String, var Position: Int) :
    CppLikeBidirectionalIterator<String, CamelCaseWordIterator>() {
    /**
     * Exclusive end of the current word, and the same rule applies to PrevPosition: each is
     * meaningful only while its flag is true.
     */
    var NextPosition: Int = 0
    var NextPositionValid: Boolean = false
    var PrevPosition: Int = 0
    var PrevPositionValid: Boolean = false

    /**
     * Sets NextPosition from Position. An underscore is its own word, and a run of two or more
     * capitals is split by the plural and lowercase rules below. Otherwise the word is one
     * optional capital plus the characters up to the next capital or underscore.
     */
    fun computeNextPosition() {
        // An end iterator has no word, so calling invoke on it throws.
        if (Position >= String.length) {
            throw IteratorOutOfBoundsException("Already at end of string")
        }

        var i = Position
        val n = String.length
        // Any underscore is always treated as a word by itself.
        if (String[i] == '_') {
            NextPosition = Position + 1
            NextPositionValid = true
            return
        }

        // Skip capitals.
        while (i < n && String[i].isUpperCase_clang()) {
            i += 1
        }

        // A single capital is not a run here: for "Bar" from 0, i stops at 1 and falls through to
        // the lowercase loop, giving "Bar".
        if (i - Position > 1) {
            // Skip single lowercase letters, which will stick with the previous
            // word if there is one.
            var plural = i
            while (plural < n && String[plural].isLowerCase_clang()) {
                plural += 1
            }

            // The capitals reach the end, so the whole run is one word: "URL" from 0 gives
            // NextPosition 3.
            if (i == n) {
                NextPosition = plural
            } else if (isPluralSuffix(String.substring(i, plural)) &&
                String.substring(i - 1, plural) != "Is"
            ) {
                // Something plural, let's take the plural word.
                NextPosition = plural
            } else if (String[i].isLowerCase_clang()) {
                // The last capital letter is the start of the next word.
                NextPosition = i - 1
            } else {
                NextPosition = i
            }
            NextPositionValid = true
            return
        }

        // Skip lowercase letters.
        while (i < n && !String[i].isUpperCase_clang() && String[i] != '_') {
            i++
        }
        // For "fooBar" from 0, the scan stops at 'B', so NextPosition is 3 and the word is "foo".
        NextPosition = i
        NextPositionValid = true
    }

    /**
     * Scans left over lowercase characters, possibly absorbing a plural tail and the word before
     * it, then takes that word's capital. If no lowercase is crossed, the previous word is a lone
     * underscore or the whole run of capitals.
     */
    fun computePrevPosition() {
        if (Position <= 0) {
            throw IteratorOutOfBoundsException("Already at beginning of string")
        }

        // Move backward over the previous word.
        var i = Position
        var plural: Int = Position
        var havePlural = false
        while (i > 0 && !String[i - 1].isUpperCase_clang() && String[i - 1] != '_') {
            i -= 1
        }

        // A plural tail joins the word before it, so the scan continues left over that word's
        // lowercase letters.
        if (i > 0 && isPluralSuffix(String.substring(i, plural))) {
            havePlural = true
            plural = i
            while (i > 0 && !String[i - 1].isUpperCase_clang() && String[i - 1] != '_') {
                i -= 1
            }
        }

        if (i < plural) {
            PrevPosition = i
            // Include the capital letter that starts this word.
            if (i != 0 && String[i].isLowerCase_clang() && String[i - 1] != '_') {
                PrevPosition -= 1
            }
            PrevPositionValid = true
            return
        }

        // Here i > 0 still holds, so String[i - 1] stays in range.
        if (String[i - 1] == '_') {
            PrevPosition = i - 1
            PrevPositionValid = true
            return
        }

        while (i > 0 && String[i - 1].isUpperCase_clang()) {
            i -= 1
        }
        PrevPosition = i
        PrevPositionValid = true
    }

    override fun invoke(): String {
        if (!NextPositionValid) {
            computeNextPosition()
        }

        return String.substring(Position..NextPosition - 1)
    }

    /**
     * Works on a copy, so this iterator is unchanged; the old start becomes the known previous
     * boundary and the new end is recomputed.
     */
    override fun inc(): CamelCaseWordIterator {
        val result = this.clone()
        if (!result.NextPositionValid) result.computeNextPosition()
        result.PrevPosition = result.Position
        result.PrevPositionValid = true
        result.Position = result.NextPosition
        result.NextPositionValid = false
        return result
    }

    /**
     * Mirror of inc: the old start becomes the known end, and the boundary before the new start is
     * found later on demand.
     */
    override fun dec(): CamelCaseWordIterator {
        val result = this.clone()
        if (!result.PrevPositionValid) {
            result.computePrevPosition()
        }
        result.NextPosition = result.Position
        result.NextPositionValid = true
        result.Position = result.PrevPosition
        result.PrevPositionValid = false
        return result
    }

    override fun clone(): CamelCaseWordIterator {
        val clone = CamelCaseWordIterator(this.String, this.Position)
        clone.NextPosition = this.NextPosition
        clone.NextPositionValid = this.NextPositionValid
        clone.PrevPosition = this.PrevPosition
        clone.PrevPositionValid = this.PrevPositionValid
        return clone
    }

    val priorStr: String
        get() = String.substring(0, Position)

    val restOfStr: String
        get() = String.substring(Position)

    override fun toString(): String {
        if (Position >= String.length) {
            return String + "[]"
        }

        val str = priorStr + "[" + this() + "]"
        return str + String.substring(NextPosition)
    }

    override fun printBeforeBegin(): String {
        return "[]" + String
    }

    /**
     * Compares only Position; the assertion requires both iterators to scan the same string.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other?.javaClass != javaClass) return false

        other as CamelCaseWordIterator

        assert(String == other.String)
        if (Position != other.Position) return false

        return true
    }

    override fun hashCode(): Int {
        var result = String.hashCode()
        result = 31 * result + Position
        return result
    }
}
