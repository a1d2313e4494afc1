/*
 * LookAheadLexer that lets a callback walk upcoming tokens, filling its cache from the base lexer
 * as needed.
 */
package com.jetbrains.swift.lexer

import com.intellij.lexer.Lexer
import com.intellij.lexer.LookAheadLexer
import com.intellij.psi.tree.IElementType

@Suppress("unused")
class LookAheadDelegateLexer(baseLexer: Lexer) : LookAheadLexer(baseLexer) {
    val delegate = baseLexer
    /**
     * Passes each cached token from cache index 1 onward, with its start and end offsets, to
     * processor; returns false once processor does, and true when a cached type is null.
     */
    fun lookAhead(processor: (IElementType, Int, Int) -> Boolean): Boolean {
        var index = 1
        generateSequence(1) { it + 1 }
            .forEach {
                if (index < cacheSize) {
                    val next = getCachedType(index) ?: return true
                    val start = getCachedOffset(index - 1)
                    val end = getCachedOffset(index)
                    if (!processor(next, start, end)) {
                        return false
                    }
                    index++
                } else {
                    lookAhead(delegate)
                }
            }
        @Suppress("UNREACHABLE_CODE")
        error("impossible")
    }
}
