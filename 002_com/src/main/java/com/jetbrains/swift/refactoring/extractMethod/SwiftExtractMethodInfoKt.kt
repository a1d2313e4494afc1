/*
 * Reduces a trimmed string to its first word, turning a lone underscore into empty.
 */
package com.jetbrains.swift.refactoring.extractMethod

private fun String.pruneName(): String {
  val part = trim().split(' ', '\n', '\t')[0]
  return if (part == "_") "" else part
}
