/*
 * Checks the queries XcodeDocumentationJsonCheckHelper runs on one documentation page parsed from
 * JSON. These are the parameter types read from the declaration tokens, the container name and
 * exact USR matches, and whether the abstract is non-empty.
 */
package com.jetbrains.cidr.documentation.search.candidates

import com.google.gson.JsonParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class Xcode12DocumentationJsonCheckHelperTest {
  /**
   * The declaration tokens split `Array<Int>` into typeIdentifier and text tokens. The text `, `
   * separates the two parameters.
   */
  private val page = JsonParser.parseString("""
    {
      "metadata": {"externalID": "s:SS6appendyySSF"},
      "abstract": [{"type": "text", "text": "Appends the given string."}],
      "primaryContentSections": [
        {"kind": "declarations", "declarations": [{"tokens": [
          {"kind": "keyword", "text": "func"}, {"kind": "text", "text": " "},
          {"kind": "identifier", "text": "append"}, {"kind": "text", "text": "(_ other: "},
          {"kind": "typeIdentifier", "text": "Array"}, {"kind": "text", "text": "<"},
          {"kind": "typeIdentifier", "text": "Int"}, {"kind": "text", "text": ">"},
          {"kind": "text", "text": ", "}, {"kind": "typeIdentifier", "text": "String"},
          {"kind": "text", "text": ")"}
        ]}]}
      ]
    }
  """).asJsonObject

  @Test
  fun readsParameterTypesUsrAndDescriptionOfADocumentationPage() {
    val helper = XcodeDocumentationJsonCheckHelper.instance
    // The tokens between `(_ other: ` and `, ` join into Array<Int>, and String follows the comma,
    // so two types come back in order.
    assertEquals(listOf("Array<Int>", "String"), helper.extractParameterTypeNames(page, null))
    // The container name "SS" matches the page and "NSArray" does not.
    assertTrue(helper.containerNameMatch(page, "SS"))
    assertFalse(helper.containerNameMatch(page, "NSArray"))
    assertTrue(helper.exactUSRMatch(page, setOf("s:SS6appendyySSF")))
    assertTrue(helper.checkDescriptionNotEmpty(page))
    // An empty object has no abstract, so the description check is false.
    assertFalse(helper.checkDescriptionNotEmpty(JsonParser.parseString("{}").asJsonObject))
  }
}
