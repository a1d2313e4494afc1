// Stand-in for the IDE platform: a node of the Messages tree: its kind and its text lines.
package com.intellij.ide.errorTreeView;

public abstract class ErrorTreeElement {
  private final ErrorTreeElementKind myKind;

  protected ErrorTreeElement(ErrorTreeElementKind kind) {
    myKind = kind;
  }

  public ErrorTreeElementKind getKind() {
    return myKind;
  }

  public abstract String[] getText();

  @Override
  public String toString() {
    return String.join("\n", getText());
  }
}
