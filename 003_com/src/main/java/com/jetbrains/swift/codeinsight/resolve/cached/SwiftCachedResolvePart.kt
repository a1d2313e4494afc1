/*
 * Pairs an offset with a flag for whether that part is generic.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

class SwiftCachedResolvePart(val offset: Int, val isGeneric: Boolean)
