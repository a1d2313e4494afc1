// Stand-in for the IDE platform: fold regions that expand and collapse together.
package com.intellij.openapi.editor;

public final class FoldingGroup {
  private final String debugName;

  private FoldingGroup(String debugName) { this.debugName = debugName; }

  public static FoldingGroup newGroup(String debugName) { return new FoldingGroup(debugName); }

  @Override public String toString() { return debugName; }
}
