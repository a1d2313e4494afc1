/*
 * Declares the strings file type, tied to the strings language and shown with a text icon; the
 * shared INSTANCE is what OCStringsFileImpl reports as its type.
 */
package com.jetbrains.cidr.xcode.strings;

import com.intellij.icons.AllIcons;
import com.jetbrains.cidr.fileTypes.OCBaseLanguageFileType;

public class OCStringsFileType extends OCBaseLanguageFileType {
  public static final OCStringsFileType INSTANCE = new OCStringsFileType();

  public OCStringsFileType() {
    super(
      OCStringsLanguage.getInstance(),
      "Strings", "Strings", "Strings files", "strings",  AllIcons.FileTypes.Text, false);
  }

}
