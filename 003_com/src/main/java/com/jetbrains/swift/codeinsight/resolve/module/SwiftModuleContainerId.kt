/*
 * A typed wrapper around a container's string id, inlined as a plain String.
 */
package com.jetbrains.swift.codeinsight.resolve.module

@JvmInline
value class SwiftModuleContainerId(val containerId: String)
