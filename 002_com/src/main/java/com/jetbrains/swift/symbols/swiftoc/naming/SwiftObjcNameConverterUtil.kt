package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.Ref
import com.jetbrains.cidr.lang.util.OCNamesValidator

fun isUpperCase_clang(c: Char): Boolean {
  val i = c.toInt()
  // Characters outside the table count as having no class, so every check returns false for them.
  if (i >= 0 && i < ClangCharInfo.infoTable.size)
    return (ClangCharInfo.infoTable[i] and ClangCharInfo.CHAR_UPPER) != 0
  return false
}

fun isLowerCase_clang(c: Char): Boolean {
  val i = c.toInt()
  if (i >= 0 && i < ClangCharInfo.infoTable.size)
    return (ClangCharInfo.infoTable[i] and ClangCharInfo.CHAR_LOWER) != 0
  return false
}

fun isLetter_clang(c: Char): Boolean {
  val i = c.toInt()
  if (i >= 0 && i < ClangCharInfo.infoTable.size)
    return (ClangCharInfo.infoTable[i] and (ClangCharInfo.CHAR_LOWER or ClangCharInfo.CHAR_UPPER)) != 0
  return false
}

/**
 * Adds 'a'.code - 'A'.code (32) to table-uppercase characters only, so 'Q' becomes 'q' and all
 * others are returned unchanged.
 */
fun toLowerCase_clang(c: Char) = if (isUpperCase_clang(c)) c + 'a'.code - 'A'.code else c

/**
 * Throws StringIndexOutOfBoundsException if drop exceeds the length.
 */
fun String.drop_back(drop: Int = 1) = substring(0, length - drop)

fun isPluralSuffix(word: String): Boolean {
  return when (word) {
    "s",
    "es",
    "ies" -> true
    else -> false
  }
}

fun getFirstWord(string: String): String {
  if (string.isEmpty()) return ""
  return CamelCaseWordIterator(string, 0).invoke()
}

fun getLastWord(string: String): String {
  if (string.isEmpty()) return ""
  var iterator = CamelCaseWordIterator(string, string.length)
  // The iterator starts at the end and is stepped back once before it is read.
  --iterator
  return iterator.invoke()
}


/// Compares two strings, ignoring the case of the first character.
fun sameWordIgnoreFirstCase(word1: String, word2: String): Boolean {
  if (word1.length != word2.length) return false
  // Callers must pass non-empty words: with both empty, word1[0] throws.
  if (toLowerCase_clang(word1[0]) != toLowerCase_clang(word2[0])) return false
  return word1.substring(1) == word2.substring(1)
}

/// True if the first string or word starts with the second, ignoring the case
/// of the first character.
fun startsWithIgnoreFirstCase(word1: String, word2: String): Boolean {
  if (word1.length < word2.length) return false
  // word2 must be non-empty; word2[0] throws otherwise.
  if (toLowerCase_clang(word1[0]) != toLowerCase_clang(word2[0])) return false
  return word1.substring(1, word2.length) == word2.substring(1)
}

fun toLowercaseWord(string: String): String {
  if (string.isEmpty()) return string

  // Is the first word not uppercase?  If so, we don't have anything to do.
  if (!isUpperCase_clang(string[0]))
    return string;

  // Is the second character uppercase?  If so, the word is all uppercase,
  // so leave it as it is.
  if (string.length > 1 && isUpperCase_clang(string[1]))
    return string;

  // Otherwise, perform a simple lowercasing of the first word.
  return toLowerCase_clang(string[0]) + string.substring(1)
}


/// Lowercase words that are entirely uppercase initialisms.
// Transforms `URTest` to `urTest`, `URLTest` to `urlTest` and `URLsTest` to
// `urlsTest`.
fun toLowercaseInitialisms(string: String): String {
  if (string.isEmpty())
    return string

  // Is the first word not uppercase?  If so, we don't have anything to do.
  if (!isUpperCase_clang(string[0]))
    return string

  val result = StringBuilder()

  var i = 0
  val n = string.length
  while (i != n) {
    // Down-case the current character if the next character is uppercase or
    // there is none; in "URLTest", "U", "R" and "L" are down-cased, but not "T".
    // At the first character not followed by an uppercase one, down-case it too
    // if it is the first character of the string, if the next character is not
    // a letter (as in "IOU2Ring" or "RA3D"), or if a plural suffix follows
    // (as in "URLsTest"); then keep the rest as it is.
    if (i < n - 1 && !isUpperCase_clang(string[i + 1])) {
      if (i != 0 && isLetter_clang(string[i + 1])) {
        val rest = string.substring(i + 1)
        val word = getFirstWord(rest)
        if (isPluralSuffix(word)) {
          result.append(toLowerCase_clang(string[i]))
          ++i
        }
      } else {
        result.append(toLowerCase_clang(string[i]))
        ++i
      }
      result.append(string.substring(i))
      break
    }
    result.append(toLowerCase_clang(string[i]))
    ++i
  }
  return result.toString()
}


/// Find the intersection of the words in a and b, and return it.
fun getCommonWordPrefix(a: String, b: String, followedByNonIdentifier: Ref<Boolean>): String {
  val a_words = CamelCaseWords(a)
  val b_words = CamelCaseWords(b)

  var a_I = a_words.begin()
  val a_E = a_words.end()
  var b_I = b_words.begin()
  val b_E = b_words.end()

  var prefixLength = 0
  var prevLength = 0

  while (a_I != a_E && b_I != b_E) {
    if (a_I() != b_I()) {
      followedByNonIdentifier.set(false)
      break
    }
    prevLength = prefixLength
    // The end offset of the word in `a` is kept, so text before a word's position stays in the
    // prefix.
    prefixLength = a_I.position + a_I().length

    ++a_I
    ++b_I
  }

  // If the word following the common words in either string is not an
  // identifier, leave the last common word out of the prefix.
  val ignoreAllUppercase =
      a_I != a_E && !OCNamesValidator.isIdentifier(a_I()) ||
          b_I != b_E && !OCNamesValidator.isIdentifier(b_I())
  if (ignoreAllUppercase) {
    // Restore the prefixLength to the one before the last common word.
    followedByNonIdentifier.set(true)
    // Drops only the last common word; for this case the flag is set to true, on a mismatch to
    // false, otherwise it keeps the caller's value.
    prefixLength = prevLength
  }

  return a.substring(0, prefixLength)
}

/// Find the intersection of the words in singular and plural words, and return
/// the singular words corresponding to that intersection.  If the intersection
/// is equal to the entire singular word, return it as it is.
fun getCommonPluralPrefix(singular: String, plural: String): String {
  // assert runs only with assertions enabled; an empty plural would make plural.last() throw.
  assert(!plural.isEmpty())

  if (singular.isEmpty())
    return singular

  val ignored = Ref<Boolean>(false)
  val commonPrefix = getCommonWordPrefix(singular, plural, ignored)

  if ((commonPrefix.length != singular.length) && plural.last() == 's') {
    val leftover = singular.substring(commonPrefix.length)
    var firstLeftoverWord = getFirstWord(leftover)
    var commonPrefixPlusWord = singular.substring(0, commonPrefix.length + firstLeftoverWord.length)

    var pluralTmp = plural.drop_back()
    // Check for the "cases" plural.
    val foo = pluralTmp.endsWith(firstLeftoverWord)
    // Example: singular "URLCase", plural "URLCases" share only "URL"; "URLCase" still ends with
    // "Case", so the full "URLCase" is returned.
    if (foo) {
      return commonPrefixPlusWord
    }
    // Check for the "branches" plural.
    if (pluralTmp.isNotEmpty() && pluralTmp.last() == 'e') {
      pluralTmp = pluralTmp.drop_back()
      if (pluralTmp.endsWith(firstLeftoverWord)) {
        return commonPrefixPlusWord
      }
      // Check for the "countries" plural.
      if (pluralTmp.isNotEmpty() && pluralTmp.last() == 'i' && singular.last() == 'y') {
        pluralTmp = pluralTmp.drop_back()
        // Example: "Country" against "Countries" shares no word; dropping "es" leaves "Countri",
        // then "i" and "y" are dropped, "Countr" matches, and "Country" is returned.
        firstLeftoverWord = firstLeftoverWord.drop_back()
        if (pluralTmp.endsWith(firstLeftoverWord)) {
          return commonPrefixPlusWord
        }
        return commonPrefix
      }
      return commonPrefix
    }
  }
  return commonPrefix
}
