// Stand-in for the IDE platform (diagram framework): base of diagram nodes, equal when their elements are equal.
package com.intellij.diagram;

import com.intellij.ui.SimpleColoredText;

import java.util.Objects;

/**
 * Nodes are equal only for the same class and equal identifying elements, and getPresentableTitle
 * always gives null here.
 */
public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<T> myProvider;

  protected DiagramNodeBase(DiagramProvider<T> provider) {
    myProvider = provider;
  }

  @Override
  public DiagramProvider<T> getProvider() {
    return myProvider;
  }

  public SimpleColoredText getPresentableTitle() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass()
           && Objects.equals(((DiagramNodeBase<?>)o).getIdentifyingElement(), getIdentifyingElement());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getIdentifyingElement());
  }

  @Override
  public String toString() {
    return String.valueOf(getIdentifyingElement());
  }
}
