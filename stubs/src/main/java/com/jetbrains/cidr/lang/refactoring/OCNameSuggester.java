// Stand-in for the C-family engine: names suggested for C-family declarations (the getter an Objective-C setter sets,
// C++ accessor names of a field).
package com.jetbrains.cidr.lang.refactoring;

public final class OCNameSuggester {
  private OCNameSuggester() {
  }

  /** The property getter a setter selector sets (`setTitle:` gives `title`, `setURL:` gives `URL`); null for a selector
   *  that is no setter, empty for `set:`. */
  public static String getObjCGetterFromSetter(String selector) {
    if (selector == null || !selector.startsWith("set") || !selector.endsWith(":") || selector.indexOf(':') != selector.length() - 1) return null;
    String name = selector.substring(3, selector.length() - 1);
    if (name.isEmpty()) return name;
    if (!Character.isUpperCase(name.charAt(0))) return null;
    if (name.length() > 1 && Character.isUpperCase(name.charAt(1))) return name;
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  /** The field's name without the usual member prefix (`m_`, `m`+capital, `_`) and suffix (`_`): `m_count` gives `count`. */
  public static String getCppFieldNameWithoutPrefixAndSuffix(com.jetbrains.cidr.lang.symbols.OCSymbol field) {
    String name = field.getName();
    if (name.startsWith("m_") && name.length() > 2) name = name.substring(2);
    else if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) name = Character.toLowerCase(name.charAt(1)) + name.substring(2);
    else if (name.startsWith("_") && name.length() > 1) name = name.substring(1);
    if (name.endsWith("_") && name.length() > 1) name = name.substring(0, name.length() - 1);
    return name;
  }

  /** `getCount` for a field `count` (or `m_count`). */
  public static String getCppGetterName(com.jetbrains.cidr.lang.symbols.OCSymbol field) {
    return "get" + capitalize(getCppFieldNameWithoutPrefixAndSuffix(field));
  }

  /** `setCount` for a field `count` (or `m_count`). */
  public static String getCppSetterName(com.jetbrains.cidr.lang.symbols.OCSymbol field) {
    return "set" + capitalize(getCppFieldNameWithoutPrefixAndSuffix(field));
  }

  private static String capitalize(String name) {
    return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }
}
