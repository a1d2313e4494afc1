// Stand-in for the C-family engine: one diagnostic message reported by Clang.
package com.jetbrains.cidr.lang.daemon.clang;

public class OCClangMessage {
  private final String text;

  public OCClangMessage(String text) { this.text = text; }

  public String getText() { return text; }
  @Override public String toString() { return text; }
}
