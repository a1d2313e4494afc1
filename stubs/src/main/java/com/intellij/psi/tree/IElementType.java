// Stand-in for the IDE platform: the type of a token or tree node.
package com.intellij.psi.tree;

public class IElementType {
  private final String debugName;
  private final com.intellij.lang.Language language;

  public IElementType(String debugName) {
    this(debugName, null);
  }

  public IElementType(String debugName, com.intellij.lang.Language language) {
    this.debugName = debugName;
    this.language = language == null ? com.intellij.lang.Language.ANY : language;
  }

  public com.intellij.lang.Language getLanguage() {
    return language;
  }

  public String getDebugName() {
    return debugName;
  }

  @Override
  public String toString() {
    return debugName;
  }
}
