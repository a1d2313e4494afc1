/*
 * Parses small YAML texts with YParser and walks the result through YMap, YList, YValue and YNull
 * casts. The cases cover a `---` document marker, a list of maps under a key, empty input, a key
 * with no value followed by a sibling, and a top-level one-line list item.
 */
package com.jetbrains.swift.yaml

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class YParserTest {
  @Test
  fun `reads an apinotes-like document of maps and lists`() {
    val text = """
      ---
      Name: Kit
      Classes:
        - Name: KTView
          SwiftName: View
        - Name: KTButton
      """.trimIndent()
    val top = YParser(text).parse() as YMap
    assertEquals("Kit", (top["Name"] as YValue).value)
    val classes = top["Classes"] as YList
    assertEquals(2, classes.size)
    assertEquals("View", ((classes[0] as YMap)["SwiftName"] as YValue).value)
    assertEquals("KTButton", ((classes[1] as YMap)["Name"] as YValue).value)
    // assertSame: empty input gives the single YNull object itself.
    assertSame(YNull, YParser("").parse())
  }

  @Test
  fun `a key with an empty value keeps the sibling key after it, a one-line list item holds its map`() {
    val top = YParser("Name:\nKind: class\nClasses:\n  - Name: KTView\n").parse() as YMap
    // A YMap iterates as key/value pairs in document order; the empty `Name:` still leaves `Kind`
    // as its own key.
    assertEquals(listOf("Name", "Kind", "Classes"), top.map { it.first })
    assertSame(YNull, top["Name"])
    assertEquals("class", (top["Kind"] as YValue).value)
    val classes = top["Classes"] as YList
    assertEquals(1, classes.size)
    assertEquals(listOf("Name" to "KTView"), (classes[0] as YMap).map { it.first to (it.second as YValue).value })
    val item = (YParser("- Name: KTView").parse() as YList)[0] as YMap
    assertEquals(listOf("Name" to "KTView"), item.map { it.first to (it.second as YValue).value })
  }
}
