/*
 * Resolves attribute keys through the global or default color scheme and builds colored text by
 * running a lambda against a fresh builder.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.openapi.editor.colors.EditorColorsUtil
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes

internal fun TextAttributesKey.getSimpleTextAttribute() = SimpleTextAttributes.fromTextAttributes(
  EditorColorsUtil.getGlobalOrDefaultColorScheme().getAttributes(this)
)

inline fun <T> ColoredTextBuilder.separated(
  items: Iterator<T>,
  seperationPainter: () -> Unit,
  itemPainter: (T) -> Unit
) {
  while (items.hasNext()) {
    itemPainter(items.next())
    // The separator is painted only between items, so a single item gets none and an empty
    // iterator paints nothing.
    if (items.hasNext()) seperationPainter()
  }
}

fun buildColoredText(builder: ColoredTextBuilder.() -> Unit): SimpleColoredText {
  val impl = ColoredTextBuilderImpl()
  builder.invoke(impl)
  return impl.builder
}
