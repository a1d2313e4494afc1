/*
 * Tracks the completions already produced natively, so that SourceKit completion items duplicating
 * them can be dropped. Each native lookup string is reduced to its first word outside placeholders
 * and stored. isUnique then rejects an item whose first word was seen. An item with no first word
 * is rejected if any native string also lacked one. isAtLimit compares the count of native results
 * with the registry completion limit, which defaults to 1000.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.swift.sourcekitd.Completion
import java.util.HashSet
import org.jetbrains.annotations.TestOnly

class SwiftUniqueCompletionResultsCollector {

    /**
     * First words of native lookup strings; only their text is compared.
     */
    private val nativeResultsStarts = HashSet<EquatableCharSequenceSubSequence>()
    private var hasNativeResults = false
    private var hasNativeResultsWithoutFirstWord = false
    private var resultCount = 0

    fun addNativeLookup(element: LookupElement) {
        addNativeLookupString(element.lookupString)
    }

    @TestOnly
    fun addNativeLookupStrings(set: Iterable<String>) {
        set.forEach { addNativeLookupString(it) }
    }

    private fun addNativeLookupString(lookupString: String) {
        resultCount++
        hasNativeResults = true
        // A string made only of placeholders and non-letters has no first word, so it is recorded
        // by the flag instead.
        lookupString.firstWordOutsideOfPlaceholders()?.let { nativeResultsStarts.add(it) } ?: run {
            hasNativeResultsWithoutFirstWord = true
        }
    }

    fun isUnique(item: Completion.CompletionItem): Boolean {
        // With no native results, everything is unique. Otherwise, for example, native "count"
        // makes an item named "count(x)" a duplicate.
        if (hasNativeResults && (item.firstWordOutsideOfPlaceholders()
                        ?.let { it in nativeResultsStarts } ?: hasNativeResultsWithoutFirstWord)) {
            return false
        }
        return true
    }

    fun isAtLimit(): Boolean = resultCount >= Registry.intValue("ide.completion.variant.limit", 1000)

}

private fun Completion.CompletionItem.firstWordOutsideOfPlaceholders(): EquatableCharSequenceSubSequence? {
    return name.firstWordOutsideOfPlaceholders()
}

/**
 * Skips placeholders and leading characters that are not letters, then takes the following run of
 * letters and digits. For example, "(foo1.bar)" yields "foo1".
 */
fun String.firstWordOutsideOfPlaceholders(): EquatableCharSequenceSubSequence? {
    var currentPlaceholderRange = SwiftSourceKitItemArgumentsExtractor.placeholderRange(this)
    var firstMeaningfulChar = 0
    while (firstMeaningfulChar < this.length) {
        if (currentPlaceholderRange != null && currentPlaceholderRange.first == firstMeaningfulChar) {
            // Jumps past the whole placeholder, with a length of last - first + 1, then looks for
            // the next placeholder only in the remaining text.
            firstMeaningfulChar += currentPlaceholderRange.last - currentPlaceholderRange.first + 1
            currentPlaceholderRange = SwiftSourceKitItemArgumentsExtractor.placeholderRange(this, firstMeaningfulChar..this.length - 1)
        } else if (!this[firstMeaningfulChar].isLetterOrNonAsciiUnicode()) {
            firstMeaningfulChar++
        } else break
    }
    // Reached for an empty string or one with nothing but placeholders and skipped characters.
    if (firstMeaningfulChar == length) {
        return null
    }
    var firstMeaninglessChar = firstMeaningfulChar + 1
    while (firstMeaninglessChar < length && (this[firstMeaninglessChar].isLetterOrNonAsciiUnicode() ||
                    this[firstMeaninglessChar].isDigit())) firstMeaninglessChar++
    return EquatableCharSequenceSubSequence(this, firstMeaningfulChar, firstMeaninglessChar)
}
