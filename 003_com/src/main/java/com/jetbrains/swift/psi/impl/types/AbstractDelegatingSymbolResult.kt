/*
 * Forwards every SwiftSymbolResult accessor to a wrapped result, so subclasses can override only
 * the members they change and inherit the rest unchanged.
 */
package com.jetbrains.swift.psi.impl.types

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * The wrapped result is typed with out T, so a result over any subtype of T can be wrapped, and
 * getSymbol hands its symbol back as T.
 */
abstract class AbstractDelegatingSymbolResult<T : SwiftSymbol>(private val original: SwiftSymbolResult<out T>) : SwiftSymbolResult<T> {
    override fun getSymbol(): T = original.symbol

    override fun getSubstitutor(): SwiftSubstitutor = original.substitutor

    override fun getMutatingState(): SwiftMutatingState? = original.mutatingState

    override fun getValidity(): SwiftResolveResult.Validity = original.validity

    override fun isInStaticContext(): Boolean = original.isInStaticContext

    override fun getElement(): PsiElement? = original.element
}
