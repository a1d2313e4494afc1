// Stand-in for the C-family engine: the naming rules of the modules it builds from module maps and headers.
package com.jetbrains.cidr.lang.modulemap.symbols.impl;

public final class ModuleMapSymbolBuilding {
  private ModuleMapSymbolBuilding() {
  }

  /** A header's base name as a module name: characters other than letters, digits and '_' become '_' (a leading digit gets '_' before it). */
  public static String escapeModuleName(String name) {
    StringBuilder result = new StringBuilder(name.length() + 1);
    if (!name.isEmpty() && Character.isDigit(name.charAt(0))) result.append('_');
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      result.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
    }
    return result.toString();
  }
}
