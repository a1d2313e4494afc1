// Stand-in for the IDE platform: an inspection as it appears in the settings (names, default state).
package com.intellij.codeInspection;

public abstract class InspectionProfileEntry {
  public String getDisplayName() { return getShortName(); }
  public String getGroupDisplayName() { return ""; }
  public String[] getGroupPath() { return new String[]{getGroupDisplayName()}; }
  public String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }
  /** The short name of an inspection class (its simple name less "Inspection"). */
  public static String getShortName(String className) {
    return className.endsWith("Inspection") ? className.substring(0, className.length() - "Inspection".length()) : className;
  }
  public boolean isEnabledByDefault() { return true; }
  public javax.swing.JComponent createOptionsPanel() { return null; }
  public com.intellij.codeInspection.options.OptPane getOptionsPane() { return com.intellij.codeInspection.options.OptPane.EMPTY; }
}
