/*
 * Classifies a word as a directional preposition, another preposition or neither. The directional
 * check runs first, so it takes precedence.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

enum class PrepositionKind {
  None,
  Directional,
  Nondirectional;

  companion object {
    fun get(word: String): PrepositionKind = when {
      SwiftObjcConverterDictionaries.isDirectionalPreposition(word) -> Directional
      SwiftObjcConverterDictionaries.isPreposition(word) -> Nondirectional
      else -> None
    }
  }
}
