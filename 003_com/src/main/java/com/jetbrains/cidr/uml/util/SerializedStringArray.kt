/*
 * Packs several strings into one text by joining them with '|', after escaping backslashes and
 * then pipes with a backslash, and split() undoes this. For example, serializing("a|b", "c") gives
 * a\|b|c, which splits back into "a|b" and "c".
 */
package com.jetbrains.cidr.uml.util

import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.containers.mapInPlace

/**
 * The constructor is private, so a value comes either from serializing, which escapes, or from
 * ofSerialized, which takes its text as already escaped.
 */
@JvmInline
value class SerializedStringArray private constructor(val escapedAndDelimitedText: String) {

    fun split(): Array<String> {
        return divideOnNonEscapedDividers(escapedAndDelimitedText)
            .mapInPlace(::unescapeDelimiter)
    }

    companion object {
        fun serializing(vararg parts: String): SerializedStringArray {
            return SerializedStringArray(parts.joinToString("|") { escapeDelimiter(it) })
        }

        fun ofSerialized(rawText: String) = SerializedStringArray(rawText)
    }
}

private const val DELIMITER = '|'
private const val ESCAPE_CHAR = '\\'

/**
 * Empty input gives one empty part, and a trailing unescaped delimiter gives a trailing empty
 * part.
 */
internal fun divideOnNonEscapedDividers(escaped: String): Array<String> {
    var currentIndex = 0
    return buildList {
        escaped.forEachIndexed { idx, c ->
            if (c == DELIMITER && !escaped.isEscapedAt(idx)) {
                add(escaped.substring(currentIndex, idx))
                currentIndex = idx + 1
            }
        }
        add(escaped.substring(currentIndex))
    }.toTypedArray()
}

/**
 * Backslashes are escaped before pipes, so the backslashes added for pipes are not doubled.
 */
internal fun escapeDelimiter(unescaped: String): String =
    StringUtil.escapeChar(
        StringUtil.escapeChar(unescaped, ESCAPE_CHAR),
        DELIMITER
    )

/**
 * This reverses escapeDelimiter's order: pipes are unescaped first, then backslashes.
 */
internal fun unescapeDelimiter(escaped: String): String =
    StringUtil.unescapeChar(
        StringUtil.unescapeChar(escaped, DELIMITER),
        ESCAPE_CHAR
    )

// A character is escaped when preceded by an escape character that is itself not escaped.
private fun String.isEscapedAt(index: Int): Boolean =
    index > 0 && this[index - 1] == ESCAPE_CHAR && !isEscapedAt(index - 1)
