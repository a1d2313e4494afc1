/*
 * Tests and reshapes identifier names by case and by word, using clang's character classes, which
 * are flag bits in ClangCharInfo.infoTable. Words are split by CamelCaseWordIterator and
 * CamelCaseWords. Built on these are helpers that lowercase a leading word or initialism and find
 * the run of whole words two names share. getCommonPluralPrefix uses getCommonWordPrefix and
 * getFirstWord to match a singular name against a plural ending in s, es or ies.
 */
@file:JvmName("SwiftObjcNameConverterUtil")

package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.jetbrains.cidr.lang.util.OCNamesValidator

/**
 * Masks the table entry for the char's code. A code at or past the table's end is never upper
 * case, and the two tests below use the same guard.
 */
fun isUpperCase_clang(c: Char): Boolean {
  return if (c.code >= 0 && c.code < ClangCharInfo.infoTable.size) ClangCharInfo.infoTable[c.code]
    .toInt() and ClangCharInfo.CHAR_UPPER != 0 else false
}

fun isLowerCase_clang(c: Char): Boolean {
  return if (c.code >= 0 && c.code < ClangCharInfo.infoTable.size) ClangCharInfo.infoTable[c.code]
    .toInt() and ClangCharInfo.CHAR_LOWER != 0 else false
}

fun isLetter_clang(c: Char): Boolean {
  return if (c.code >= 0 && c.code < ClangCharInfo.infoTable.size) ClangCharInfo.infoTable[c.code]
    .toInt() and (ClangCharInfo.CHAR_LOWER or ClangCharInfo.CHAR_UPPER) != 0 else false
}

/**
 * Shifts an upper-case char by the distance from 'A' to 'a', so 'Q' becomes 'q'; any other char
 * comes back unchanged.
 */
fun toLowerCase_clang(c: Char): Char {
  return if (isUpperCase_clang(c)) c + ('a' - 'A') else c
}

fun String.drop_back(drop: Int = 1): String = substring(0, length - drop)

fun isPluralSuffix(@NlsSafe word: String): Boolean {
  return word == "s" || word == "es" || word == "ies"
}

@NlsSafe
fun getFirstWord(@NlsSafe string: String): String {
  if (string.isEmpty()) {
    return ""
  }
  return CamelCaseWordIterator(string, 0)()
}

@NlsSafe
fun getLastWord(@NlsSafe string: String): String {
  if (string.isEmpty()) {
    return ""
  }
  var iterator = CamelCaseWordIterator(string, string.length)
  // The iterator starts past the end and steps back once, so it sits on the final word.
  iterator = iterator.dec()
  return iterator()
}

fun sameWordIgnoreFirstCase(@NlsSafe word1: String, @NlsSafe word2: String): Boolean {
  if (word1.length != word2.length) {
    return false
  }
  // Only the first char is compared without case, so "URL" matches "uRL" but "Url" does not match
  // "URL".
  if (toLowerCase_clang(word1[0]) != toLowerCase_clang(word2[0])) {
    return false
  }
  return word1.substring(1) == word2.substring(1)
}

fun startsWithIgnoreFirstCase(@NlsSafe word1: String, @NlsSafe word2: String): Boolean {
  if (word1.length < word2.length) {
    return false
  }
  if (toLowerCase_clang(word1[0]) != toLowerCase_clang(word2[0])) {
    return false
  }
  return word1.substring(1, word2.length) == word2.substring(1)
}

@NlsSafe
fun toLowercaseWord(@NlsSafe string: String): String {
  if (string.isEmpty()) {
    return string
  }
  if (!isUpperCase_clang(string[0])) {
    return string
  }
  // A second capital marks an initialism such as "URL", which stays as it is; "Item" becomes
  // "item".
  if (string.length > 1 && isUpperCase_clang(string[1])) {
    return string
  }
  return toLowerCase_clang(string[0]).toString() + string.substring(1)
}

@NlsSafe
fun toLowercaseInitialisms(@NlsSafe string: String): String {
  if (string.isEmpty()) {
    return string
  }
  if (!isUpperCase_clang(string[0])) {
    return string
  }
  val builder = StringBuilder()
  var i = 0
  val n = string.length
  while (i != n) {
    // Lowercases chars up to the one before a non-capital. "ID2" gives "id2" and "URL" gives
    // "url". In "URLString" the 'S' before the letter 't' begins the next word, so the result is
    // "urlString".
    if (i < n - 1 && !isUpperCase_clang(string[i + 1])) {
      if (i != 0 && isLetter_clang(string[i + 1])) {
        // Lowercase the last letter too when only a plural suffix follows.
        if (isPluralSuffix(getFirstWord(string.substring(i + 1)))) {
          builder.append(toLowerCase_clang(string[i]))
          ++i
        }
      } else {
        builder.append(toLowerCase_clang(string[i]))
        ++i
      }
      // Keep the rest of the string unchanged.
      builder.append(string.substring(i))
      break
    } else {
      builder.append(toLowerCase_clang(string[i]))
      ++i
    }
  }
  return builder.toString()
}

@NlsSafe
fun getCommonWordPrefix(
  @NlsSafe a: String,
  @NlsSafe b: String,
  followedByNonIdentifier: Ref<Boolean>,
): String {
  val aWords = CamelCaseWords(a)
  val bWords = CamelCaseWords(b)
  var aI = aWords.begin()
  val aE = aWords.end()
  var bI = bWords.begin()
  val bE = bWords.end()
  var prevLength = 0
  var prefixLength = 0
  while (aI != aE && bI != bE) {
    // A differing word clears the flag. If either list runs out first, the flag keeps the caller's
    // value.
    if (aI() != bI()) {
      followedByNonIdentifier.set(false)
      break
    }
    prevLength = prefixLength
    // Holds the end offset in a of the latest matched word, and keeps the one before it so that
    // word can be dropped.
    prefixLength = aI.position + aI().length
    aI++
    bI++
  }
  // If the next word of either string is not an identifier, the last shared word is dropped and
  // the flag is set.
  if (aI != aE && !OCNamesValidator.isIdentifier(aI()) || bI != bE && !OCNamesValidator.isIdentifier(bI())) {
    followedByNonIdentifier.set(true)
    prefixLength = prevLength
  }
  return a.substring(0, prefixLength)
}

@NlsSafe
fun getCommonPluralPrefix(@NlsSafe singular: String, @NlsSafe plural: String): String {
  assert(plural.isNotEmpty())
  var plural = plural
  if (singular.isEmpty()) {
    return singular
  }
  val ignored = Ref(false)
  val commonPrefix = getCommonWordPrefix(singular, plural, ignored)
  // Tries the s, es and ies endings against singular's next word. For "fooCategory" and
  // "fooCategories", removing 's', 'e' and then 'i' (allowed because singular ends in 'y') leaves
  // "fooCategor", which ends with "Categor", so "fooCategory" is returned.
  if (commonPrefix.length != singular.length && plural.last() == 's') {
    val commonPrefixPlusWord = singular.substring(
      0,
      commonPrefix.length + getFirstWord(singular.substring(commonPrefix.length)).length,
    )
    plural = plural.drop_back()
    if (plural.endsWith(getFirstWord(singular.substring(commonPrefix.length)))) {
      return commonPrefixPlusWord
    }
    if (plural.isNotEmpty() && plural.last() == 'e') {
      plural = plural.drop_back()
      if (plural.endsWith(getFirstWord(singular.substring(commonPrefix.length)))) {
        return commonPrefixPlusWord
      }
      if (plural.isNotEmpty() && plural.last() == 'i' && singular.last() == 'y') {
        plural = plural.drop_back()
        if (plural.endsWith(getFirstWord(singular.substring(commonPrefix.length)).drop_back())) {
          return commonPrefixPlusWord
        }
        return commonPrefix
      }
      return commonPrefix
    }
    return commonPrefix
  } else {
    return commonPrefix
  }
}
