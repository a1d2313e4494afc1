// Stand-in for the C-family language engine: the messages of its .strings checks for a localized-string reference.
package com.jetbrains.cidr.strings;

import com.jetbrains.cidr.lang.resolve.references.OCStringResourceReference;

public final class OCStringsErrorMessageUtils {
  private OCStringsErrorMessageUtils() {
  }

  public static String createUnresolvedErrorMessage(OCStringResourceReference reference) {
    return "Localized string '" + reference.getKey() + "' not found in table '" + reference.getTable() + "'";
  }

  /** Null when every language of the table has the key. */
  public static String createMissingLanguageErrorMessage(OCStringResourceReference reference) {
    if (reference.areAllLanguagesLocalized()) return null;
    return "Localized string '" + reference.getKey() + "' is missing in some languages of table '" + reference.getTable() + "'";
  }
}
