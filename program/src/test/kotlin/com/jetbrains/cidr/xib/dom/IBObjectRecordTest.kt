/*
 * Wraps a small in-memory tag tree in an IBObjectRecord whose DOM accessors all return null, so
 * the checked values can only come from the record reading its tag's child tags by their key
 * attribute. A full object yields its id, reference and name; a tag with no attributes or children
 * yields IBObject.INT_NOT_FOUND for both numbers.
 */
package com.jetbrains.cidr.xib.dom

import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagValue
import com.intellij.psi.xml.XmlText
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomElementVisitor
import com.intellij.util.xml.GenericAttributeValue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IBObjectRecordTest {
  private class Text(private val s: String) : XmlText {
    override fun getText() = s
  }

  /**
   * Tag answers only name, attribute lookup, sub-tags and text value; a null content gives no text
   * elements and an empty text.
   */
  private class Tag(private val name: String, private val attrs: Map<String, String>,
                    private val content: String? = null, private val children: List<Tag> = emptyList()) : XmlTag {
    override fun getName() = name
    override fun getAttributeValue(qname: String) = attrs[qname]
    override fun getSubTags(): Array<XmlTag> = children.toTypedArray()
    override fun getValue(): XmlTagValue = object : XmlTagValue {
      override fun getTextElements(): Array<XmlText> = if (content == null) emptyArray() else arrayOf(Text(content))
      override fun getText(): String = content ?: ""
    }
  }

  private class Record(private val tag: XmlTag) : IBObjectRecord() {
    override fun getXmlTag() = tag
    override fun getParent(): DomElement? = null
    override fun acceptChildren(visitor: DomElementVisitor) {}
    override fun getIBClass(): GenericAttributeValue<String>? = null
    override fun getId(): GenericAttributeValue<Int>? = null
    override fun getKey(): GenericAttributeValue<String>? = null
  }

  @Test
  fun readsIdReferenceAndNameOfAnObjectRecord() {
    // The int child keyed objectID carries 42 as its text, while the reference child carries 7 in
    // its ref attribute, not as text.
    val record = Record(Tag("object", mapOf("class" to "IBObjectRecord"), children = listOf(
      Tag("int", mapOf("key" to "objectID"), "42"),
      Tag("reference", mapOf("key" to "object", "ref" to "7")),
      Tag("string", mapOf("key" to "objectName"), "File's Owner"))))
    assertEquals(42, record.objectID)
    assertEquals(7, record.ref)
    assertEquals("File's Owner", record.objectName)

    val empty = Record(Tag("object", emptyMap()))
    assertEquals(IBObject.INT_NOT_FOUND, empty.objectID)
    assertEquals(IBObject.INT_NOT_FOUND, empty.ref)
  }
}
