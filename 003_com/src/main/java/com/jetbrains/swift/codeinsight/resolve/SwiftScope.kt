/*
 * Describes a text range by start and end offsets, with operations that return scopes with changed
 * or shifted bounds, and exclusion of another scope or an element's text through
 * SwiftIntersectedScope.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.symbols.ComplexTextRange

interface SwiftScope {
    val startOffset: Int

    val endOffset: Int

    operator fun contains(offset: Int): Boolean

    fun withStartOffset(startOffset: Int): SwiftScope

    /**
     * Only moves the start forward: on 10..50, passing 5 returns this scope and passing 20 gives
     * 20..50.
     */
    fun withStartOffsetAtLeast(startOffset: Int): SwiftScope = if (startOffset > this.startOffset) withStartOffset(startOffset) else this

    fun withEndOffset(endOffset: Int): SwiftScope

    fun shiftRight(delta: Int): SwiftScope

    fun exclude(excluded: SwiftScope): SwiftIntersectedScope = SwiftIntersectedScope(this, excluded)

    fun exclude(excluded: PsiElement): SwiftIntersectedScope = exclude(excluded.toScope())

    /**
     * Only for compatibility with [com.jetbrains.cidr.lang.symbols.OCSymbol]
     */
    @Deprecated("Only for compatibility with OCSymbol")
    fun toComplexRange(): ComplexTextRange
}
