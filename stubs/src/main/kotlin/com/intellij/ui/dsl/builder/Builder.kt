// Stand-in for the IDE platform (UI DSL, version 2): builds a panel of rows whose components are bound to properties
// (shown on reset, written on apply, compared by isModified).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  Panel(dialogPanel, dialogPanel).init()
  return dialogPanel
}
