/*
 * Supplies default async and throws facts for Swift elements that own control flow. isAsync,
 * isThrowing and throwKind all derive from asyncThrowsKind, which defaults to NONE, so
 * implementers override only that property.
 */
package com.jetbrains.swift.psi

import com.intellij.psi.PsiElement
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftExecutionContext
import com.jetbrains.swift.symbols.SwiftThrowKind

interface SwiftControlFlowOwner : SwiftPsiElement {

    fun isAsync(): Boolean {
        return asyncThrowsKind.isAsync
    }

    fun isThrowing(): Boolean {
        return asyncThrowsKind.isThrowing
    }

    val throwKind: SwiftThrowKind
        get() = asyncThrowsKind.throwKind

    val asyncThrowsKind: SwiftAsyncThrowsKind
        get() = SwiftAsyncThrowsKind.NONE

    fun inferExecutionContext(): SwiftExecutionContext {
        return SwiftExecutionContext.DEFAULT
    }

    val flowElement: PsiElement?
}
