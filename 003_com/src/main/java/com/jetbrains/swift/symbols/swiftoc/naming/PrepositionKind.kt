/*
 * Classifies a word as a directional preposition, another kind of preposition, or neither, using
 * SwiftObjcConverterDictionaries lookups.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

enum class PrepositionKind {
  None,
  Directional,
  Nondirectional;

  companion object {
    @JvmStatic
    fun get(word: String) = when {
      SwiftObjcConverterDictionaries.isDirectionalPreposition(word) -> Directional
      SwiftObjcConverterDictionaries.isPreposition(word) -> Nondirectional
      else -> None
    }
  }
}
