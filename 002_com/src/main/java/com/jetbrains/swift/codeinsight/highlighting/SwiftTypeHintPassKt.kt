/*
 * Helpers for type-hint inlays: which types get no hint, and reading the shown or pending text
 * from an inlay's Renderer.
 */
@file:JvmName("SwiftTypeHintPassKt")

package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.editor.Inlay
import com.jetbrains.swift.psi.impl.types.SwiftNilTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftSoftTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftUnknownTypeImpl
import com.jetbrains.swift.psi.types.SwiftType

internal fun SwiftType.isBlacklisted(): Boolean =
    this is SwiftUnknownTypeImpl || this is SwiftSoftTypeImpl || this is SwiftNilTypeImpl

fun Inlay<*>.getTypeHintText(): String? {
  return (renderer as? Renderer)?.text
}

/**
 * True while the hint holds pending text that is not yet shown.
 */
fun Inlay<*>.isObsoleteTypeHint(): Boolean {
  return (renderer as? Renderer)?.actualNotVisibleText != null
}
