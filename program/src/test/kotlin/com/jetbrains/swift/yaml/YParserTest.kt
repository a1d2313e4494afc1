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
    assertSame(YNull, YParser("").parse())
  }
}
