package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.OCLog
import kotlin.jvm.JvmStatic

/** The scope an element's text covers (Kotlin callers; Java callers use [SwiftScopeFactory.toScope]). */
fun PsiElement.toScope(): SwiftScope = SwiftScopeFactory.toScope(this)

object SwiftScopeFactory {
    @JvmStatic
    fun toScope(element: PsiElement): SwiftScope {
        element.textRange.let { return create(it.startOffset, it.endOffset) }
    }

    internal fun create(startOffset: Int, endOffset: Int): SwiftScope {
        // Reversed bounds are logged, then swapped, so callers never get start after end.
        if (endOffset < startOffset) {
            OCLog.LOG.error("Invalid scope $startOffset-$endOffset")
            return create(endOffset, startOffset)
        }
        // offsets that fit into a short are stored in the compact representation
        return if (endOffset <= Short.MAX_VALUE) {
            SwiftTinyScope(startOffset.toShort(), endOffset.toShort())
        }
        else {
            SwiftSimpleScope(startOffset, endOffset)
        }
    }
}
