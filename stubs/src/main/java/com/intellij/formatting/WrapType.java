// Stand-in for the IDE platform: when a formatter wrap breaks the line.
package com.intellij.formatting;

public enum WrapType {
  ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG;

  public int getLegacyRepresentation() {
    switch (this) {
      case ALWAYS: return 2;
      case NORMAL: return 1;
      case CHOP_DOWN_IF_LONG: return 5;
      default: return 0;
    }
  }
}
