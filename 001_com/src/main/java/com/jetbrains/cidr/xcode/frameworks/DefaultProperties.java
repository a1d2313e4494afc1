/*
 * Reads a plist's DefaultProperties and OverrideProperties dictionaries once, at construction, and
 * uses the empty dictionary for any that the plist lacks.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.plist.Plist;

import org.jetbrains.annotations.NotNull;

class DefaultProperties {
  @NotNull
  final Dictionary defaultProperties;
  @NotNull final Dictionary overrideProperties;

  public DefaultProperties(@NotNull Plist plist) {
    defaultProperties = plist.getDictionary("DefaultProperties", Dictionary.EMPTY_DICTIONARY);
    overrideProperties = plist.getDictionary("OverrideProperties", Dictionary.EMPTY_DICTIONARY);
  }
}
