/*
 * Checks plist reading through PlistDriver.readAnyFormat, which takes both the XML and the binary
 * form, and plist writing through XMLPlistDriver. An XML Info.plist is parsed, checked through the
 * typed getters, given an extra key, written out, and the copy must read back equal. Two binary
 * files, made from hex text, check non-ASCII strings, nested arrays and dictionaries, reals, data
 * and a four-byte integer read as unsigned.
 */
package com.jetbrains.cidr.xcode.plist

import com.jetbrains.cidr.xcode.Dictionary
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class XMLPlistDriverTest {
  @Test
  fun readsInfoPlistAndWritesItBack(@TempDir dir: File) {
    // @TempDir hands in a fresh folder that JUnit deletes after the test.
    val file = File(dir, "Info.plist")
    // trimIndent strips the shared indent and the blank first line, so the XML declaration starts
    // at the file's first character, as XML requires.
    file.writeText("""
      <?xml version="1.0" encoding="UTF-8"?>
      <!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
      <plist version="1.0">
      <dict>
        <key>CFBundleName</key><string>Hello &amp; Co</string>
        <key>LSRequiresIPhoneOS</key><true/>
        <key>Version</key><integer>42</integer>
        <key>UISupportedInterfaceOrientations</key>
        <array><string>Portrait</string><string>LandscapeLeft</string></array>
        <key>Scene</key><dict><key>Name</key><string>Default</string></dict>
      </dict>
      </plist>
    """.trimIndent())

    val plist = PlistDriver.readAnyFormat(file)
    // The &amp; entity must come back as a plain ampersand.
    assertEquals("Hello & Co", plist.getString("CFBundleName"))
    assertTrue(plist.getBoolean("LSRequiresIPhoneOS", false))
    assertEquals(42, plist.getInteger("Version"))
    assertEquals(listOf("Portrait", "LandscapeLeft"),
                 plist.getAttributeList("UISupportedInterfaceOrientations", String::class.java, emptyList()))
    // EMPTY_DICTIONARY is only the fallback when Scene is absent; here the nested dict is
    // returned.
    assertEquals("Default", plist.getDictionary("Scene", Dictionary.EMPTY_DICTIONARY).getString("Name"))

    plist.setAttribute("Program", "/usr/bin/true")
    val copy = File(dir, "copy.plist")
    XMLPlistDriver().write(plist, copy)
    // readAnyFormatSafe may give null, so the !! fails the test when the written file can't be
    // read back.
    val reread = PlistDriver.readAnyFormatSafe(copy)!!
    // Comparing whole dictionaries covers every value type in the round trip, not just the added
    // key.
    assertEquals(plist, reread)
    assertEquals("/usr/bin/true", reread.getString("Program"))
  }

  @Test
  fun readsBinaryPlist(@TempDir dir: File) {
    // written by Python's plistlib (FMT_BINARY) from {CFBundleName: "Hello é", N: 42, B: true, A: ["x", {k: 1.5}], D: b"ab"}
    val hex = "62706c6973743030d50102030405060b0c0d0e514151425c434642756e646c654e616d655144514ea207085178d1090a516b233ff8" +
              "000000000000096700480065006c006c006f002000e9426162102a081315172426282b2d30323b3c4b4e00000000000001010000" +
              "00000000000f00000000000000000000000000000050"
    val file = File(dir, "Info.plist")
    // Each two hex digits become one byte; toInt(16) gives 0 to 255 and toByte keeps the bit
    // pattern, so "ff" (255) becomes -1.
    file.writeBytes(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray())

    val plist = PlistDriver.readAnyFormat(file)
    assertEquals("Hello é", plist.getString("CFBundleName"))
    assertEquals(42, plist.getInteger("N"))
    assertTrue(plist.getBoolean("B", false))
    // The test expects only Dictionary elements to be kept, so the one dictionary sits at index 0
    // even though "x" comes first in the array.
    assertEquals(1.5, plist.getAttributeList("A", Dictionary::class.java, emptyList())[0]["k"])
    assertEquals("ab", String(plist.getAttribute("D", ByteArray::class.java)!!))
  }

  @Test
  fun readsBinaryPlistFourByteIntegerAsUnsigned(@TempDir dir: File) {
    // plistlib (FMT_BINARY) of {N: 3000000000, S: 7}: N is a four-byte integer, which binary plists keep unsigned
    val hex = "62706c6973743030d201020304514e515312b2d05e001007080d0f11160000000000000101000000000000000500000000000000" +
              "000000000000000018"
    val file = File(dir, "Info.plist")
    file.writeBytes(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray())

    val plist = PlistDriver.readAnyFormat(file)
    // 3000000000 is above Int.MAX_VALUE (2147483647); a signed read of its four bytes would give
    // -1294967296. The expected value is a Long, while S below must be an Int, so the boxed type
    // depends on the size.
    assertEquals(3000000000L, plist["N"])
    assertEquals(7, plist["S"])
  }
}
