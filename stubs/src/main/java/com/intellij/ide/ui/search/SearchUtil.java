// Stand-in for the IDE platform: appends a text to a colored component (the matched fragments are not set apart here).
package com.intellij.ide.ui.search;

import com.intellij.ui.SimpleColoredComponent;

import java.awt.Color;

public final class SearchUtil {
  private SearchUtil() {
  }

  public static void appendFragments(String pattern, String text, int style, Color foreground, Color background, SimpleColoredComponent component) {
    if (text != null) component.append(text);
  }
}
