// Stand-in for the IDE platform: orders completion items (a chain: each classifier may hand over to the next).
package com.intellij.codeInsight.lookup;

import com.intellij.util.ProcessingContext;

public abstract class Classifier<T> {
  protected final Classifier<T> myNext;
  private final String name;

  protected Classifier(Classifier<T> next, String name) {
    this.myNext = next;
    this.name = name;
  }

  public void addElement(T t, ProcessingContext context) {
    if (myNext != null) myNext.addElement(t, context);
  }

  public abstract Iterable<T> classify(Iterable<T> source, ProcessingContext context);

  public String getPresentableName() { return name; }
}
