/*
 * Reads the arguments of a SourceKit completion item from its source text, where each argument is
 * a placeholder between "<#" and "#>". Placeholder ranges are found once, when the object is
 * built, and are indexed by argument position. Placeholder text and external labels are both cut
 * from that same source text, and a '&' just before a placeholder is kept as part of the
 * placeholder.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.sourcekitd.Completion.CompletionItem

class SwiftSourceKitItemArgumentsExtractor(
  val item: CompletionItem
) : SwiftFunctionArgumentsExtractor {

  override fun getArgumentPlaceholderText(index: Int): String {
    val range = placeholders[index].let {
      // A '&' right before the placeholder is returned with it, for example "&<#x#>".
      if (item.sourceText.getOrNull(it.first - 1) == '&') {
        IntRange(it.first - 1, it.last)
      } else {
        it
      }
    }

    return item.sourceText.substring(range)
  }

  /**
   * An empty label is reported as null.
   */
  override fun getExternalName(index: Int): String? = getArgumentNameBeforeIndex(item.sourceText, placeholders[index].first).takeIf(String::isNotEmpty)

  override fun getNumberOfArguments(): Int = placeholders.size

  private val placeholders = getPlaceholderRanges(item.sourceText)

  companion object {
    // Each search starts just after the previous "#>", and the sequence ends at the first null;
    // for "f(<#a#>, <#b#>)" it yields 2..6 and then 9..13.
    private fun getPlaceholderRanges(sourceText: String): List<IntRange> = generateSequence(placeholderRange(sourceText)) {
      placeholderRange(sourceText, IntRange(it.last + 1, sourceText.lastIndex))
    }.toList()

    fun placeholderRange(sourceText: String,
                         insideRange: IntRange? = null): IntRange? {
      val start = sourceText.indexOf("<#", insideRange?.first ?: 0)
      return when {
        start < 0 || insideRange != null && start > insideRange.last -> null
        else -> IntRange(start, sourceText.indexOf("#>", start) + 1)
      }
    }

    // Walks left from the placeholder past spaces and '&' and requires a ':' there, then collects
    // the letters and digits before it; for "fn(label: <#x#>)" with index 10 it returns 3..7,
    // which is "label".
    private fun getArgumentNameRangeBeforeIndex(sourceText: String, index: Int): IntRange {
      var i = index - 1
      while (i > 0) {
        if (sourceText[i] == ' ' || sourceText[i] == '&') {
          i -= 1
        } else {
          break
        }
      }

      // Reaching index 0 counts as having no label.
      if (i > 0) {
        if (sourceText[i] != ':') {
          // arg is not preceded by `:`
          return IntRange.EMPTY
        }
      } else {
        return IntRange.EMPTY
      }

      i -= 1
      val from = i

      while (i >= 0) {
        val c = sourceText[i]
        if (c.isLetterOrNonAsciiUnicode() || c.isDigit()) {
          i -= 1
        } else {
          break
        }
      }
      val to = i + 1

      // If no name characters come before the ':', then to equals from + 1, and the result is an
      // empty range.
      if (to > from) {
        return IntRange.EMPTY
      } else {
        return IntRange(to, from)
      }
    }

    private fun getArgumentNameBeforeIndex(sourceText: String, index: Int) = getArgumentNameRangeBeforeIndex(sourceText, index).let {
      if (it.isEmpty()) {
        ""
      } else {
        sourceText.substring(it)
      }
    }
  }

  /**
   * Holds one entry per placeholder, with "" for each placeholder that has no label.
   */
  val allExternalNames: List<String>
    get() = placeholders.indices.map {
      getExternalName(it) ?: ""
    }

  /**
   * Uses the same label search as getExternalName but only checks whether a label exists.
   */
  override fun hasExternalName(index: Int) = !getArgumentNameRangeBeforeIndex(item.sourceText, placeholders[index].first).isEmpty()
}
