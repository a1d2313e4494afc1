/*
 * Wraps a Kotlin predicate as an OCSymbolReference.SymbolFilter, with accept delegating every
 * symbol straight to that function and returning its answer.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolReference

internal class SwiftObjcTypeConverterSymbolFilter(
    private val function: (OCSymbol<PsiElement>) -> Boolean
) : OCSymbolReference.SymbolFilter {
    override fun accept(symbol: OCSymbol<PsiElement>): Boolean {
        return function.invoke(symbol)
    }
}
