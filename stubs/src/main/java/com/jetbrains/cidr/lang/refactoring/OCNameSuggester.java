// Stand-in for the C-family engine: names suggested for C-family declarations (the getter an Objective-C setter sets).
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
}
