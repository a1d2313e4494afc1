package com.jetbrains.swift.codeinsight.resolve.reference

/**
 * A marker object with no members; only its identity carries meaning.
 */
internal object TopLevel
