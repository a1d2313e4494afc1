// Stand-in for the IDE platform: a message of the Messages tree that leads somewhere (a place in a file).
package com.intellij.ide.errorTreeView;

import com.intellij.pom.Navigatable;

public class NavigatableMessageElement extends ErrorTreeElement {
  private final GroupingElement myParent;
  private final String[] myMessage;
  private final Navigatable myNavigatable;

  public NavigatableMessageElement(ErrorTreeElementKind kind, GroupingElement parent, String[] message, Navigatable navigatable,
                                   String exportText, String rendererTextPrefix) {
    super(kind);
    myParent = parent;
    myMessage = message;
    myNavigatable = navigatable;
  }

  public GroupingElement getParent() {
    return myParent;
  }

  public Navigatable getNavigatable() {
    return myNavigatable;
  }

  @Override
  public String[] getText() {
    return myMessage;
  }
}
