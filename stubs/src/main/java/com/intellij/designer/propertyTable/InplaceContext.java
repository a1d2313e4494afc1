// Stand-in for the IDE platform's UI designer: how an in-place edit started (the typed text, if any).
package com.intellij.designer.propertyTable;

public class InplaceContext {
  private final String myText;

  public InplaceContext() { this(null); }

  public InplaceContext(String text) { myText = text; }

  public String getText() { return myText; }
}
