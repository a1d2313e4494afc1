// Stand-in for the C-family engine's list UI: the selection state of a rendered item.
package com.jetbrains.cidr.ui

class ItemState(val isSelected: Boolean = false, val hasFocus: Boolean = false)
