/*
 * Wraps an expression so that its data-class equality can serve as the key passed to
 * getSymbolsManager().getType.
 */
package com.jetbrains.swift.psi.impl.expression

import com.jetbrains.swift.psi.SwiftPsiElement

internal data class SwiftArgTypeHolder<E : SwiftPsiElement>(val expression: E)
