/*
 * Declares a private file-level constant of 200 under the JVM class name RecursiveResolveLoggerKt.
 */
@file:JvmName("RecursiveResolveLoggerKt")

package com.jetbrains.swift.codeinsight.resolve.recursive

private const val MAX_STACKTRACE_SIZE: Int = 200
