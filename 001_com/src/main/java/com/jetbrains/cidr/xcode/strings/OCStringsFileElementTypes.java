/*
 * Holds the two element types of the strings language: the file root and the LOCALIZED_STRING node
 * that OCStringsFileParser builds for each key = value; entry.
 */
package com.jetbrains.cidr.xcode.strings;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public class OCStringsFileElementTypes {
  public static IFileElementType STRINGS_FILE = new IFileElementType(OCStringsLanguage.getInstance());
  public static IElementType LOCALIZED_STRING = new IElementType("LOCALIZED_STRING", OCStringsLanguage.getInstance());

  private OCStringsFileElementTypes() {
  }
}
