// Stand-in for the IDE platform (UI DSL, version 1): builds a panel of rows, its components bound to properties.
package com.intellij.ui.layout

import com.intellij.openapi.ui.DialogPanel

fun panel(init: LayoutBuilder.() -> Unit): DialogPanel {
  val panel = DialogPanel()
  val builder = LayoutBuilder(panel).apply(init)
  builder.components.forEach { panel.add(it) }
  return panel
}
