package com.jetbrains.swift.symbols.swiftoc.naming

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Splitting Objective-C names into camel-case words and lowercasing initialisms, as the name importer does. */
class ObjcNameWordsTest {
  @Test
  fun wordsOfCamelCaseNames() {
    assertEquals("URL", getFirstWord("URLSession"))
    assertEquals("Session", getLastWord("URLSession"))
    assertEquals("Names", getLastWord("removeAllNames"))
    assertEquals("url", toLowercaseInitialisms("URL"))
    assertEquals("urlHandler", toLowercaseInitialisms("URLHandler"))
    assertEquals("urls", toLowercaseInitialisms("URLs"))
    assertTrue(startsWithIgnoreFirstCase("Fooing", "foo"))
  }
}
