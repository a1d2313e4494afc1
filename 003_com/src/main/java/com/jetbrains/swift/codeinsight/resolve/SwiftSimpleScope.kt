/*
 * Holds a scope as two Int offsets with private setters, so bounds are set only by the
 * constructors; the no-argument constructor gives 0..0.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.util.TextRange
import com.jetbrains.cidr.lang.symbols.ComplexTextRange
import com.jetbrains.cidr.lang.symbols.OCSymbolOffsetUtil

class SwiftSimpleScope : SwiftScope {
    override var startOffset: Int
        private set
    override var endOffset: Int
        private set

    constructor(startOffset: Int, endOffset: Int) {
        this.startOffset = startOffset
        this.endOffset = endOffset
    }

    @Deprecated("for serialization only")
    constructor(): this(0, 0)

    /**
     * Both ends are inclusive: 10..20 contains 10 and 20.
     */
    override operator fun contains(offset: Int) = startOffset <= offset && offset <= endOffset

    override fun withStartOffset(startOffset: Int): SwiftScope = SwiftSimpleScope(startOffset, endOffset)

    override fun withEndOffset(endOffset: Int): SwiftScope = SwiftScopeFactory.create(startOffset, endOffset)

    /**
     * Goes through the factory, which swaps reversed bounds after logging an error and picks the
     * compact form when the end fits a short: shifting 40000..40100 by -40000 yields 0..100 in
     * that form.
     */
    override fun shiftRight(delta: Int): SwiftScope = SwiftScopeFactory.create(startOffset + delta, endOffset + delta)

    override fun toComplexRange(): ComplexTextRange = OCSymbolOffsetUtil.getComplexRange(TextRange(startOffset, endOffset))

    override fun toString(): String = "$startOffset...$endOffset"
}
