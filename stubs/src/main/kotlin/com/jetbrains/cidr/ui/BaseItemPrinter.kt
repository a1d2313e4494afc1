// Stand-in for the C-family engine's list UI: prints one item of a list through a ComponentRenderer.
package com.jetbrains.cidr.ui

abstract class BaseItemPrinter<T>(private val filter: (Any?) -> T?) {
  abstract fun ComponentRenderer.renderValue(value: T, state: ItemState)

  fun print(renderer: ComponentRenderer, value: Any?, state: ItemState): Boolean {
    val item = filter(value) ?: return false
    renderer.renderValue(item, state)
    return true
  }
}
