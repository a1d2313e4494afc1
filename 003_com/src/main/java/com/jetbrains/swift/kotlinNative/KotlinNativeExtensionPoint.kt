/*
 * Registers the extension point named "swift.kotlinNative" for implementations of this interface.
 */
package com.jetbrains.swift.kotlinNative

import com.intellij.openapi.extensions.ExtensionPointName

interface KotlinNativeExtensionPoint {
    companion object {
        val EP = ExtensionPointName.create<KotlinNativeExtensionPoint>("swift.kotlinNative")
    }
}
