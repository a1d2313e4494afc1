package com.jetbrains.swift.codeinsight.resolve.recursive


/**
 * Thrown inside a nested inference frame when inference grows too deep or too big; the frame that started the
 * inference catches it and gives its default value ([TooComplexInferenceException] is the top frame's form).
 * Carries no stack trace: it is control flow, thrown often.
 */
class IntermediateTooComplexException : RuntimeException("intermediate inference is too complex") {
  override fun fillInStackTrace(): Throwable = this
}
