package com.jetbrains.swift.codeinsight.resolve.recursive

/**
 * Built without suppression or a writable stack trace, so throwing it stays cheap.
 */
class IncompleteResolveException : RuntimeException(null, null, false, false)
