// Stand-in for the IDE platform: a formatter alignment shared by blocks that line up.
package com.intellij.formatting;

public abstract class Alignment {
  public static Alignment createAlignment() {
    return new Alignment() {};
  }

  public static Alignment createAlignment(boolean allowBackwardShift) {
    return createAlignment();
  }
}
