// Stand-in for the IDE platform: visits DOM elements.
package com.intellij.util.xml;

public interface DomElementVisitor {
  void visitDomElement(DomElement element);
}
