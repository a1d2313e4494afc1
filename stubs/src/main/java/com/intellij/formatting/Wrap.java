// Stand-in for the IDE platform: a formatter line-wrap policy shared by blocks.
package com.intellij.formatting;

public abstract class Wrap {
  public abstract int getType();

  public static Wrap createWrap(int type, boolean wrapFirstElement) {
    return new Wrap() {
      @Override
      public int getType() {
        return type;
      }
    };
  }

  public static Wrap createWrap(WrapType type, boolean wrapFirstElement) {
    return createWrap(type.getLegacyRepresentation(), wrapFirstElement);
  }

}
