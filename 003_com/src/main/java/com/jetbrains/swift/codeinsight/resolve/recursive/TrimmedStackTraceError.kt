/*
 * Keeps a throwable's message and at most its first 200 stack frames; the cause is not kept.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

class TrimmedStackTraceError(e: Throwable) : Throwable(e.message) {

    private val trimmedStacktrace = e.stackTrace.asList().take(200).toTypedArray()

    override fun getStackTrace(): Array<StackTraceElement> {
        return trimmedStacktrace
    }
}
