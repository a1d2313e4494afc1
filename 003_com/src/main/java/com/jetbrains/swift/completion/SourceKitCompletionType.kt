/*
 * Holds fixed SourceKit completion kind labels, marked as non-localized text.
 */
package com.jetbrains.swift.completion

import org.jetbrains.annotations.NonNls

object SourceKitCompletionType {
    @NonNls const val ARGUMENT_NAME = "Argument name"
    @NonNls const val DECLARATION_ATTRIBUTE = "Declaration Attribute"
}
