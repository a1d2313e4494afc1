/*
 * Calls the Objective-C naming helpers directly: camel-case word splitting, initialism
 * lowercasing, a prefix check that ignores the first letter's case, plural matching of property
 * names, and the omission type names computed for C and Objective-C types.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.idea.ProjectImpl
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.OCSymbolReference
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCRealType
import com.jetbrains.cidr.lang.types.OCReferenceType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Splitting Objective-C names into camel-case words and lowercasing initialisms, as the name importer does. */
class ObjcNameWordsTest {
  @Test
  fun wordsOfCamelCaseNames() {
    // The leading run of capitals ends just before the capital that starts the next word:
    // "URLSession" splits into "URL" and "Session".
    assertEquals("URL", getFirstWord("URLSession"))
    assertEquals("Session", getLastWord("URLSession"))
    assertEquals("Names", getLastWord("removeAllNames"))
    // A whole initialism is lowercased; in "URLHandler" only "URL" is, and "URLs" becomes "urls"
    // with its plural s kept.
    assertEquals("url", toLowercaseInitialisms("URL"))
    assertEquals("urlHandler", toLowercaseInitialisms("URLHandler"))
    assertEquals("urls", toLowercaseInitialisms("URLs"))
    // Only the first letter is compared without regard to case, so "Fooing" starts with "foo".
    assertTrue(startsWithIgnoreFirstCase("Fooing", "foo"))
  }

  @Test
  fun wordsMatchTheirEsPlural() {
    // "Bus" matches "buses" in the set through the "es" plural.
    assertTrue(SwiftObjcNamePruning.textMatchesPropertyName("Bus", InheritedNameSet().apply { add("buses") }))
  }

  @Test
  fun omissionNamesOfObjcTypes() {
    val context = OCResolveContext(ProjectImpl(null), null)
    fun name(type: com.jetbrains.cidr.lang.types.OCType) = OmissionTypeNameCalculator.getOmissionTypeName(type, context)
    // A pointer to NSString gives just the class name, while the NSArray object type gives
    // "NSArray" with a second part "Object".
    assertEquals(OmissionTypeName("NSString"), name(OCPointerType(OCObjectType("NSString", null))))
    assertEquals(OmissionTypeName("NSArray", "Object"), name(OCObjectType("NSArray", null)))
    // C scalar types get Swift-style names: BOOL → Bool, INT → Int32, UNSIGNED_LONG → UInt64,
    // FLOAT → Float.
    assertEquals("Bool", name(OCIntType.BOOL).Name)
    assertEquals("Int32", name(OCIntType.INT).Name)
    assertEquals("UInt64", name(OCIntType.UNSIGNED_LONG).Name)
    assertEquals("Float", name(OCRealType.FLOAT).Name)
    // A symbol with only a name and the TYPEDEF kind, used as the resolved target of the reference
    // type below; the result keeps the name NSInteger.
    val nsInteger = object : OCSymbol {
      override fun getName() = "NSInteger"
      override fun getKind() = OCSymbolKind.TYPEDEF
    }
    assertEquals("NSInteger", name(OCReferenceType(OCSymbolReference("NSInteger", listOf(nsInteger)))).Name)
  }
}
