// Stand-in for the IDE platform: appends an item's text to a renderer (the speed-search match is not marked here).
package com.intellij.ui.speedSearch;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JComponent;

public final class SpeedSearchUtil {
  private SpeedSearchUtil() {
  }

  public static void appendFragmentsForSpeedSearch(JComponent speedSearchEnabledComponent, String text, SimpleTextAttributes attributes,
                                                   boolean selected, SimpleColoredComponent simpleColoredComponent) {
    simpleColoredComponent.append(text, attributes);
  }
}
