/*
 * Resolves a Swift reference once, at construction, and exposes its symbol, its text (read on
 * first use) and its type.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Information collected about a reference: its resolved symbol, type and text.
 */
class SwiftInlineFunctionCollectedReferenceData(private val reference: SwiftReferenceElement<*>) {
    /**
     * Resolution runs eagerly in the constructor, so `symbol` reflects the reference as it was
     * when this object was created.
     */
    private val resolveResult: SwiftResolveResult<out SwiftSymbol> = reference.advancedResolve()

    val symbol: SwiftSymbol? = resolveResult.symbol

    val text: String by lazy { reference.text }

    /**
     * Recomputed on every access, not cached.
     */
    val swiftType: SwiftType?
        get() = when (reference) {
            is SwiftTypeElement -> reference.type
            is SwiftExpression -> reference.type
            else ->  {
                // Any other element kind logs an error and yields UNKNOWN rather than null.
                OCLog.LOG.error("unexpected kind")
                SwiftType.UNKNOWN
            }
        }
}
