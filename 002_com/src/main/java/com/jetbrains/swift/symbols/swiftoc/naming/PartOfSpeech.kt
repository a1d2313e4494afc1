/*
 * Classifies an English word by dictionary lookup first. It then strips an "ing" suffix or an
 * auto/re/de prefix and classifies the remaining word recursively. The stripped word is always
 * shorter, so the recursion ends.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

enum class PartOfSpeech {
  Unknown,
  Preposition,
  Verb,
  Gerund;

  companion object {
    fun get(word: String): PartOfSpeech {
      when {
        SwiftObjcConverterDictionaries.isPreposition(word) -> return Preposition
        SwiftObjcConverterDictionaries.isVerb(word) -> return Verb
      }

      // Requiring length > 4 leaves at least two characters in possibleVerb, which the
      // doubled-consonant check below needs for its index count - 2.
      if (word.endsWith("ing") && word.length > 4) {
        val possibleVerb = word.substring(0, word.length - 3)

        when {
          get(possibleVerb) == Verb -> return Gerund

          // Covers a dropped final e, so "making" is checked as "make".
          possibleVerb.last() != 'e' -> {
            val possibleVerbWithE = possibleVerb + 'e'
            if (get(possibleVerbWithE) == Verb) return Gerund
          }
        }

        // Doubled final consonant, e.g. "running" -> "run"
        val count = possibleVerb.length
        if (possibleVerb[count - 1] == possibleVerb[count - 2]) {
          val s = possibleVerb.substring(0, count - 1)
          if (get(s) == Verb) return Gerund
        }
      }

      // A prefixed word counts as a verb only when the rest is a verb; it is reported as Verb, not
      // Gerund.
      if (startsWithIgnoreFirstCase(word, "auto") && word.length > 4) {
        val s = word.substring(4)
        if (get(s) == Verb) return Verb
      }

      if (startsWithIgnoreFirstCase(word, "re") && word.length > 2) {
        val s = word.substring(2)
        if (get(s) == Verb) return Verb
      }

      if (startsWithIgnoreFirstCase(word, "de") && word.length > 2) {
        val s = word.substring(2)
        if (get(s) == Verb) return Verb
      }

      return Unknown
    }
  }
}
