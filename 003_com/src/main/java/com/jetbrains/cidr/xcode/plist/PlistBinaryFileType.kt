/*
 * Declares a single binary plist file type that uses the plain-text language, the plist extension,
 * the properties icon, and a localized name and description.
 */
package com.jetbrains.cidr.xcode.plist

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.jetbrains.cidr.CocoaBundle
import com.jetbrains.cidr.fileTypes.OCBaseLanguageFileType

object PlistBinaryFileType : OCBaseLanguageFileType(
  PlainTextLanguage.INSTANCE, "plist-binary",
  CocoaBundle.message("filetype.xcode.plist.binary.display.name"),
  CocoaBundle.message("filetype.xcode.plist.binary.description"),
  "plist",
  AllIcons.FileTypes.Properties,
  true)
