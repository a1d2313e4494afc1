// Stand-in for the IDE platform: how speed search matches a typed pattern (plain: nothing types on this host).
package com.intellij.ui;

public class SpeedSearchComparator {
  public SpeedSearchComparator(boolean shouldMatchFromTheBeginning, boolean shouldMatchCamelCase) {
  }
}
