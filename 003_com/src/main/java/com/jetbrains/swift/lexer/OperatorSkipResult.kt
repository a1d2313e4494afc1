/*
 * Holds the first non-operator token, or null, and saved iterator states.
 */
package com.jetbrains.swift.lexer

import com.intellij.psi.tree.IElementType

internal data class OperatorSkipResult(val firstNonOperatorToken: IElementType?, val potentialEndsOfGenericArguments: List<BackwardsTokenIterator.State>)
