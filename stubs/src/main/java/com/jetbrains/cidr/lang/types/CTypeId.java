// Stand-in for the C-family engine: the C arithmetic types.
package com.jetbrains.cidr.lang.types;

public enum CTypeId {
  BOOL, CHAR, UNSIGNED_CHAR, SHORT, UNSIGNED_SHORT, INT, UNSIGNED_INT, LONG, UNSIGNED_LONG, LONG_LONG, UNSIGNED_LONG_LONG, INT128,
  CHAR16, CHAR32, WCHAR, FLOAT, DOUBLE, LONG_DOUBLE, OTHER;

  /** The id of a type spelled like this (e.g. "unsigned long"); OTHER when unknown. */
  public static CTypeId forName(String name) {
    switch (name) {
      case "_Bool": case "bool": case "BOOL": return BOOL;
      case "char": case "signed char": return CHAR;
      case "unsigned char": return UNSIGNED_CHAR;
      case "short": return SHORT;
      case "unsigned short": return UNSIGNED_SHORT;
      case "int": return INT;
      case "unsigned int": return UNSIGNED_INT;
      case "long": return LONG;
      case "unsigned long": return UNSIGNED_LONG;
      case "long long": return LONG_LONG;
      case "unsigned long long": return UNSIGNED_LONG_LONG;
      case "__int128": return INT128;
      case "char16_t": return CHAR16;
      case "char32_t": return CHAR32;
      case "wchar_t": return WCHAR;
      case "float": return FLOAT;
      case "double": return DOUBLE;
      case "long double": return LONG_DOUBLE;
      default: return OTHER;
    }
  }
}
