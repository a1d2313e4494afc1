/*
 * Unchecked exception with no message or cause, and suppression disabled.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

class TooComplexInferenceException : RuntimeException(null, null, false, true)
