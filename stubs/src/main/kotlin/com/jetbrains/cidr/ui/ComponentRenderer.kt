// Stand-in for the C-family engine's list UI: collects the text fragments of one rendered item.
package com.jetbrains.cidr.ui

class ComponentRenderer {
  private val text = StringBuilder()

  fun append(fragment: String) {
    text.append(fragment)
  }

  override fun toString(): String = text.toString()
}
