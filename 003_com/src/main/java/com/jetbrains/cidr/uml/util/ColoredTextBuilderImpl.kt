/*
 * Collects the fragments into one SimpleColoredText, which buildColoredText returns after the
 * lambda has run.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.ui.SimpleColoredText
import org.jetbrains.annotations.Nls

internal class ColoredTextBuilderImpl : ColoredTextBuilder {
  val builder = SimpleColoredText()

  override fun colored(colorKey: TextAttributesKey, @Nls text: String) {
    builder.append(text, colorKey.getSimpleTextAttribute())
  }

  override fun append(other: SimpleColoredText) {
    // Each fragment is paired with its attribute by position, and zip stops at the shorter list.
    for ((txt, at) in other.texts.zip(other.attributes)) {
      builder.append(txt, at)
    }
  }
}
