package com.jetbrains.swift.codeinsight.resolve.recursive

/**
 * Carries only a message, with no stack trace or suppression recorded.
 */
class InferenceFail(text: String) : RuntimeException(text, null, false, false)
