/*
 * Pairs a change in the number of '?' marks with the offset where that change applies.
 */
package com.jetbrains.swift.completion.inserthandlers

class OptionalChainInfo(
    val level: Int,
    val offset: Int?,
) {
}
