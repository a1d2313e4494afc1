/*
 * An immutable pair of an indent depth and an early-content flag.
 */
package com.jetbrains.swift.utils

internal data class IndentInfo(val depth: Int, val isFromEarlyContent: Boolean)
