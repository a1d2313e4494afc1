/*
 * Builder contract: append text colored by an attribute key, or copy existing colored text.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.ui.SimpleColoredText

sealed interface ColoredTextBuilder {
  fun colored(colorKey: TextAttributesKey, text: String)
  fun append(other: SimpleColoredText)
}
