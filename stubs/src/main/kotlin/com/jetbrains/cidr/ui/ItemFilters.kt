// Stand-in for the C-family engine's list UI: the item filter that keeps values of one class.
package com.jetbrains.cidr.ui

inline fun <reified T> filterByClass(): (Any?) -> T? = { it as? T }
