/*
 * Maps between a string literal's raw text and its unescaped form. decode fills a table that
 * records, for each decoded character, its offset in the host, and getOffsetInHost reads that
 * table. So decode must run before any offset lookup.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.LiteralTextEscaper
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftStringLiteralUnescapeUtil

class SwiftLiteralTextEscaper(host: SwiftLiteralExpression) : LiteralTextEscaper<SwiftLiteralExpression>(host) {
    /**
     * Set only by decode; reading it before decode has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sourceOffsets: IntArray

    override fun isOneLine(): Boolean = false

    override fun decode(rangeInsideHost: TextRange, outChars: StringBuilder): Boolean {
        // With no string part, the method returns false and leaves both outChars and the offset
        // table untouched.
        val parameter = myHost.string ?: return false
        val result = SwiftStringLiteralUnescapeUtil.unescapeStringLiteral(parameter.node, rangeInsideHost)
        sourceOffsets = result.offsets
        outChars.append(result.text.toString())

        return result.successful
    }

    override fun getOffsetInHost(offsetInDecoded: Int, rangeInsideHost: TextRange): Int {
        // Any decoded offset outside the recorded table yields -1.
        return if (offsetInDecoded in sourceOffsets.indices)
            sourceOffsets[offsetInDecoded] else -1;
    }
}
