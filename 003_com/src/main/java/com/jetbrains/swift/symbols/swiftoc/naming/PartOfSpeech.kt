/*
 * Classifies a word as preposition, verb, gerund or unknown. Dictionary lookups come first. Then
 * get recurses on shortened forms: a stem left after removing "ing" makes a gerund, and a stem
 * left after removing "auto", "re" or "de" makes a verb. Every recursive call passes a shorter or
 * equal-length candidate built from the word, so recursion ends.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.NlsSafe
import org.jetbrains.annotations.NonNls

enum class PartOfSpeech {
    Unknown,
    Preposition,
    Verb,
    Gerund;

    companion object {

        @NonNls
        private const val ING_SUFFIX = "ing"
        @NonNls
        private const val AUTO_PREFIX = "auto"
        @NonNls
        private const val RE_PREFIX = "re"
        @NonNls
        private const val DE_PREFIX = "de"

        fun get(@NlsSafe word: String): PartOfSpeech {

            if (SwiftObjcConverterDictionaries.isPreposition(word)) return Preposition

            if (SwiftObjcConverterDictionaries.isVerb(word)) return Verb

            // Requiring more than four characters leaves a stem of at least two, which the
            // doubled-letter check below needs to read two indices. For example, "running" gives
            // the stem "runn".
            if (word.endsWith(ING_SUFFIX) && word.length > ING_SUFFIX.length + 1) {
                val possibleVerb = word.substring(0, word.length - ING_SUFFIX.length)
                if (get(possibleVerb) == Verb) return Gerund

                // Restores a dropped final e, as in "making" to "mak" to "make", which succeeds if
                // the dictionary lists that verb.
                if (possibleVerb.last() != 'e') {
                    val possibleVerbWithE = "${possibleVerb}e"
                    if (get(possibleVerbWithE) == Verb) return Gerund
                }

                val lastCharIndex = possibleVerb.length - 1
                // Handles a doubled final consonant, as in "runn" to "run".
                if (possibleVerb[lastCharIndex] == possibleVerb[lastCharIndex - 1]) {
                    val possibleVerbWithoutLast = possibleVerb.substring(0, lastCharIndex)
                    if (get(possibleVerbWithoutLast) == Verb) return Gerund
                }
            }

            // A verb stem after the prefix makes the whole word a verb. The length check keeps the
            // stem from being empty.
            if (startsWithIgnoreFirstCase(word, AUTO_PREFIX) &&
                word.length > AUTO_PREFIX.length
            ) {
                val possibleVerb = word.substring(AUTO_PREFIX.length)
                if (get(possibleVerb) == Verb) return Verb
            }

            if (startsWithIgnoreFirstCase(word, RE_PREFIX) &&
                word.length > RE_PREFIX.length
            ) {
                val possibleVerb = word.substring(RE_PREFIX.length)
                if (get(possibleVerb) == Verb) return Verb
            }

            if (startsWithIgnoreFirstCase(word, DE_PREFIX) &&
                word.length > DE_PREFIX.length
            ) {
                val possibleVerb = word.substring(DE_PREFIX.length)
                if (get(possibleVerb) == Verb) return Verb
            }

            // Words matching no dictionary entry and no stripping rule are Unknown.
            return Unknown
        }
    }
}
