package com.jetbrains.cidr.uml.util

import com.intellij.util.containers.mapInPlace

@JvmInline
value class SerializedStringArray private constructor(val escapedAndDelimitedText: String) {

    fun split(): Array<String> {
        return divideOnNonEscapedDividers(escapedAndDelimitedText)
            .mapInPlace(::unescapeDelimiter)
    }

    companion object {
        fun serializing(vararg parts: String): SerializedStringArray {
            // Each part is escaped first, so a "|" inside a part is not taken as a divider by
            // split().
            return SerializedStringArray(parts.joinToString("|") { escapeDelimiter(it) })
        }

        fun ofSerialized(rawText: String) = SerializedStringArray(rawText)
    }
}
