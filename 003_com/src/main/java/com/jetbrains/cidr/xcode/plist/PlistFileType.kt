package com.jetbrains.cidr.xcode.plist

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.jetbrains.cidr.CocoaBundle
import com.jetbrains.cidr.fileTypes.OCBaseLanguageFileType

/**
 * Text property lists (XML or OpenStep), registered under the "plist" extension; binary ones are
 * [PlistBinaryFileType].
 */
object PlistFileType : OCBaseLanguageFileType(
  PlainTextLanguage.INSTANCE, "plist",
  CocoaBundle.message("filetype.xcode.plist.display.name"),
  CocoaBundle.message("filetype.xcode.plist.description"),
  "plist",
  AllIcons.FileTypes.Xml,
  false)
