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
    val file = File(dir, "Info.plist")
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
    assertEquals("Hello & Co", plist.getString("CFBundleName"))
    assertTrue(plist.getBoolean("LSRequiresIPhoneOS", false))
    assertEquals(42, plist.getInteger("Version"))
    assertEquals(listOf("Portrait", "LandscapeLeft"),
                 plist.getAttributeList("UISupportedInterfaceOrientations", String::class.java, emptyList()))
    assertEquals("Default", plist.getDictionary("Scene", Dictionary.EMPTY_DICTIONARY).getString("Name"))

    plist.setAttribute("Program", "/usr/bin/true")
    val copy = File(dir, "copy.plist")
    XMLPlistDriver().write(plist, copy)
    val reread = PlistDriver.readAnyFormatSafe(copy)!!
    assertEquals(plist, reread)
    assertEquals("/usr/bin/true", reread.getString("Program"))
  }
}
